/*
 * JSON shapes of one language's knowledge base as kotlinx.serialization decodes them. Omitted
 * maladies or traitements lists decode as empty, so a payload holding only version still parses
 * and has nothing to apply.
 */
package com.example.agripredict.data.remote.dto.downlink

import kotlinx.serialization.Serializable

/**
 * Base de connaissances d'une langue : maladies et traitements, avec sa version.
 */
@Serializable
data class KnowledgeBaseDTO(
    val version: String,
    val maladies: List<MaladieDTO> = emptyList(),
    val traitements: List<TraitementDTO> = emptyList()
)

@Serializable
data class MaladieDTO(
    val id: Int,
    val nomCommun: String,
    val nomScientifique: String,
    val description: String
)

@Serializable
data class TraitementDTO(
    val id: Int,
    val titre: String,
    val description: String,
    val dosage: String,
    val maladieId: Int
)
