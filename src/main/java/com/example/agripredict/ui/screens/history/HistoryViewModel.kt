/*
 * Feeds the history screens with a live, search-filtered list of the session user's diagnostics
 * and a one-shot detail lookup. retry owns the only collection job. It combines the user's
 * diagnostics with the search text and maps the result into Loading, Empty, Success or Error.
 * Deletion and detail go straight to the repository and database DAOs.
 */
package com.example.agripredict.ui.screens.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.agripredict.data.local.entity.MaladieEntity
import com.example.agripredict.di.AppContainer
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.sync.SyncStatus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/** Un diagnostic avec sa parcelle et sa maladie quand elles sont connues. */
data class HistoryDetail(
    val diagnostic: DiagnosticResult,
    val parcelleName: String?,
    val maladie: MaladieEntity?,
    val syncStatus: SyncStatus?
)

/**
 * Historique des diagnostics de l'utilisateur connecté, filtré par la recherche.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class HistoryViewModel(private val container: AppContainer) : ViewModel() {

    private val repository = container.diagnosticRepository

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _uiState = MutableStateFlow<HistoryUiState>(HistoryUiState.Loading)
    val uiState: StateFlow<HistoryUiState> = _uiState.asStateFlow()

    /**
     * Kept so retry can cancel the previous collection before starting another. Without this, two
     * collectors would both write _uiState.
     */
    private var loadJob: Job? = null

    init {
        // Starts observing as soon as the ViewModel is created, so uiState leaves Loading without
        // any call from the screen.
        retry()
    }

    /** (Re)lance l'observation des diagnostics ; sert aussi au bouton « Réessayer ». */
    fun retry() {
        loadJob?.cancel()
        _uiState.value = HistoryUiState.Loading
        loadJob = viewModelScope.launch {
            // flatMapLatest switches to the new user's diagnostics whenever the session userId
            // changes. catch handles upstream errors and then completes the flow, so after Error
            // no further updates arrive until retry runs again.
            combine(
                container.sessionPreferences.userId.flatMapLatest { repository.observeDiagnostics(it) },
                _searchQuery
            ) { diagnostics, query ->
                val text = query.trim()
                // A blank trimmed query keeps every diagnostic; otherwise the label must contain
                // the query, ignoring case. A search matching nothing yields Empty, just as having
                // no diagnostics does.
                diagnostics.filter { text.isEmpty() || it.label.contains(text, ignoreCase = true) }
            }
                .catch { _uiState.value = HistoryUiState.Error(it.message ?: it.javaClass.simpleName) }
                .collect { _uiState.value = if (it.isEmpty()) HistoryUiState.Empty else HistoryUiState.Success(it) }
        }
    }

    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
    }

    fun delete(diagnostic: DiagnosticResult) {
        viewModelScope.launch {
            // On failure the list is replaced by the Error state. The collection started by retry
            // keeps running, so its next emission would switch the state back to Empty or Success.
            runCatching { repository.deleteDiagnostic(diagnostic.id) }
                .onFailure { _uiState.value = HistoryUiState.Error(it.message ?: it.javaClass.simpleName) }
        }
    }

    suspend fun detail(diagnosticId: String): HistoryDetail? {
        // Returns null only when the diagnostic itself is missing. Parcel, disease and sync status
        // may each be null independently.
        val diagnostic = repository.getDiagnosticById(diagnosticId) ?: return null
        // Read once, so the disease text matches the language that was selected when the detail
        // opened.
        val language = container.languagePreferences.selectedLanguage.first().lowercase()
        val parcelle = diagnostic.parcelleId?.let { container.database.parcelleDao().getById(it) }
        val maladie = diagnostic.maladieId?.let {
            // Falls back to French when the disease has no row in the selected language, the same
            // fallback the disease catalogue uses.
            container.database.maladieDao().getByIdWithFallback(it, language, "fr")
        }
        // Looked up in diagnosticDao by the same id; null when that row is absent.
        val syncStatus = container.database.diagnosticDao().getById(diagnosticId)?.syncStatus
        return HistoryDetail(diagnostic, parcelle?.nomParcelle, maladie, syncStatus)
    }
}
