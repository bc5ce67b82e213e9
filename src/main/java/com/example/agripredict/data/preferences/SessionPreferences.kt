/*
 * Keeps the signed-in user's session and several app settings in one Preferences DataStore named
 * "session_preferences". These settings are model and per-language knowledge base versions, the
 * image size limit, the push token and push settings, sync times and interval, and update ETags.
 * Each reader maps the store's data and fills in a default when a key is missing. One-shot getters
 * take only the current snapshot through first(), while the three public flows keep emitting on
 * every change. Writers go through edit, so the keys set in one block change together. The keys
 * live in the companion object, and their string names are what is actually stored on disk.
 */
package com.example.agripredict.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate at top level means every SessionPreferences built from a Context shares one
 * DataStore for this file, which DataStore requires for a given file.
 */
private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "session_preferences")

class SessionPreferences(private val context: Context) {

    val isLoggedIn: Flow<Boolean> = context.sessionDataStore.data.map { it[IS_LOGGED_IN_KEY] ?: false }

    val userId: Flow<String> = context.sessionDataStore.data.map { it[USER_ID_KEY] ?: "" }

    val userName: Flow<String> = context.sessionDataStore.data.map { it[USER_NAME_KEY] ?: "" }

    // An id that is empty comes back as null, whether it was stored empty or never written, since
    // userId uses the empty default.
    suspend fun getUserId(): String? {
        val id = userId.first()
        return if (id.isEmpty()) null else id
    }

    // All three keys are written in one edit, so an observer of isLoggedIn never sees true without
    // the id and name that go with it.
    suspend fun saveSession(userId: String, userName: String) {
        context.sessionDataStore.edit {
            it[USER_ID_KEY] = userId
            it[USER_NAME_KEY] = userName
            it[IS_LOGGED_IN_KEY] = true
        }
    }

    // Only the identity keys are cleared, and the flag is written as false rather than removed.
    // The model, knowledge base, token, push and sync values are kept.
    suspend fun clearSession() {
        context.sessionDataStore.edit {
            it.remove(USER_ID_KEY)
            it.remove(USER_NAME_KEY)
            it[IS_LOGGED_IN_KEY] = false
        }
    }

    suspend fun getModelVersion(): String? {
        return context.sessionDataStore.data.map { it[MODEL_VERSION_KEY] }.first()
    }

    // Version and checksum are written in one edit so they stay paired.
    suspend fun setModelVersion(version: String, checksum: String) {
        context.sessionDataStore.edit {
            it[MODEL_VERSION_KEY] = version
            it[MODEL_CHECKSUM_KEY] = checksum
        }
    }

    // The overloads without a language code read and write French.
    suspend fun getKnowledgeBaseVersion(): String? = getKnowledgeBaseVersion("fr")

    suspend fun setKnowledgeBaseVersion(version: String) = setKnowledgeBaseVersion("fr", version)

    // The code is lowercased and a blank code becomes "fr". For example, "EN" reads
    // knowledge_base_version_lang_en. For French only, a missing language key falls back to the
    // key with no suffix.
    suspend fun getKnowledgeBaseVersion(languageCode: String): String? {
        val normalizedLanguageCode = languageCode.lowercase().ifBlank { "fr" }
        val dynamicKey = stringPreferencesKey("$KB_LANG_PREFIX$normalizedLanguageCode")
        return context.sessionDataStore.data.map {
            // French also falls back to the key without a language suffix
            it[dynamicKey] ?: if (normalizedLanguageCode == "fr") it[KNOWLEDGE_BASE_VERSION_KEY] else null
        }.first()
    }

    // French writes both its language key and the key with no suffix, so the fallback in the
    // getter returns the same value.
    suspend fun setKnowledgeBaseVersion(languageCode: String, version: String) {
        val normalizedLanguageCode = languageCode.lowercase().ifBlank { "fr" }
        val dynamicKey = stringPreferencesKey("$KB_LANG_PREFIX$normalizedLanguageCode")
        context.sessionDataStore.edit {
            it[dynamicKey] = version
            if (normalizedLanguageCode == "fr") {
                it[KNOWLEDGE_BASE_VERSION_KEY] = version
            }
        }
    }

    suspend fun getMaxImageSizeMb(): Int? {
        return context.sessionDataStore.data.map { it[MAX_IMAGE_SIZE_MB_KEY] }.first()
    }

    suspend fun setMaxImageSizeMb(maxImageSizeMb: Int) {
        context.sessionDataStore.edit { it[MAX_IMAGE_SIZE_MB_KEY] = maxImageSizeMb }
    }

    // The stored value, or defaultMb when it is missing, is raised to at least 1 and multiplied as
    // a Long. A stored 0 gives 1,048,576 bytes, and a missing value with the default gives
    // 5,242,880.
    suspend fun getMaxImageUploadBytes(defaultMb: Int = 5): Long {
        val mb = getMaxImageSizeMb() ?: defaultMb
        return mb.coerceAtLeast(1) * 1024L * 1024L
    }

    suspend fun getFcmToken(): String? {
        return context.sessionDataStore.data.map { it[FCM_TOKEN_KEY] }.first()
    }

    suspend fun setFcmToken(token: String) {
        context.sessionDataStore.edit { it[FCM_TOKEN_KEY] = token }
    }

    suspend fun clearFcmToken() {
        context.sessionDataStore.edit { it.remove(FCM_TOKEN_KEY) }
    }

    // Returns 0 when no sync time has been recorded.
    suspend fun getLastFcmTokenSyncAt(): Long {
        return context.sessionDataStore.data.map { it[LAST_FCM_TOKEN_SYNC_AT_KEY] ?: 0L }.first()
    }

    suspend fun setLastFcmTokenSyncAt(timestamp: Long) {
        context.sessionDataStore.edit { it[LAST_FCM_TOKEN_SYNC_AT_KEY] = timestamp }
    }

    suspend fun getExpertCatalogLastSyncAt(): Long {
        return context.sessionDataStore.data.map { it[EXPERT_CATALOG_LAST_SYNC_AT_KEY] ?: 0L }.first()
    }

    suspend fun setExpertCatalogLastSyncAt(timestamp: Long) {
        context.sessionDataStore.edit { it[EXPERT_CATALOG_LAST_SYNC_AT_KEY] = timestamp }
    }

    // These defaults match the fallbacks that getPushSettings uses for missing keys.
    data class PushSettings(
        val notificationsEnabled: Boolean = true,
        val minGravite: Float = 0f,
        val zones: List<String> = emptyList()
    )

    // A missing CSV splits into a single empty item that the filter drops, giving an empty list.
    // For example, " a, ,b" yields ["a","b"].
    suspend fun getPushSettings(): PushSettings {
        return context.sessionDataStore.data.map { prefs ->
            PushSettings(
                notificationsEnabled = prefs[PUSH_ENABLED_KEY] ?: true,
                minGravite = prefs[PUSH_MIN_GRAVITE_KEY] ?: 0f,
                zones = prefs[PUSH_ZONES_CSV_KEY].orEmpty()
                    .split(",")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
            )
        }.first()
    }

    // Zones are trimmed, lowercased, emptied ones dropped, and then deduplicated in order. For
    // example, ["Nord"," nord ","","Sud"] is stored as "nord,sud".
    suspend fun setPushSettings(settings: PushSettings) {
        val zonesCsv = settings.zones
            .map { it.trim().lowercase() }
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString(",")

        context.sessionDataStore.edit {
            it[PUSH_ENABLED_KEY] = settings.notificationsEnabled
            it[PUSH_MIN_GRAVITE_KEY] = settings.minGravite
            it[PUSH_ZONES_CSV_KEY] = zonesCsv
        }
    }

    // defaultMinutes applies only when the key is missing, and values written through the setter
    // are already clamped.
    suspend fun getSyncIntervalMinutes(defaultMinutes: Int = 60): Int {
        return context.sessionDataStore.data.map { it[SYNC_INTERVAL_MINUTES_KEY] ?: defaultMinutes }.first()
    }

    suspend fun setSyncIntervalMinutes(minutes: Int) {
        // The value is clamped to 1..1440 minutes, so 0 stores 1 and 2000 stores 1440.
        val clamped = minutes.coerceIn(1, 24 * 60)
        context.sessionDataStore.edit { it[SYNC_INTERVAL_MINUTES_KEY] = clamped }
    }

    // Returns null until an ETag has been stored, and each setter overwrites the previous value.
    suspend fun getUpdatesCheckEtag(): String? {
        return context.sessionDataStore.data.map { it[UPDATES_CHECK_ETAG_KEY] }.first()
    }

    suspend fun setUpdatesCheckEtag(etag: String) {
        context.sessionDataStore.edit { it[UPDATES_CHECK_ETAG_KEY] = etag }
    }

    suspend fun getUpdatesDownloadEtag(): String? {
        return context.sessionDataStore.data.map { it[UPDATES_DOWNLOAD_ETAG_KEY] }.first()
    }

    suspend fun setUpdatesDownloadEtag(etag: String) {
        context.sessionDataStore.edit { it[UPDATES_DOWNLOAD_ETAG_KEY] = etag }
    }

    // The string names are the stored keys, so renaming one leaves its old value unread.
    // Per-language knowledge base keys are KB_LANG_PREFIX plus the lowercased code.
    companion object {
        private const val KB_LANG_PREFIX = "knowledge_base_version_lang_"
        internal val USER_ID_KEY = stringPreferencesKey("user_id")
        internal val USER_NAME_KEY = stringPreferencesKey("user_name")
        internal val IS_LOGGED_IN_KEY = booleanPreferencesKey("is_logged_in")
        internal val MODEL_VERSION_KEY = stringPreferencesKey("model_version")
        internal val MODEL_CHECKSUM_KEY = stringPreferencesKey("model_checksum")
        internal val KNOWLEDGE_BASE_VERSION_KEY = stringPreferencesKey("knowledge_base_version")
        internal val MAX_IMAGE_SIZE_MB_KEY = intPreferencesKey("max_image_size_mb")
        internal val FCM_TOKEN_KEY = stringPreferencesKey("fcm_token")
        internal val LAST_FCM_TOKEN_SYNC_AT_KEY = longPreferencesKey("last_fcm_token_sync_at")
        internal val EXPERT_CATALOG_LAST_SYNC_AT_KEY = longPreferencesKey("expert_catalog_last_sync_at")
        internal val PUSH_ENABLED_KEY = booleanPreferencesKey("push_enabled")
        internal val PUSH_MIN_GRAVITE_KEY = floatPreferencesKey("push_min_gravite")
        internal val PUSH_ZONES_CSV_KEY = stringPreferencesKey("push_zones_csv")
        internal val SYNC_INTERVAL_MINUTES_KEY = intPreferencesKey("sync_interval_minutes")
        internal val UPDATES_CHECK_ETAG_KEY = stringPreferencesKey("updates_check_etag")
        internal val UPDATES_DOWNLOAD_ETAG_KEY = stringPreferencesKey("updates_download_etag")
    }
}
