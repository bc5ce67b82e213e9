/*
 * Defines one image_local row per photo. diagnosticId must name an existing diagnostic, and its
 * index lets the cascade delete find a diagnostic's images. Deleting rows does not touch anything
 * stored at path.
 */
package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Photo d'un diagnostic ; supprimée avec son diagnostic.
 */
@Entity(
    tableName = "image_local",
    foreignKeys = [ForeignKey(
        entity = DiagnosticEntity::class,
        parentColumns = ["id"],
        childColumns = ["diagnosticId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("diagnosticId")]
)
data class ImageEntity(
    @PrimaryKey val id: String,
    val path: String,
    val resolution: String,
    val timestamp: Long,
    val diagnosticId: String
)
