/*
 * Keeps the chosen UI language code in private SharedPreferences and applies it to the JVM default
 * locale and to a context's resources. getCurrentLocale reads it without any coroutine, so the
 * code can be applied before the first screen is drawn.
 */
package com.example.agripredict.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Langue de l'interface : enregistrée de façon synchrone (SharedPreferences) pour être appliquée
 * avant le premier affichage, puis appliquée à la configuration d'un contexte.
 */
object LocaleManager {
    private const val PREFS_NAME = "locale_preferences"
    private const val KEY_LOCALE = "selected_locale"
    private const val DEFAULT_LOCALE = "fr"

    /** The saved language code, or "fr" when none was saved. */
    fun getCurrentLocale(context: Context): String =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LOCALE, null) ?: DEFAULT_LOCALE

    /** Saves [locale] and applies it to the default locale and to [context]'s resources. */
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, locale: String) {
        // apply updates the in-memory preferences at once and writes to disk later, so
        // getCurrentLocale returns the new code immediately.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_LOCALE, locale).apply()
        val newLocale = Locale.forLanguageTag(locale)
        Locale.setDefault(newLocale)
        val resources = context.resources
        // Editing a copy of the configuration leaves the live object untouched until
        // updateConfiguration installs the change.
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(newLocale)
        // Only the resources of this context change. Other contexts keep their previous language
        // until they are recreated.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
