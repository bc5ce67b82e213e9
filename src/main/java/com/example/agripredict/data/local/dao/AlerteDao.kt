package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.example.agripredict.data.local.entity.AlerteEntity
import com.example.agripredict.sync.SyncStatus
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour l'entité AlerteEntity (table alertes).
 *
 * Gère deux sources d'alertes :
 * - PUSH     : alertes reçues du serveur
 * - COMPUTED : alertes calculées localement
 */
@Dao
interface AlerteDao {

    // ── Lecture ───────────────────────────────────────────────────────────────────

    /** Toutes les alertes triées par date décroissante. */
    @Query("SELECT * FROM alertes ORDER BY date_creation DESC")
    fun observeAll(): Flow<List<AlerteEntity>>

    /** Snapshot de toutes les alertes. */
    @Query("SELECT * FROM alertes ORDER BY date_creation DESC")
    suspend fun getAll(): List<AlerteEntity>

    /** Alertes ayant le statut de synchronisation donné. */
    @Query("SELECT * FROM alertes WHERE sync_status = :status")
    suspend fun getBySyncStatus(status: SyncStatus): List<AlerteEntity>

    /** Alerte unique par serverId. */
    @Query("SELECT * FROM alertes WHERE server_id = :id LIMIT 1")
    suspend fun getById(id: String): AlerteEntity?

    // ── Compteur non-lu ───────────────────────────────────────────────────────────

    /**
     * Compte les alertes PUSH avec date_lecture = null.
     *
     * Retourne un Flow pour que le compteur se mette à jour en temps réel.
     */
    @Query("SELECT COUNT(*) FROM alertes WHERE type_source = 'PUSH' AND date_lecture IS NULL")
    fun observeUnreadPushCount(): Flow<Int>

    // ── Écriture ──────────────────────────────────────────────────────────────────

    /** Insère ou met à jour un batch d'alertes. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(alertes: List<AlerteEntity>)

    /**
     * Remplace toutes les alertes.
     * Suppression + insertion atomique pour éviter les états incohérents.
     */
    @Transaction
    suspend fun replaceAll(alertes: List<AlerteEntity>) {
        // Deleting first lets the new list fully replace the table. Inside the transaction,
        // collectors of observeAll see only the final state, not an empty intermediate one. An
        // empty list leaves the table empty.
        deleteAll()
        // With REPLACE, two entries in the list that collide on a primary or unique key keep only
        // the later one. Server alertes and COMPUTED alertes are both wiped, so callers must
        // include any local alertes they want kept.
        insertAll(alertes)
    }

    /** Insère une alerte unique. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(alerte: AlerteEntity)

    /** Met à jour une alerte. */
    @Update
    suspend fun update(alerte: AlerteEntity)

    /**
     * Marque une alerte comme lue.
     * Met à jour uniquement le champ date_lecture par serverId.
     */
    @Query("UPDATE alertes SET date_lecture = date_creation WHERE server_id = :id")
    suspend fun markAsRead(id: String)

    /**
     * Marque toutes les alertes PUSH comme lues en une seule requête.
     */
    @Query("UPDATE alertes SET date_lecture = date_creation WHERE type_source = 'PUSH' AND date_lecture IS NULL")
    suspend fun markAllPushAsRead()

    /** Supprime une alerte. */
    @Delete
    suspend fun delete(alerte: AlerteEntity)

    /** Vide la table. */
    @Query("DELETE FROM alertes")
    suspend fun deleteAll()
}
