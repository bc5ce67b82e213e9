/*
 * Room row for a user's plot. The foreign key means the owning UserEntity row must already exist
 * when a plot is inserted.
 */
package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Parcelle d'un utilisateur ; supprimée avec son utilisateur. La position est facultative.
 */
@Entity(
    tableName = "parcelle_local",
    foreignKeys = [ForeignKey(
        entity = UserEntity::class,
        parentColumns = ["id"],
        childColumns = ["utilisateurId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("utilisateurId")]
)
/**
 * Latitude and longitude are nullable separately, so a reader must handle one being set and the
 * other null. The utilisateurId index serves lookups by user and the cascading delete.
 */
data class ParcelleEntity(
    @PrimaryKey val id: String,
    val nomParcelle: String,
    val commune: String,
    val village: String,
    val ville: String,
    val latitude: Double?,
    val longitude: Double?,
    val utilisateurId: String
)
