/*
 * Sign-in form. Username and PIN live in local saveable state, errors come from the view model's
 * uiState, and the login button hands onLoggedIn to login as its success callback. The other two
 * buttons only navigate.
 */
package com.example.agripredict.ui.screens.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.TextButton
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

@Composable
fun LoginScreen(onLoggedIn: () -> Unit, onRegister: () -> Unit, onForgotPin: () -> Unit) {
    // With the default owner, this screen gets the instance held by its current
    // LocalViewModelStoreOwner.
    val viewModel = authViewModel()
    val state by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the typed values across configuration changes.
    var username by rememberSaveable { mutableStateOf("") }
    var pin by rememberSaveable { mutableStateOf("") }
    FormScaffold(title = stringResource(R.string.auth_login_title), onBack = null) {
        FormField(stringResource(R.string.auth_username), username) { username = it }
        PinField(stringResource(R.string.auth_pin), pin) { pin = it }
        AuthErrorText(state)
        // The button does not check the fields. An empty username or PIN goes to login, which
        // reports the failure message.
        Button(onClick = { viewModel.login(username, pin, onLoggedIn) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.auth_login))
        }
        TextButton(onClick = onRegister) { Text(stringResource(R.string.auth_register)) }
        TextButton(onClick = onForgotPin) { Text(stringResource(R.string.auth_forgot_pin)) }
    }
}
