/*
 * Two-step phone form shared by cloud linking and account recovery. The country and number feed
 * requestOtp. Once otpSent turns true, the code field appears, along with the two PIN fields when
 * the mode is recovery. The verify button then calls verifyPhone or resetPin depending on mode,
 * and the view model calls onDone only on success.
 */
package com.example.agripredict.ui.screens.auth

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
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

/**
 * Country, number, OTP request, then the code. CLOUD_SYNC links the account to the cloud;
 * ACCOUNT_RECOVERY also takes the new PIN and resets it.
 */
@Composable
fun PhoneVerificationScreen(mode: VerificationMode, onDone: () -> Unit, onBack: () -> Unit) {
    // Kept by the activity, so that the push token upload launched after verification outlives
    // this screen.
    val viewModel = authViewModel(LocalActivity.current as ComponentActivity, mode.name)
    // The key mode.name gives each mode its own instance, so an OTP sent in one mode does not
    // reveal the code step in the other.
    val state by viewModel.uiState.collectAsState()
    val otpSent by viewModel.otpSent.collectAsState()
    var country by rememberSaveable { mutableStateOf(Country.NIGER) }
    var number by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var newPin by rememberSaveable { mutableStateOf("") }
    var confirmPin by rememberSaveable { mutableStateOf("") }
    val title = if (mode == VerificationMode.CLOUD_SYNC) R.string.phone_title else R.string.reset_pin_title
    FormScaffold(title = stringResource(title), onBack = onBack) {
        // Changing the country trims the number to the new maximum length. For example, 10 digits
        // with a new maximum of 8 keeps the first 8.
        CountryPicker(country) { country = it; number = number.take(it.maxLength) }
        FormField(stringResource(R.string.phone_number), number) {
            // Only digits are kept, up to the selected country's maximum length, so the country
            // code never appears in this field.
            number = it.filter(Char::isDigit).take(country.maxLength)
        }
        // The send button stays visible after a code is sent, so pressing it again requests
        // another OTP.
        OutlinedButton(onClick = { viewModel.requestOtp(country, number) }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.phone_send_code))
        }
        if (otpSent) {
            Text(stringResource(R.string.phone_code_sent))
            // The code keeps only digits and has no length cap. The view model trims it before
            // checking.
            FormField(stringResource(R.string.phone_code), code) { code = it.filter(Char::isDigit) }
            if (mode == VerificationMode.ACCOUNT_RECOVERY) {
                PinField(stringResource(R.string.pin_new), newPin) { newPin = it }
                PinField(stringResource(R.string.pin_confirm), confirmPin) { confirmPin = it }
            }
        }
        AuthErrorText(state)
        // The verify button exists only after a successful OTP request, so verifyPhone and
        // resetPin are never called before one.
        if (otpSent) {
            Button(
                onClick = {
                    if (mode == VerificationMode.CLOUD_SYNC) {
                        viewModel.verifyPhone(country, number, code, onDone)
                    } else {
                        viewModel.resetPin(country, number, code, newPin, confirmPin, onDone)
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(R.string.phone_verify))
            }
        }
    }
}

@Composable
private fun CountryPicker(selected: Country, onSelect: (Country) -> Unit) {
    // rememberSaveable keeps the menu open or closed across configuration changes.
    var expanded by rememberSaveable { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { expanded = true }) {
            Text("${selected.flag} ${selected.code}")
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Countries are listed in the order the enum declares them.
            Country.entries.forEach { country ->
                DropdownMenuItem(
                    text = { Text("${country.flag} ${country.name} ${country.code}") },
                    onClick = { onSelect(country); expanded = false }
                )
            }
        }
    }
}
