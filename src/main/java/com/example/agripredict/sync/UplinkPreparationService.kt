/*
 * Reads locally stored data and passes it to UplinkPayloadAssembler to build outbound DTOs: one
 * per diagnostic whose sync status is PENDING, and one for the session's user with their
 * parcelles. The two builders share no state.
 */
package com.example.agripredict.sync

import com.example.agripredict.data.local.dao.ParcelleDao
import com.example.agripredict.data.local.dao.UserDao
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.dto.uplink.DiagnosticUploadDTO
import com.example.agripredict.data.remote.dto.uplink.UserSyncDTO
import com.example.agripredict.domain.repository.DiagnosticRepository

/**
 * Builds outbound upload/sync DTOs.
 */
class UplinkPreparationService(
    private val diagnosticRepository: DiagnosticRepository,
    private val userDao: UserDao,
    private val parcelleDao: ParcelleDao,
    private val sessionPreferences: SessionPreferences
) {

    suspend fun buildPendingDiagnosticPayloads(): List<DiagnosticUploadDTO> {
        return diagnosticRepository.getBySyncStatus(SyncStatus.PENDING)
            .map { UplinkPayloadAssembler.toDiagnosticUploadDTO(it) }
    }

    suspend fun buildCurrentUserPayload(): UserSyncDTO? {
        // Yields null, not an empty payload, when the session holds no user id or that id has no
        // stored user.
        val userId = sessionPreferences.getUserId() ?: return null
        val user = userDao.getById(userId) ?: return null
        val parcelles = parcelleDao.getByUserId(user.id)
        return UplinkPayloadAssembler.toUserSyncDTO(user, parcelles)
    }
}
