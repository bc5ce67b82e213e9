/*
 * Represents profile update outcomes, where Error carries a message plus an errorCode that callers
 * may omit.
 */
package com.example.agripredict.ui.screens.auth

sealed class ProfileUpdateState {
    data object Idle : ProfileUpdateState()
    data object Loading : ProfileUpdateState()
    data object Success : ProfileUpdateState()
    data object PasswordChanged : ProfileUpdateState()
    data class Error(val message: String, val errorCode: String = "") : ProfileUpdateState()
}
