package com.example.agripredict.data.repository

import android.content.Context
import android.util.Log
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.push.PushPreferenceResponseDTO
import com.example.agripredict.data.remote.dto.push.RegisterPushTokenRequest
import com.example.agripredict.data.remote.dto.push.UpdatePushPreferenceRequest
import com.example.agripredict.sync.SyncRepository
import java.io.File

class SyncRepositoryImpl(
    private val api: AgriPredictApi,
    private val database: AgriPredictDatabase,
    private val context: Context
) : SyncRepository {
    companion object {
        private const val TAG = "SyncRepository"
        private const val COMPRESSED_PREFIX_IMAGE = "compressed_"
    }
    override suspend fun registerPushToken(payload: RegisterPushTokenRequest): Boolean {
        // Only talk to the cloud once the device is registered and allowed to sync
        val status = database.syncStatusDao().get() ?: return false
        val uuid = status.cloudUuid ?: return false
        if (!status.canSyncToCloud) return false
        // Any API exception is logged and turned into false.
        return try {
            api.registerPushToken(uuid, payload)
            true
        } catch (e: Exception) {
            Log.w(TAG, "Erreur registerPushToken: ${e.message}")
            false
        }
    }

    /**
     * Null means either the device cannot sync yet or the call failed.
     */
    override suspend fun getPushPreferences(): PushPreferenceResponseDTO? {
        val status = database.syncStatusDao().get() ?: return null
        val uuid = status.cloudUuid ?: return null
        if (!status.canSyncToCloud) return null
        return try {
            api.getPushPreferences(uuid)
        } catch (e: Exception) {
            Log.w(TAG, "Erreur getPushPreferences: ${e.message}")
            null
        }
    }

    override suspend fun updatePushPreferences(payload: UpdatePushPreferenceRequest): Boolean {
        val status = database.syncStatusDao().get() ?: return false
        val uuid = status.cloudUuid ?: return false
        if (!status.canSyncToCloud) return false
        return try {
            api.updatePushPreferences(uuid, payload)
            true
        } catch (e: Exception) {
            Log.w(TAG, "Erreur updatePushPreferences: ${e.message}")
            false
        }
    }

    override suspend fun cleanupTemporaryCompressedImages(maxAgeHours: Int): Int {
        // The age is clamped to 1..72 hours, so 0 or a negative value still keeps files from the
        // last hour.
        val safeAge = maxAgeHours.coerceIn(1, 72)
        // The hour product stays an Int (at most 72 * 3600) and the Long 1000L makes the rest
        // Long. For example, 72 hours gives a cutoff 259,200,000 ms back.
        val cutoff = System.currentTimeMillis() - safeAge * 60 * 60 * 1000L
        // listFiles returns null when the cache directory cannot be read; that counts as nothing
        // deleted.
        val files = context.cacheDir.listFiles { file: File ->
            file.isFile &&
                file.name.startsWith(COMPRESSED_PREFIX_IMAGE) &&
                file.name.endsWith(".jpg") &&
                file.lastModified() < cutoff
        } ?: return 0

        var deleted = 0
        // A failed or false delete is not counted and does not stop the loop, so the result is the
        // number of files actually removed.
        files.forEach { file ->
            runCatching { file.delete() }
                .onSuccess { if (it) deleted++ }
                .onFailure { throwable ->
                    Log.w(TAG, "Impossible de supprimer le cache compresse ${file.name}: ${throwable.message}")
                }
        }

        if (deleted > 0) {
            Log.i(TAG, "Nettoyage cache compresse: $deleted fichiers supprimes (>${safeAge}h)")
        }

        return deleted
    }
}
