/*
 * Declares Room access to the prediction table: an upsert insert, lookups by id and by
 * diagnosticId, full reads once or as a Flow, and update and delete by entity. The diagnosticId
 * lookup returns a single entity, so when several predictions share a diagnostic only the first
 * row read comes back, and null comes back when none match.
 */
package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.agripredict.data.local.entity.PredictionEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour l'entité Prediction.
 */
@Dao
interface PredictionDao {

    /**
     * REPLACE swaps out any stored row that conflicts with this one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(prediction: PredictionEntity)

    @Query("SELECT * FROM prediction WHERE id = :id")
    suspend fun getById(id: String): PredictionEntity?

    @Query("SELECT * FROM prediction WHERE diagnosticId = :diagnosticId")
    suspend fun getByDiagnosticId(diagnosticId: String): PredictionEntity?

    @Query("SELECT * FROM prediction")
    suspend fun getAll(): List<PredictionEntity>

    @Query("SELECT * FROM prediction")
    fun observeAll(): Flow<List<PredictionEntity>>

    @Update
    suspend fun update(prediction: PredictionEntity)

    @Delete
    suspend fun delete(prediction: PredictionEntity)
}
