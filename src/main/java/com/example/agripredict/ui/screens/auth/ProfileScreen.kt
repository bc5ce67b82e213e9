/*
 * Profile page. It edits the name through updateName and the PIN through changePin, and shows the
 * result of whichever ran last from profileState. The name field is filled from the logged-in
 * state. The PIN fields stay local and are passed to the view model exactly as typed.
 */
package com.example.agripredict.ui.screens.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.agripredict.R

/** Name update and PIN change (the current PIN is checked first); phone verification entry. */
@Composable
fun ProfileScreen(onVerifyPhone: () -> Unit, onBack: () -> Unit) {
    // The phone verification screen asks for its instance with a key, so it never shares this
    // instance's flows.
    val viewModel = authViewModel()
    val state by viewModel.uiState.collectAsState()
    val profileState by viewModel.profileState.collectAsState()
    var name by rememberSaveable { mutableStateOf("") }
    var currentPin by rememberSaveable { mutableStateOf("") }
    var newPin by rememberSaveable { mutableStateOf("") }
    var confirmPin by rememberSaveable { mutableStateOf("") }
    // This is null whenever uiState is not LoggedIn, including after an Error.
    val loggedIn = state as? AuthUiState.LoggedIn
    // The field is filled only while it is empty, so text the user has typed is never overwritten.
    // Saving a new name keeps the same userId, so the effect does not run again.
    LaunchedEffect(loggedIn?.userId) { if (loggedIn != null && name.isEmpty()) name = loggedIn.userName }
    FormScaffold(title = stringResource(R.string.nav_profile), onBack = onBack) {
        FormField(stringResource(R.string.auth_full_name), name) { name = it }
        Button(onClick = { viewModel.updateName(name) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.profile_save))
        }
        HorizontalDivider()
        PinField(stringResource(R.string.pin_current), currentPin) { currentPin = it }
        PinField(stringResource(R.string.pin_new), newPin) { newPin = it }
        PinField(stringResource(R.string.pin_confirm), confirmPin) { confirmPin = it }
        Button(
            onClick = { viewModel.changePin(currentPin, newPin, confirmPin) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.profile_change_pin))
        }
        // Only the most recent profile action shows a message. Idle and Loading show nothing.
        when (val s = profileState) {
            ProfileUpdateState.Success -> Text(stringResource(R.string.profile_saved))
            ProfileUpdateState.PasswordChanged -> Text(stringResource(R.string.pin_changed))
            is ProfileUpdateState.Error -> Text(s.message, color = MaterialTheme.colorScheme.error)
            else -> {}
        }
        HorizontalDivider()
        OutlinedButton(onClick = onVerifyPhone, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.phone_title))
        }
    }
}
