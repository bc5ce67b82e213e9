package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.agripredict.data.local.entity.MaladieEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour l'entité Maladie.
 */
@Dao
interface MaladieDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(maladie: MaladieEntity)

    /**
     * Filters on id alone, so when several language rows share the id, the first one returned is
     * used, in no defined language.
     */
    @Query("SELECT * FROM maladie WHERE id = :id")
    suspend fun getById(id: Int): MaladieEntity?

    @Query("SELECT * FROM maladie")
    suspend fun getAll(): List<MaladieEntity>

    @Query("SELECT * FROM maladie")
    fun observeAll(): Flow<List<MaladieEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(maladies: List<MaladieEntity>)

    /**
     * Clears every language at once, unlike deleteByLanguage.
     */
    @Query("DELETE FROM maladie")
    suspend fun deleteAll()

    /**
     * Retourne le nombre de maladies disponibles pour une langue donnee.
     */
    @Query("SELECT COUNT(*) FROM maladie WHERE languageCode = :languageCode")
    suspend fun countByLanguage(languageCode: String): Int

    /**
     * Supprime uniquement les maladies de la langue precisee.
     * Les autres langues restent intactes.
     */
    @Query("DELETE FROM maladie WHERE languageCode = :languageCode")
    suspend fun deleteByLanguage(languageCode: String)

    /**
     * Lit une maladie dans la langue preferee, puis fallback vers `fallbackLanguage`.
     */
    // La ligne dans la langue preferee est triee en premier
    @Query(
        "SELECT * FROM maladie WHERE id = :id AND languageCode IN (:preferredLanguage, :fallbackLanguage) " +
            "ORDER BY CASE WHEN languageCode = :preferredLanguage THEN 0 ELSE 1 END LIMIT 1"
    )
    /**
     * Example with preferred "fr" and fallback "en": if id 7 exists in both languages, the fr row
     * wins. If only en exists, the en row is returned. If neither exists, the result is null.
     */
    suspend fun getByIdWithFallback(
        id: Int,
        preferredLanguage: String,
        fallbackLanguage: String
    ): MaladieEntity?

    /**
     * Observe les maladies de la langue preferee, ou celles de `fallbackLanguage`
     * si aucune maladie n'existe dans la langue preferee.
     */
    @Query(
        "SELECT * FROM maladie WHERE languageCode = CASE WHEN EXISTS " +
            "(SELECT 1 FROM maladie WHERE languageCode = :preferredLanguage) " +
            "THEN :preferredLanguage ELSE :fallbackLanguage END"
    )
    /**
     * The language is chosen for the whole table, not per disease. If even one row exists in the
     * preferred language, only preferred rows are emitted, and diseases lacking that translation
     * disappear.
     */
    fun observeByLanguageWithFallback(
        preferredLanguage: String,
        fallbackLanguage: String
    ): Flow<List<MaladieEntity>>

    @Update
    suspend fun update(maladie: MaladieEntity)

    @Delete
    suspend fun delete(maladie: MaladieEntity)
}
