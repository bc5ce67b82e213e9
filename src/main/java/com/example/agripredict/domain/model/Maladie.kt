package com.example.agripredict.domain.model

import com.example.agripredict.data.local.entity.TraitementEntity

/**
 * Maladie du catalogue dans la langue affichée, avec ses traitements.
 */
data class Maladie(
    val id: Int,
    val nomCommun: String,
    val nomScientifique: String,
    val description: String,
    val traitements: List<TraitementEntity> = emptyList()
)
