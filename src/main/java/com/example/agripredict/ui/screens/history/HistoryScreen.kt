/*
 * Shows the session user's diagnostic history as a searchable list, with a confirmation step
 * before deletion and a route to each entry's detail. HistoryViewModel supplies the search text
 * and a HistoryUiState. Its four cases choose between a spinner, an empty illustration, an error
 * with retry, or a LazyColumn of cards. The diagnostic picked for deletion is held in remembered
 * state here: setting it opens the AlertDialog, and confirming calls the ViewModel's delete before
 * clearing it. The date and confidence helpers are shared with the detail screen.
 */
package com.example.agripredict.ui.screens.history

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.R
import com.example.agripredict.domain.model.DiagnosticResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun historyViewModel(): HistoryViewModel {
    // The cast throws ClassCastException if the application is any class other than
    // AgriPredictApplication.
    val container = (LocalContext.current.applicationContext as AgriPredictApplication).container
    // viewModel() returns the instance already held by the current ViewModelStoreOwner, so the
    // factory runs only on the first call and later calls get the same HistoryViewModel.
    return viewModel(factory = viewModelFactory { initializer { HistoryViewModel(container) } })
}

/**
 * Builds a fresh formatter on each call, using the device locale and time zone. In a UTC zone, 0L
 * prints as 01/01/1970 00:00.
 */
internal fun formatDate(millis: Long): String =
    SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(millis))

/**
 * Treats confidence as a 0–1 fraction: 0.873 becomes "87.3 %", or "87,3 %" in a locale with a
 * decimal comma. "%%" prints a literal percent sign.
 */
internal fun formatConfidence(confidence: Number): String =
    String.format(Locale.getDefault(), "%.1f %%", confidence.toDouble() * 100)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(onNavigateBack: () -> Unit, onNavigateToDetail: (String) -> Unit) {
    val viewModel = historyViewModel()
    val uiState by viewModel.uiState.collectAsState()
    val query by viewModel.searchQuery.collectAsState()
    // Holds the diagnostic awaiting confirmation, and null means no dialog. Because it uses
    // remember rather than rememberSaveable, a pending confirmation is lost on configuration
    // change.
    val showDeleteDialogState = remember { mutableStateOf<DiagnosticResult?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = HistoryScreenComposableSingletons.historyTitle,
                navigationIcon = {
                    IconButton(onClick = onNavigateBack, content = HistoryScreenComposableSingletons.historyBackIcon)
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = SearchQueryChangedFunction(viewModel),
                label = HistoryScreenComposableSingletons.historySearchText,
                leadingIcon = HistoryScreenComposableSingletons.searchIcon,
                trailingIcon = if (query.isNotEmpty()) {
                    {
                        IconButton(
                            onClick = { viewModel.onSearchQueryChanged("") },
                            content = HistoryScreenComposableSingletons.closeIcon
                        )
                    }
                } else HistoryScreenComposableSingletons.emptyLambda,
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            // Binding uiState to a local lets the smart casts reach the Error message and the
            // Success list.
            when (val state = uiState) {
                HistoryUiState.Loading -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                HistoryUiState.Empty -> Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(modifier = Modifier.size(160.dp), content = { HistoryScreenComposableSingletons.historyIcon() })
                    Text(text = stringResource(R.string.history_empty))
                }
                is HistoryUiState.Error -> Column(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The message comes from the ViewModel: the exception message, or its class
                    // name when the message is null.
                    Text(text = stringResource(R.string.history_error, state.message))
                    // retry cancels the current observation, shows Loading and starts a new
                    // collection.
                    Button(onClick = viewModel::retry, content = HistoryScreenComposableSingletons.retryButtonContent)
                }
                is HistoryUiState.Success -> {
                    val items = state.diagnostics
                    LazyColumn {
                        // The count comes from the Success list, and the key lambda reads each
                        // diagnostic's id.
                        items(
                            items.size,
                            ItemKeyOf({ it.id }, items),
                            ItemContentTypeOf(DefaultItemContentType(), items)
                        ) { index ->
                            HistoryItemContent(items, onNavigateToDetail, showDeleteDialogState)(this, index)
                        }
                        // One extra item after the cards adds bottom space at the end of the list.
                        item(content = HistoryScreenComposableSingletons.itemSpacer)
                    }
                }
            }
        }
    }

    // Dismissing, cancelling and confirming all clear the state. Confirm calls delete first, and a
    // failed delete appears as the screen's Error state, not in this dialog.
    showDeleteDialogState.value?.let { diagnostic ->
        AlertDialog(
            onDismissRequest = { showDeleteDialogState.value = null },
            icon = HistoryScreenComposableSingletons.deleteForeverIcon,
            title = HistoryScreenComposableSingletons.deleteText,
            text = HistoryScreenComposableSingletons.deleteConfirmText,
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.delete(diagnostic)
                        showDeleteDialogState.value = null
                    },
                    content = HistoryScreenComposableSingletons.deleteTextButton
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteDialogState.value = null },
                    content = HistoryScreenComposableSingletons.cancelTextButton
                )
            }
        )
    }
}

@Composable
fun HistoryDiagnosticCard(diagnostic: DiagnosticResult, onClick: () -> Unit, onDelete: () -> Unit) {
    // The whole card opens the detail view. The delete IconButton inside it handles its own
    // clicks, so tapping it does not also trigger the card's onClick.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column the width left over after the delete button.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = diagnostic.label, style = MaterialTheme.typography.titleMedium)
                Text(text = formatConfidence(diagnostic.confidence), style = MaterialTheme.typography.bodyMedium)
                Text(text = formatDate(diagnostic.date), style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = onDelete, content = HistoryScreenComposableSingletons.deleteIconWithTint)
        }
    }
}
