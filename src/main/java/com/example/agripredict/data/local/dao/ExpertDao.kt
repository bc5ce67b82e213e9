package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.example.agripredict.data.local.entity.ExpertEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO pour l'entité ExpertEntity (table experts).
 */
@Dao
interface ExpertDao {

    /** Liste tous les experts par ordre alphabétique. */
    @Query("SELECT * FROM experts ORDER BY nom ASC")
    fun observeAll(): Flow<List<ExpertEntity>>

    /** Snapshot de tous les experts. */
    @Query("SELECT * FROM experts ORDER BY nom ASC")
    suspend fun getAll(): List<ExpertEntity>

    /** Recherche un expert par serverId. */
    @Query("SELECT * FROM experts WHERE server_id = :id LIMIT 1")
    suspend fun getById(id: String): ExpertEntity?

    /** Recherche un expert par téléphone. */
    @Query("SELECT * FROM experts WHERE telephone = :telephone LIMIT 1")
    suspend fun getByTelephone(telephone: String): ExpertEntity?

    /**
     * Recherche les experts disponibles par commune :
     * - filtre sur la commune ET disponibilite = true
     * - trié : note_moyenne DESC, nb_missions DESC
     * - LIKE insensible à la casse avec wildcards autour
     */
    @Query("""
        SELECT * FROM experts 
        WHERE commune LIKE '%' || :commune || '%'
        AND COALESCE(disponibilite, 0) = 1
        ORDER BY note_moyenne DESC, nb_missions DESC
    """)
    /**
     * The wildcards make this a substring match: "Bo" matches any commune containing "Bo". An
     * empty string matches every commune, and '%' or '_' typed by the user act as wildcards.
     * SQLite LIKE ignores case only for ASCII letters. A null disponibilite counts as unavailable.
     */
    suspend fun searchByCommune(commune: String): List<ExpertEntity>

    /**
     * Counts every cached expert, including unavailable ones.
     */
    @Query("SELECT COUNT(*) FROM experts")
    suspend fun count(): Int

    /** Insertion ou mise à jour d'un lot d'experts. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(experts: List<ExpertEntity>)

    /** Insère ou met à jour un seul expert. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(expert: ExpertEntity)

    /** Vide la table — supprime tous les experts mis en cache. */
    @Query("DELETE FROM experts")
    suspend fun clearAll()

    /** Remplace tout le cache expert : suppression puis insertion. */
    @Transaction
    suspend fun replaceAll(experts: List<ExpertEntity>) {
        // Clearing inside the transaction means a failed insert rolls back and the old cache
        // survives.
        clearAll()
        // An empty list leaves the cache empty.
        insertAll(experts)
    }
}
