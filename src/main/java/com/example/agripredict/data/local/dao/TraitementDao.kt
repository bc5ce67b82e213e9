/*
 * Declares the queries on the traitements table, from which Room builds the implementation. Reads
 * return treatments ordered by priorite within each maladieId, and observeAll returns the same
 * list as a Flow. The fallback query keeps only rows in two given languages and sorts the
 * preferred language first. For example, with "fr" preferred and "en" as fallback, all fr rows for
 * the disease come before the en rows, and each group is in ascending priorite.
 */
package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.agripredict.data.local.entity.TraitementEntity
import kotlinx.coroutines.flow.Flow

/**
 * 📚 TraitementDao - Accès aux données des traitements
 */
@Dao
interface TraitementDao {
    
    // ✅ INSERTION
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(traitement: TraitementEntity)
    
    /**
     * A row whose primary key is already stored is replaced by the incoming one rather than
     * causing an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(traitements: List<TraitementEntity>)
    
    /**
     * Finds the row by the entity's primary key; when no row matches, nothing changes.
     */
    @Update
    suspend fun update(traitement: TraitementEntity)
    
    /**
     * Deletes by the entity's primary key, so only that field of the passed entity is used to pick
     * the row.
     */
    @Delete
    suspend fun delete(traitement: TraitementEntity)
    
    // ✅ REQUÊTES PAR MALADIE
    @Query("SELECT * FROM traitements WHERE maladieId = :maladieId ORDER BY priorite ASC")
    suspend fun getByMaladieId(maladieId: Int): List<TraitementEntity>
    
    // ✅ REQUÊTES PAR MALADIE AVEC FALLBACK (langue préférée -> secours)
    @Query("SELECT * FROM traitements WHERE maladieId = :maladieId AND languageCode IN (:preferredLanguage, :fallbackLanguage) ORDER BY CASE languageCode WHEN :preferredLanguage THEN 1 ELSE 2 END, priorite ASC")
    suspend fun getByMaladieIdWithFallback(maladieId: Int, preferredLanguage: String, fallbackLanguage: String): List<TraitementEntity>
    
    // ✅ REQUÊTES PAR ID
    @Query("SELECT * FROM traitements WHERE id = :id")
    suspend fun getById(id: Int): TraitementEntity?
    
    // ✅ REQUÊTES - Tous les traitements
    @Query("SELECT * FROM traitements ORDER BY maladieId, priorite")
    suspend fun getAll(): List<TraitementEntity>
    
    // 🔄 OBSERVER (pour Flow - réactivité en temps réel)
    @Query("SELECT * FROM traitements ORDER BY maladieId, priorite")
    fun observeAll(): Flow<List<TraitementEntity>>
    
    // ✅ NETTOYAGE
    @Query("DELETE FROM traitements")
    suspend fun deleteAll()
    
    /**
     * Removes only the rows in one language and keeps the rows in every other language.
     */
    @Query("DELETE FROM traitements WHERE languageCode = :languageCode")
    suspend fun deleteByLanguage(languageCode: String)
    
    // ✅ COMPTER PAR LANGUE
    @Query("SELECT COUNT(*) FROM traitements WHERE languageCode = :languageCode")
    suspend fun countByLanguage(languageCode: String): Int
}
