/*
 * Room table of treatments, each row tied to one maladie row; deleting that maladie also deletes
 * its treatments through the cascade.
 */
package com.example.agripredict.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The maladie_id index lets cascading deletes find child rows without scanning the whole table.
 */
@Entity(
    tableName = "traitement",
    foreignKeys  = [ForeignKey(
        entity       = MaladieEntity::class,
        parentColumns = ["id"],
        childColumns  = ["maladie_id"],
        onDelete      = ForeignKey.CASCADE
    )],
    indices = [Index("maladie_id"), Index("language_code")]
)
data class TraitementEntity(
    @PrimaryKey val id: Int,
    val titre: String,
    val description: String = "",
    val dosage: String = "",
    @ColumnInfo(name = "maladie_id") val maladieId: Int,
    @ColumnInfo(name = "language_code", defaultValue = "fr") val languageCode: String = "fr"
)
