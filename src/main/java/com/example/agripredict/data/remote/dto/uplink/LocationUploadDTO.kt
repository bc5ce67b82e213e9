package com.example.agripredict.data.remote.dto.uplink

import kotlinx.serialization.Serializable

/** Position d'un diagnostic ; the app sends none yet, so the field stays null. */
@Serializable
class LocationUploadDTO
