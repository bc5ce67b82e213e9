/*
 * Contract for each step of a cloud sync. It covers uplink of diagnoses and profile, checking for
 * and applying downlink updates, push registration and preferences, and removal of temporary
 * compressed images.
 */
package com.example.agripredict.sync

import com.example.agripredict.data.remote.dto.push.PushPreferenceResponseDTO
import com.example.agripredict.data.remote.dto.push.RegisterPushTokenRequest
import com.example.agripredict.data.remote.dto.push.UpdatePushPreferenceRequest

/**
 * Synchronisation avec le cloud : uplink, downlink, jeton push et nettoyage local.
 */
interface SyncRepository {
    suspend fun syncPendingDiagnostics(): Boolean
    suspend fun syncUserProfile(): Boolean
    suspend fun checkForUpdates(): Boolean
    suspend fun downloadAndApplyUpdates(): Boolean
    suspend fun registerPushToken(payload: RegisterPushTokenRequest): Boolean
    suspend fun getPushPreferences(): PushPreferenceResponseDTO?
    suspend fun updatePushPreferences(payload: UpdatePushPreferenceRequest): Boolean
    /**
     * Age is given in hours, unlike DiagnosticRepository's cleanups, which take days.
     */
    suspend fun cleanupTemporaryCompressedImages(maxAgeHours: Int): Int
}
