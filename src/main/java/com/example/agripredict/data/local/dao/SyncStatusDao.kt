package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.example.agripredict.data.local.entity.SyncStatusEntity
import kotlinx.coroutines.flow.Flow
import java.util.UUID

/**
 * DAO Room de l'état de synchronisation.
 * Singleton — il ne doit y avoir qu'une seule ligne (id = 1).
 */
@Dao
interface SyncStatusDao {

    /**
     * Observe l'état de synchronisation de façon réactive.
     */
    @Query("SELECT * FROM sync_status WHERE id = 1")
    fun observe(): Flow<SyncStatusEntity?>

    /**
     * Récupère l'état de synchronisation (snapshot, non-réactif).
     */
    @Query("SELECT * FROM sync_status WHERE id = 1")
    suspend fun get(): SyncStatusEntity?

    /**
     * Met à jour le timestamp de la dernière synchronisation.
     */
    @Query("UPDATE sync_status SET lastSync = :timestamp WHERE id = 1")
    suspend fun updateLastSync(timestamp: Long)

    /**
     * Met à jour le compteur d'uploads en attente.
     */
    @Query("UPDATE sync_status SET pendingUploads = :count WHERE id = 1")
    suspend fun updatePendingUploads(count: Int)

    /**
     * Insère l'état de synchronisation ; l'insertion est ignorée si la ligne existe déjà.
     */

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertOrUpdate(syncStatus: SyncStatusEntity)

    /**
     * Matches on id and does nothing if the row is absent, which is why updateCloudStatus inserts
     * first.
     */
    @Update
    suspend fun update(syncStatus: SyncStatusEntity)

    /**
     * The whole sequence runs in one transaction, so insert, read and update cannot interleave
     * with other writers. The IGNORE insert only creates the row when it is missing, leaving
     * stored counters untouched, and copy() keeps fields such as lastSuccessfulSync and pendingUploads.
     * Passing a null cloudUuid clears the stored value.
     */
    @Transaction
    suspend fun updateCloudStatus(canSync: Boolean, linked: Boolean, cloudUuid: String?) {
        // Assure que la ligne existe (id is PrimaryKey)
        insertOrUpdate(SyncStatusEntity(id = 1, deviceUuid = UUID.randomUUID().toString()))

        // On récupère la ligne existante
        val current = get() ?: return

        // On crée la version mise à jour
        val updated = current.copy(
            linkedToCloud = linked,
            canSyncToCloud = canSync,
            cloudUuid = cloudUuid
        )

        // Met à jour via la méthode typée
        update(updated)
    }

}
