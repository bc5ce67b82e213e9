/*
 * Defines one fixed light colour scheme. Every MaterialTheme.colorScheme lookup inside
 * AgriPredictTheme reads it.
 */
package com.example.agripredict.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Green Material 3 scheme, from the greens the screens already use. */
private val AgriPredictColors = lightColorScheme(
    primary = Color(0xFF2E7D32),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F5E9),
    onPrimaryContainer = Color(0xFF1B5E20),
    secondary = Color(0xFF4CAF50),
    onSecondary = Color.White,
    tertiary = Color(0xFF795548),
    error = Color(0xFFD32F2F),
)

@Composable
fun AgriPredictTheme(content: @Composable () -> Unit) {
    // There is no dark scheme or dynamic colour, so the system setting never changes these
    // colours.
    MaterialTheme(colorScheme = AgriPredictColors, content = content)
}
