/*
 * Declares Room access to the image table. It covers an upsert insert, lookups by id and by
 * diagnosticId, and full reads either once or as a Flow that re-emits when the table changes. It
 * also provides update and delete, which match rows by the entity's primary key.
 */
package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.agripredict.data.local.entity.ImageEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour l'entité Image.
 */
@Dao
interface ImageDao {

    /**
     * REPLACE deletes a conflicting stored row and writes this one, instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(image: ImageEntity)

    @Query("SELECT * FROM image WHERE id = :id")
    suspend fun getById(id: String): ImageEntity?

    @Query("SELECT * FROM image WHERE diagnosticId = :diagnosticId")
    suspend fun getByDiagnosticId(diagnosticId: String): List<ImageEntity>

    @Query("SELECT * FROM image")
    suspend fun getAll(): List<ImageEntity>

    @Query("SELECT * FROM image")
    fun observeAll(): Flow<List<ImageEntity>>

    @Update
    suspend fun update(image: ImageEntity)

    @Delete
    suspend fun delete(image: ImageEntity)
}
