/*
 * Plot fields sent inside UserSyncDTO; they match ParcelleEntity without utilisateurId, which the
 * enclosing userId supplies.
 */
package com.example.agripredict.data.remote.dto.uplink

import kotlinx.serialization.Serializable

@Serializable
data class ParcelleSyncDTO(
    val id: String,
    val nomParcelle: String,
    val commune: String,
    val village: String,
    val ville: String,
    val latitude: Double?,
    val longitude: Double?
)
