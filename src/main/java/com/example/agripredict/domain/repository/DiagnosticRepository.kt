/*
 * Contract for local diagnosis storage. Diagnoses are saved as pending, sync code reads them by
 * status and updates that status, and cleanup deletes old synced or failed ones.
 */
package com.example.agripredict.domain.repository

import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.sync.SyncStatus
import kotlinx.coroutines.flow.Flow

/**
 * Diagnostics stockés localement, avec leur état de synchronisation.
 */
interface DiagnosticRepository {
    /** Stores the diagnosis as PENDING, with its prediction and image. */
    suspend fun saveDiagnostic(result: DiagnosticResult)

    /**
     * Returns a one-time list, unlike observeDiagnostics, which keeps emitting.
     */
    suspend fun getBySyncStatus(status: SyncStatus): List<DiagnosticResult>

    /**
     * In the Room implementation this also restarts the age that the cleanup methods compare
     * against retentionDays.
     */
    suspend fun updateSyncStatus(id: String, status: SyncStatus)

    /** Deletes SYNCED diagnoses unchanged for [retentionDays], [batchSize] at a time; returns the count. */
    suspend fun cleanupOldSyncedDiagnostics(retentionDays: Int, batchSize: Int): Int

    /** Deletes FAILED diagnoses unchanged for [retentionDays], [batchSize] at a time; returns the count. */
    suspend fun cleanupOldFailedDiagnostics(retentionDays: Int, batchSize: Int): Int

    /** The user's diagnoses, newest first, again on every change. */
    fun observeDiagnostics(userId: String): Flow<List<DiagnosticResult>>

    /**
     * Returns null when no diagnosis has that id.
     */
    suspend fun getDiagnosticById(id: String): DiagnosticResult?

    /** Deletes the diagnosis, its prediction, its image row and its image file. */
    suspend fun deleteDiagnostic(id: String)
}
