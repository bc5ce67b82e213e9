package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every row built with the default id shares primary key 1, so one status row exists unless
 * another id is given.
 */
@Entity(tableName = "sync_status")
data class SyncStatusEntity(
    @PrimaryKey
    val id: Int = 1,
    val canSyncToCloud: Boolean = false,
    val lastSuccessfulSync: Long? = null,
    val pendingUploads: Int = 0,

    // UUID local de l'appareil
    val deviceUuid: String,

    // Lien avec le cloud
    val linkedToCloud: Boolean = false,

    // UUID de l'appareil sur le cloud (jeton de liaison)
    val cloudUuid: String? = null,

)
