/*
 * Pairs each selectable country with its dialing prefix, flag emoji and a maximum number length.
 */
package com.example.agripredict.ui.screens.auth

enum class Country(val code: String, val flag: String, val maxLength: Int) {
    NIGER("+227", "🇳🇪", 8),
    TUNISIE("+216", "🇹🇳", 8),
    MALI("+223", "🇲🇱", 8),
    BURKINA_FASO("+226", "🇧🇫", 8),
    NIGERIA("+234", "🇳🇬", 10)
}
