/*
 * Defines one alerte_local row. dateExpiration, maladieId and campaignId may be null, and
 * maladieId has no foreign key. The five indexes serve filtering by disease, sync state, channel
 * flags and read state.
 */
package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.example.agripredict.sync.SyncStatus

/**
 * Alerte reçue par push ou par SMS. gravite va de 0 (faible) à 1 (élevée).
 */
@Entity(
    tableName = "alerte_local",
    indices = [Index("maladieId"), Index("syncStatus"), Index("isPushNotification"), Index("isSmsAlert"), Index("isRead")]
)
data class AlerteEntity(
    @PrimaryKey val id: String,
    val message: String,
    val zone: String,
    val gravite: Float,
    val dateEmission: Long,
    val dateExpiration: Long?,
    val maladieId: Int?,
    val syncStatus: SyncStatus,
    val isPushNotification: Boolean,
    val isSmsAlert: Boolean,
    val campaignId: String?,
    val isRead: Boolean
)
