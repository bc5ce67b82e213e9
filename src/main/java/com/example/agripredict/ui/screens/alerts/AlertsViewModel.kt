package com.example.agripredict.ui.screens.alerts

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.data.local.dao.AlerteDao
import com.example.agripredict.data.local.dao.SyncStatusDao
import com.example.agripredict.data.local.entity.AlerteEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Gravity thresholds of the filter chips and of the level shown on each card (gravite is 0..1). */
const val HIGH_GRAVITY_THRESHOLD = 0.7f
const val MEDIUM_GRAVITY_THRESHOLD = 0.4f

/** The level (HIGH, MEDIUM or LOW) of a gravity. */
fun gravityLevel(gravite: Float): AlertGravityFilter = when {
    gravite >= HIGH_GRAVITY_THRESHOLD -> AlertGravityFilter.HIGH
    gravite >= MEDIUM_GRAVITY_THRESHOLD -> AlertGravityFilter.MEDIUM
    else -> AlertGravityFilter.LOW
}

/**
 * Alerts from AlerteDao.observeAll, filtered by gravity and sorted; the phone-verification prompt
 * shows while the device cannot sync to the cloud, until "verify later".
 */
class AlertsViewModel(private val alerteDao: AlerteDao, syncStatusDao: SyncStatusDao) : ViewModel() {

    private val _sortOption = MutableStateFlow(AlertSortOption.DATE)
    val sortOption: StateFlow<AlertSortOption> = _sortOption.asStateFlow()

    private val _gravityFilter = MutableStateFlow(AlertGravityFilter.ALL)
    val gravityFilter: StateFlow<AlertGravityFilter> = _gravityFilter.asStateFlow()

    private val promptDismissed = MutableStateFlow(false)

    val uiState: StateFlow<AlertsUiState> =
        combine(alerteDao.observeAll(), _sortOption, _gravityFilter) { alertes, sort, filter ->
            val shown = alertes
                .filter { filter == AlertGravityFilter.ALL || gravityLevel(it.gravite) == filter }
                .sortedWith(comparatorFor(sort))
            if (shown.isEmpty()) AlertsUiState.Empty else AlertsUiState.Success(shown)
        }
            .catch { emit(AlertsUiState.Error(it.message.orEmpty())) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AlertsUiState.Loading)

    /** True while the device is not linked to the cloud (no status row counts as not linked). */
    val notLinked: StateFlow<Boolean> = syncStatusDao.observe()
        .map { it?.canSyncToCloud != true }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    val showVerificationPrompt: StateFlow<Boolean> =
        combine(notLinked, promptDismissed) { notLinked, dismissed -> notLinked && !dismissed }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    fun onSortOptionChanged(option: AlertSortOption) {
        _sortOption.value = option
    }

    fun onGravityFilterChanged(filter: AlertGravityFilter) {
        _gravityFilter.value = filter
    }

    fun onVerifyLater() {
        promptDismissed.value = true
    }

    fun markAsRead(alerte: AlerteEntity) {
        if (alerte.isRead) return
        viewModelScope.launch { alerteDao.markAsRead(alerte.id) }
    }

    private fun comparatorFor(sort: AlertSortOption): Comparator<AlerteEntity> = when (sort) {
        AlertSortOption.DATE -> compareByDescending { it.dateEmission }
        AlertSortOption.GRAVITY -> compareByDescending<AlerteEntity> { it.gravite }.thenByDescending { it.dateEmission }
        AlertSortOption.ZONE -> compareBy<AlerteEntity, String>(String.CASE_INSENSITIVE_ORDER) { it.zone }
            .thenByDescending { it.dateEmission }
    }
}

@Composable
fun alertsViewModel(): AlertsViewModel {
    val container = (LocalContext.current.applicationContext as AgriPredictApplication).container
    return viewModel(factory = viewModelFactory {
        initializer { AlertsViewModel(container.alerteDao, container.database.syncStatusDao()) }
    })
}
