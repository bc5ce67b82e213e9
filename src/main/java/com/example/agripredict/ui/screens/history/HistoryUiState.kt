/*
 * Closed set of history screen states, so a when over them needs no else branch; only Success and
 * Error carry data.
 */
package com.example.agripredict.ui.screens.history

import com.example.agripredict.domain.model.DiagnosticResult

// Sealed class for UI State
sealed class HistoryUiState {
    data object Loading : HistoryUiState()
    data class Success(val diagnostics: List<DiagnosticResult>) : HistoryUiState()
    data object Empty : HistoryUiState()
    data class Error(val message: String) : HistoryUiState()
}
