package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Expert agricole mis en cache depuis le cloud ; syncedAt est l'heure de ce téléchargement.
 */
@Entity(tableName = "expert_local", indices = [Index("telephone"), Index("commune")])
data class ExpertEntity(
    @PrimaryKey val id: String,
    val nom: String,
    val specialite: String,
    val telephone: String,
    val commune: String,
    val syncedAt: Long = System.currentTimeMillis()
)
