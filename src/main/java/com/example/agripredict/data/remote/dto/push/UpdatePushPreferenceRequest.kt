/*
 * Serializable request body carrying a notifications on/off flag, a minGravite float threshold and
 * a list of zone strings.
 */
package com.example.agripredict.data.remote.dto.push

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePushPreferenceRequest(
    val notificationsEnabled: Boolean,
    val minGravite: Float,
    val zones: List<String>,
)
