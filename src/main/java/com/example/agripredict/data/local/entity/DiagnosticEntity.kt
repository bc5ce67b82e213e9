/*
 * Defines one diagnostic_local row, which image rows point to. When foreign keys are enforced,
 * userId must name an existing user and a non-null parcelleId an existing parcel. imageId and
 * predictionId carry no foreign key here. The userId and parcelleId indexes let the cascade and
 * set-null actions find child rows without scanning the table.
 */
package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.agripredict.sync.SyncStatus

/**
 * Diagnostic d'un utilisateur : supprimé avec l'utilisateur, détaché (parcelleId = null) quand sa
 * parcelle est supprimée. cloudId est l'id rendu par le cloud après l'envoi.
 */
@Entity(
    tableName = "diagnostic_local",
    foreignKeys = [
        ForeignKey(
            entity = UserEntity::class,
            parentColumns = ["id"],
            childColumns = ["userId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ParcelleEntity::class,
            parentColumns = ["id"],
            childColumns = ["parcelleId"],
            onDelete = ForeignKey.SET_NULL
        )
    ],
    indices = [Index("userId"), Index("syncStatus"), Index("parcelleId")]
)
data class DiagnosticEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val date: Long,
    val syncStatus: SyncStatus,
    val cloudId: String?,
    val parcelleId: String?,
    val imageId: String?,
    val predictionId: String?,
    val createdAt: Long,
    val updatedAt: Long
)
