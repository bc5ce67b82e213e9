/*
 * Carries a farmer's identifier, name, phone and parcel list as JSON; a missing parcelles key
 * decodes as an empty list.
 */
package com.example.agripredict.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only farmer_uuid and nom_prenom are renamed; telephone and parcelles keep their property names
 * as JSON keys.
 */
@Serializable
data class FarmerReconnectProfileDto(
    @SerialName("farmer_uuid")
    val farmerUuid: String,
    @SerialName("nom_prenom") val nomPrenom: String,
    val telephone: String,
    val parcelles: List<FarmerReconnectParcelleDto> = emptyList()
)
