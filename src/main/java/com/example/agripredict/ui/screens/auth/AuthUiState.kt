/*
 * Models the authentication screen states as a closed set; only LoggedIn and Error carry data.
 */
package com.example.agripredict.ui.screens.auth

sealed class AuthUiState {
    data object Loading      : AuthUiState()
    data class LoggedIn(val userId: String, val userName: String) : AuthUiState()
    data object LoggedOut    : AuthUiState()
    data class Error(val message: String) : AuthUiState()
    data object Verified     : AuthUiState()
}
