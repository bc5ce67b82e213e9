/*
 * Shared building blocks for the account forms. FormScaffold supplies the title bar and a padded,
 * scrolling column, and the screens place FormField, PinField and AuthErrorText inside it. The
 * fields are controlled: each one shows the value it is given and passes every edit to
 * onValueChange, so the calling screen owns the text and decides what is kept. AuthErrorText reads
 * the view model's AuthUiState directly, so any screen that collects uiState can show the latest
 * failure under its fields.
 */
package com.example.agripredict.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.agripredict.R

/** A titled screen with an optional back arrow and a scrolling column of fields. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormScaffold(
    title: String,
    onBack: (() -> Unit)?,
    content: @Composable ColumnScope.() -> Unit
) {
    // The Scaffold padding comes before verticalScroll, so the column starts below the top bar.
    // The 16dp padding comes after it, so that margin sits inside the scrolling content and
    // scrolls with the fields.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) {
                        // The arrow is drawn only when onBack is non-null. The login screen passes
                        // null and gets a bar with no navigation icon.
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back))
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
}

@Composable
fun FormField(label: String, value: String, onValueChange: (String) -> Unit) {
    // The text goes to the caller exactly as typed, with no trimming or filtering, and singleLine
    // keeps it to one line.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

/** A hidden 4-digit PIN field: only digits are kept. */
@Composable
fun PinField(label: String, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it.filter(Char::isDigit).take(4)) },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth()
    )
}

/** The message of an AuthUiState.Error, in the error colour; nothing for other states. */
@Composable
fun AuthErrorText(state: AuthUiState) {
    // Loading, LoggedIn, LoggedOut and Verified produce no node at all, so the column's spacing
    // closes up.
    if (state is AuthUiState.Error) {
        Text(state.message, color = MaterialTheme.colorScheme.error)
    }
}
