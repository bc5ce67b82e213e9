/*
 * Declares the queries on diagnostic_local: rows are written whole, read per user newest first or
 * by sync status oldest first, and moved between SyncStatus values by id. updatedAt is set on each
 * status change so getIdsByStatusBefore can age rows by it.
 */
package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.agripredict.data.local.entity.DiagnosticEntity
import com.example.agripredict.sync.SyncStatus
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour l'entité DiagnosticEntity (table diagnostic_local).
 */
@Dao
interface DiagnosticDao {

    /**
     * REPLACE means inserting an existing id overwrites every column, including syncStatus and
     * cloudId, with the values in the entity passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(diagnostic: DiagnosticEntity)

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM diagnostic_local WHERE id = :id")
    suspend fun getById(id: String): DiagnosticEntity?

    @Query("SELECT * FROM diagnostic_local WHERE userId = :userId ORDER BY date DESC")
    suspend fun getByUserId(userId: String): List<DiagnosticEntity>

    /** Re-emits on any write to diagnostic_local. */
    @Query("SELECT * FROM diagnostic_local WHERE userId = :userId ORDER BY date DESC")
    fun observeByUserId(userId: String): Flow<List<DiagnosticEntity>>

    /**
     * Ascending date gives the oldest diagnosis first; status is stored through Converters, so the
     * bound value matches what insert wrote.
     */
    @Query("SELECT * FROM diagnostic_local WHERE syncStatus = :status ORDER BY date ASC")
    suspend fun getBySyncStatus(status: SyncStatus): List<DiagnosticEntity>

    /** The user's PENDING diagnoses, oldest first. */
    @Query("SELECT * FROM diagnostic_local WHERE userId = :userId AND syncStatus = 'PENDING' ORDER BY date ASC")
    suspend fun getPendingSync(userId: String): List<DiagnosticEntity>

    /**
     * Counts the same rows getPendingSync would return, giving 0 when the user has none.
     */
    @Query("SELECT COUNT(*) FROM diagnostic_local WHERE userId = :userId AND syncStatus = 'PENDING'")
    suspend fun getPendingCount(userId: String): Int

    /**
     * Unlike markAsSynced, the caller must pass updatedAt; cloudId is left as it was.
     */
    @Query("UPDATE diagnostic_local SET syncStatus = :status, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateSyncStatus(id: String, status: SyncStatus, updatedAt: Long)

    /** Marks the diagnosis SYNCED and keeps the id the cloud gave it. */
    @Query("UPDATE diagnostic_local SET syncStatus = 'SYNCED', cloudId = :cloudId, updatedAt = :updatedAt WHERE id = :id")
    suspend fun markAsSynced(id: String, cloudId: String, updatedAt: Long = System.currentTimeMillis())

    /** Moves one diagnosis, by its id, to another user. */
    @Query("UPDATE diagnostic_local SET userId = :newUserId WHERE id = :id")
    suspend fun updateUserId(id: String, newUserId: String)

    /** Ids of at most [limit] diagnoses in [status] last changed before [before], oldest first. */
    @Query("SELECT id FROM diagnostic_local WHERE syncStatus = :status AND updatedAt < :before ORDER BY updatedAt ASC LIMIT :limit")
    suspend fun getIdsByStatusBefore(status: SyncStatus, before: Long, limit: Int): List<String>

    /** Deletes its prediction and image rows with it (ON DELETE CASCADE). */
    @Query("DELETE FROM diagnostic_local WHERE id = :id")
    suspend fun deleteById(id: String)
}
