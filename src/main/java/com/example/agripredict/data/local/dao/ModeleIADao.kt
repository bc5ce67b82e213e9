/*
 * Declares Room access to the modele_ia table, whose rows are looked up by their version value. It
 * adds a one-shot read and a Flow of all rows, plus a query for the row holding the greatest
 * version.
 */
package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.agripredict.data.local.entity.ModeleIAEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour l'entité ModeleIA.
 */
@Dao
interface ModeleIADao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(modele: ModeleIAEntity)

    @Query("SELECT * FROM modele_ia WHERE version = :version")
    suspend fun getById(version: String): ModeleIAEntity?

    @Query("SELECT * FROM modele_ia")
    suspend fun getAll(): List<ModeleIAEntity>

    @Query("SELECT * FROM modele_ia")
    fun observeAll(): Flow<List<ModeleIAEntity>>

    /**
     * MAX picks the greatest stored version value. On an empty table the subquery yields NULL, no
     * row matches, and null is returned.
     */
    @Query("SELECT * FROM modele_ia WHERE version = (SELECT MAX(version) FROM modele_ia)")
    suspend fun getLatest(): ModeleIAEntity?

    @Update
    suspend fun update(modele: ModeleIAEntity)

    @Delete
    suspend fun delete(modele: ModeleIAEntity)
}
