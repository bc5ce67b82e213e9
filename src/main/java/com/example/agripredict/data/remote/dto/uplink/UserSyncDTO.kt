package com.example.agripredict.data.remote.dto.uplink

import kotlinx.serialization.Serializable

/** Profil agriculteur envoyé au cloud avec ses parcelles. */
@Serializable
data class UserSyncDTO(
    val userId: String,
    val nomPrenom: String,
    val telephone: String,
    val parcelles: List<ParcelleSyncDTO>
)
