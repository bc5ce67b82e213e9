/*
 * Keeps the chosen language code in a Preferences DataStore. Readers collect selectedLanguage,
 * which emits again after every setLanguage call.
 */
package com.example.agripredict.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate yields one DataStore per process for this file name. DataStore rejects
 * two active instances on the same file.
 */
private val Context.languageDataStore: DataStore<Preferences> by preferencesDataStore(name = "language_preferences")

/**
 * Langue choisie par l'utilisateur (fr, en, ha, dje) ; "fr" tant qu'aucune n'est choisie.
 */
class LanguagePreferences(private val context: Context) {

    // Any stored string passes through unchecked; only a missing key falls back to
    // DEFAULT_LANGUAGE.
    val selectedLanguage: Flow<String> =
        context.languageDataStore.data.map { it[SELECTED_LANGUAGE_KEY] ?: DEFAULT_LANGUAGE }

    suspend fun setLanguage(language: String) {
        // edit applies the change atomically and suspends until it is written to disk.
        context.languageDataStore.edit { it[SELECTED_LANGUAGE_KEY] = language }
    }

    companion object {
        const val DEFAULT_LANGUAGE = "fr"
        private val SELECTED_LANGUAGE_KEY = stringPreferencesKey("selected_language")
    }
}
