package com.example.agripredict.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.agripredict.domain.model.DiagnosticResult

internal class HistoryItemContent(
    private val items: List<DiagnosticResult>,
    private val onNavigateToDetail: (String) -> Unit,
    private val showDeleteDialogState: MutableState<DiagnosticResult?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index points into the list passed at construction; an index outside it throws.
        val diagnostic = items[index]
        // A click navigates by the diagnostic's id; delete only stores the item in the dialog
        // state.
        HistoryDiagnosticCard(
            diagnostic = diagnostic,
            onClick = { onNavigateToDetail(diagnostic.id) },
            // Selecting an item here opens the delete confirmation dialog
            onDelete = { showDeleteDialogState.value = diagnostic },
        )
    }
}
