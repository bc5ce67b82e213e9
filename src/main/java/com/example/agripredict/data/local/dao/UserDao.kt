/*
 * Declares the reads and writes on utilisateur_local that UserDao_Impl carries out. Each lookup
 * returns at most one user or null, and countByUsername returns how many rows hold a given
 * username.
 */
package com.example.agripredict.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.agripredict.data.local.entity.UserEntity

/**
 * DAO pour l'entité UserEntity (table utilisateur_local).
 */
@Dao
interface UserDao {

    /**
     * Returns null for an unknown id.
     */
    @Query("SELECT * FROM utilisateur_local WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): UserEntity?

    @Query("SELECT * FROM utilisateur_local WHERE username = :username LIMIT 1")
    suspend fun getByUsername(username: String): UserEntity?

    @Query("SELECT * FROM utilisateur_local WHERE telephone = :telephone LIMIT 1")
    suspend fun getByTelephone(telephone: String): UserEntity?

    @Query("SELECT COUNT(*) FROM utilisateur_local WHERE username = :username")
    suspend fun countByUsername(username: String): Int

    /**
     * An existing id is refused rather than replaced: a replace would delete the old row and, with
     * it, the user's parcels and diagnoses (ON DELETE CASCADE).
     */
    @Insert
    suspend fun insert(user: UserEntity)

    /**
     * Finds the stored row by its primary key id; if no row has that id, nothing changes.
     */
    @Update
    suspend fun update(user: UserEntity)

    /** Deletes the user's parcels and diagnoses with it (ON DELETE CASCADE). */
    @Delete
    suspend fun delete(user: UserEntity)
}
