/*
 * Shows the stored fields of one diagnostic as label-over-value rows. The HistoryViewModel detail
 * lookup runs once per diagnosticId through produceState. Until it returns, and for good if it
 * returns null, the column stays empty. Confidence and date go through the same formatting helpers
 * as the history list, so both screens show them identically.
 */
package com.example.agripredict.ui.screens.history

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.agripredict.R
import com.example.agripredict.sync.SyncStatus

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryDetailScreen(diagnosticId: String, onNavigateBack: () -> Unit) {
    // Creating the ViewModel also runs its init, which starts observing the history list, even
    // though this screen uses only detail().
    val viewModel = historyViewModel()
    // produceState restarts the load when diagnosticId changes and cancels it when the screen
    // leaves composition. The null value stands for both "loading" and "not found".
    val detail by produceState<HistoryDetail?>(null, diagnosticId) { value = viewModel.detail(diagnosticId) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = HistoryDetailScreenComposableSingletons.historyDetailTitle,
                navigationIcon = {
                    IconButton(onClick = onNavigateBack, content = HistoryDetailScreenComposableSingletons.historyDetailBackIcon)
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).padding(16.dp)) {
            // Destructures HistoryDetail by position (diagnostic, parcelleName, maladie,
            // syncStatus). Reordering its constructor parameters changes what each name receives.
            detail?.let { (diagnostic, parcelleName, maladie, syncStatus) ->
                DetailRow(R.string.history_detail_label, diagnostic.label)
                DetailRow(R.string.history_detail_confidence, formatConfidence(diagnostic.confidence))
                DetailRow(R.string.history_detail_date, formatDate(diagnostic.date))
                DetailRow(R.string.history_detail_parcel, parcelleName ?: stringResource(R.string.history_detail_none))
                DetailRow(
                    R.string.history_detail_sync,
                    when (syncStatus) {
                        SyncStatus.PENDING -> stringResource(R.string.sync_status_pending)
                        SyncStatus.SYNCED -> stringResource(R.string.sync_status_synced)
                        SyncStatus.FAILED -> stringResource(R.string.sync_status_failed)
                        null -> stringResource(R.string.history_detail_none)
                    }
                )
                DetailRow(R.string.history_detail_image, diagnostic.imagePath)
                // The disease row and its description appear only when a disease was found in the
                // selected language or in French.
                maladie?.let {
                    DetailRow(R.string.history_detail_disease, it.nomCommun)
                    Text(text = it.description, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

@Composable
private fun DetailRow(labelRes: Int, value: String) {
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        Text(text = stringResource(labelRes), style = MaterialTheme.typography.labelMedium)
        Text(text = value, style = MaterialTheme.typography.bodyLarge)
    }
}
