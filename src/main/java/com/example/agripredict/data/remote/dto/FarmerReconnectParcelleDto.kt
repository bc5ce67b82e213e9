/*
 * Describes one parcel record decoded with kotlinx.serialization, reading the JSON key
 * nom_parcelle into nomParcelle.
 */
package com.example.agripredict.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent address keys decode as empty strings and absent coordinates decode as null.
 */
@Serializable
data class FarmerReconnectParcelleDto(
    val id: String,
    @SerialName("nom_parcelle") val nomParcelle: String,
    val commune: String = "",
    val village: String = "",
    val ville: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null
)
