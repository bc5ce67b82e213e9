package com.example.agripredict.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt is taken when the object is built, not when it is inserted; copy() keeps the earlier
 * value.
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val id: String,
    val nomPrenom: String,
    val username: String,
    val telephone: String?,
    val pinHash: String,
    val isVerified: Boolean = false,       // false = en attente de vérification
    val cloudUuid: String? = null,         // UUID assigné par le cloud
    val verificationPending: Boolean = false, // true = vérification en attente
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val lastSyncAt: Long? = null
)
