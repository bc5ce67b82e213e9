/*
 * Declares Room access to the parcelle table, mostly filtered by utilisateurId. There are one-shot
 * and Flow reads of a user's parcels and a count per user. A bulk statement moves all parcels from
 * one user id to another, while single-row insert, update and delete work by entity.
 */
package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.agripredict.data.local.entity.ParcelleEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour l'entité Parcelle.
 */
@Dao
interface ParcelleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(parcelle: ParcelleEntity)

    @Query("SELECT * FROM parcelle WHERE id = :id")
    suspend fun getById(id: String): ParcelleEntity?

    @Query("SELECT * FROM parcelle WHERE utilisateurId = :utilisateurId")
    suspend fun getByUserId(utilisateurId: String): List<ParcelleEntity>

    /**
     * The Flow re-emits the user's full parcel list whenever the parcelle table changes.
     */
    @Query("SELECT * FROM parcelle WHERE utilisateurId = :utilisateurId")
    fun observeByUser(utilisateurId: String): Flow<List<ParcelleEntity>>

    @Update
    suspend fun update(parcelle: ParcelleEntity)

    @Delete
    suspend fun delete(parcelle: ParcelleEntity)

    /**
     * A single statement reassigns every parcel owned by oldUserId. When no parcel matches,
     * nothing changes, and if both ids are equal the rows keep their values.
     */
    @Query("UPDATE parcelle SET utilisateurId = :newUserId WHERE utilisateurId = :oldUserId")
    suspend fun updateUserId(oldUserId: String, newUserId: String)

    /**
     * Returns 0 when the user owns no parcels.
     */
    @Query("SELECT COUNT(*) FROM parcelle WHERE utilisateurId = :utilisateurId")
    suspend fun countByUser(utilisateurId: String): Int
}
