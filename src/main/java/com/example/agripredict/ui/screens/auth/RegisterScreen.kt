package com.example.agripredict.ui.screens.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.example.agripredict.R

/** Offline registration: the account is stored on the device and the session opens. */
@Composable
fun RegisterScreen(onRegistered: () -> Unit, onBack: () -> Unit) {
    val viewModel = authViewModel()
    val state by viewModel.uiState.collectAsState()
    var username by rememberSaveable { mutableStateOf("") }
    var nomPrenom by rememberSaveable { mutableStateOf("") }
    var pin by rememberSaveable { mutableStateOf("") }
    FormScaffold(title = stringResource(R.string.auth_register), onBack = onBack) {
        FormField(stringResource(R.string.auth_username), username) { username = it }
        FormField(stringResource(R.string.auth_full_name), nomPrenom) { nomPrenom = it }
        // PinField already limits this value to at most four digits. The username and full name
        // are sent exactly as typed.
        PinField(stringResource(R.string.auth_pin), pin) { pin = it }
        AuthErrorText(state)
        Button(
            onClick = { viewModel.register(username, nomPrenom, pin, onRegistered) },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.auth_register_action))
        }
    }
}
