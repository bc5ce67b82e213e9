/*
 * Room row for one catalogue disease in one language; the two single-column indexes let queries
 * filter by language alone, or fetch every translation of one id.
 */
package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Maladie du catalogue, une ligne par langue : la clé est (id, languageCode).
 */
@Entity(
    tableName = "maladie_local",
    primaryKeys = ["id", "languageCode"],
    indices = [Index("languageCode"), Index("id")]
)
data class MaladieEntity(
    val id: Int,
    val languageCode: String,
    val nomCommun: String,
    val nomScientifique: String,
    val description: String
)
