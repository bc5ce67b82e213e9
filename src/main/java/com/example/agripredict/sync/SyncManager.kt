/*
 * Wraps SyncRepository calls so each sync step runs only when NetworkChecker reports online. Any
 * Exception from the repository is logged and turned into false, so callers only see a Boolean.
 */
package com.example.agripredict.sync

import android.util.Log

class SyncManager(
    private val networkChecker: NetworkChecker,
    private val syncRepository: SyncRepository
) {
    companion object {
        private const val TAG = "SyncManager"
    }

    suspend fun syncUserProfile(): Boolean {
        if (!networkChecker.isOnline()) return false
        return try {
            syncRepository.syncUserProfile()
        } catch (e: Exception) {
            Log.e(TAG, "Erreur syncUserProfile", e)
            false
        }
    }

    suspend fun syncDiagnostics(): Boolean {
        if (!networkChecker.isOnline()) return false
        return try {
            syncRepository.syncPendingDiagnostics()
        } catch (e: Exception) {
            Log.e(TAG, "Erreur syncDiagnostics", e)
            false
        }
    }

    suspend fun downloadUpdates(): Boolean {
        if (!networkChecker.isOnline()) return false
        return try {
            // If no update is available, the result is true and nothing is downloaded; being
            // offline still returns false.
            if (syncRepository.checkForUpdates()) {
                syncRepository.downloadAndApplyUpdates()
            } else true
        } catch (e: Exception) {
            Log.e(TAG, "Erreur downloadUpdates", e)
            false
        }
    }
}
