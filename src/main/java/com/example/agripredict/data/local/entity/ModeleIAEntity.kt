package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Modèle d'IA installé, identifié par sa version.
 */
@Entity(tableName = "modele_ia_local")
data class ModeleIAEntity(
    @PrimaryKey val version: String,
    val framework: String,
    val modelPath: String,
    val precision: Float,
    val inputSize: Int,
    val installedAt: Long
)
