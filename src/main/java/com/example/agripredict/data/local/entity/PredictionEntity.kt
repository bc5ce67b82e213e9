/*
 * Room row that holds the model's label and confidence for one diagnostic. diagnosticId must match
 * an existing DiagnosticEntity id at insert time, so that row has to be written first.
 */
package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Résultat du modèle pour un diagnostic ; supprimé avec son diagnostic.
 */
@Entity(
    tableName = "prediction_local",
    foreignKeys = [ForeignKey(
        entity = DiagnosticEntity::class,
        parentColumns = ["id"],
        childColumns = ["diagnosticId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("diagnosticId"), Index("maladieId")]
)
/**
 * maladieId has no foreign key and may be null. Because MaladieEntity's key is (id, languageCode),
 * one maladieId matches one catalogue row per language.
 */
data class PredictionEntity(
    @PrimaryKey val id: String,
    val label: String,
    val confidence: Float,
    val timestamp: Long,
    val modelVersion: String,
    val diagnosticId: String,
    val maladieId: Int?
)
