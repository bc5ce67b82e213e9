package com.example.agripredict.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per process; two instances on one file fail.
 */
private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "session_preferences")
