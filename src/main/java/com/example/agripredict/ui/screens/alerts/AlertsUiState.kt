/*
 * Holds the alerts screen state: still loading, loaded alerts, nothing to show, or an error
 * message.
 */
package com.example.agripredict.ui.screens.alerts

import com.example.agripredict.data.local.entity.AlerteEntity

sealed class AlertsUiState {
    data object Loading : AlertsUiState()
    data class Success(val alertes: List<AlerteEntity>) : AlertsUiState()
    data object Empty : AlertsUiState()
    data class Error(val message: String) : AlertsUiState()
}
