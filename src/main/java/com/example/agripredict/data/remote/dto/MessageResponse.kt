package com.example.agripredict.data.remote.dto

import kotlinx.serialization.Serializable

/** Generic message response with a success flag. */
@Serializable
data class MessageResponse(
    val message: String,
    val success: Boolean = true
)
