/*
 * Maps disease class labels to fixed legacy integer ids and to deterministic UUID strings, so one
 * class yields the same UUID whether it is reached from its label or from its legacy id. Label
 * lookups ignore surrounding whitespace and letter case. UUIDs are produced only for the 24 known
 * labels; anything else gives null.
 */
package com.example.agripredict.sync

import java.util.UUID

object MaladieIdentityMapper {
    private const val NAMESPACE = "agripredict-maladie"

    /**
     * The ids run 1 to 24 with no repeats, so the reverse map below is one-to-one.
     */
    private val labelToLegacyId: Map<String, Int> = mapOf(
        "cassava___bacterial_blight_(cbb)" to 1,
        "cassava___brown_streak_disease_(cbsd)" to 2,
        "cassava___green_mottle_(cgm)" to 3,
        "cassava___healthy" to 4,
        "cassava___mosaic_disease_(cmd)" to 5,
        "Corn_(maize)___Cercospora_leaf_spot Gray_leaf_spot" to 6,
        "Corn_(maize)___Common_rust_" to 7,
        "Corn_(maize)___healthy" to 8,
        "Corn_(maize)___Northern_Leaf_Blight" to 9,
        "Pepper,_bell___Bacterial_spot" to 10,
        "Pepper,_bell___healthy" to 11,
        "Potato___Early_blight" to 12,
        "Potato___healthy" to 13,
        "Potato___Late_blight" to 14,
        "Tomato___Bacterial_spot" to 15,
        "Tomato___Early_blight" to 16,
        "Tomato___healthy" to 17,
        "Tomato___Late_blight" to 18,
        "Tomato___Leaf_Mold" to 19,
        "Tomato___Septoria_leaf_spot" to 20,
        "Tomato___Spider_mites Two-spotted_spider_mite" to 21,
        "Tomato___Target_Spot" to 22,
        "Tomato___Tomato_mosaic_virus" to 23,
        "Tomato___Tomato_Yellow_Leaf_Curl_Virus" to 24
    )

    internal val legacyIdToLabel: Map<Int, String> =
        labelToLegacyId.entries.associate { (label, id) -> id to label }

    fun legacyIdFromLabel(rawLabel: String): Int? {
        val key = rawLabel.trim()
        // Linear scan with a case-insensitive compare; for example, " tomato___healthy " is
        // trimmed and matches "Tomato___healthy", giving 17.
        return labelToLegacyId.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
    }

    fun maladieUuidFromLabel(rawLabel: String): String? {
        val label = rawLabel.trim()
        if (label.isBlank()) return null

        // On ne crée un UUID déterministe que pour les labels connus (24 classes).
        if (legacyIdFromLabel(label) == null) return null

        // Même label => même UUID.
        val normalized = label.lowercase()
        // Lowercasing makes "Tomato___healthy" and "TOMATO___HEALTHY" hash the same bytes, and
        // that equals the result of maladieUuidFromLegacyId(17), which lowercases the stored
        // label.
        return stableUuidForLabel(normalized)
    }

    fun maladieUuidFromLegacyId(legacyId: Int?): String? {
        // A null id or an id outside 1 to 24 returns null without hashing.
        val label = legacyId?.let { legacyIdToLabel[it] } ?: return null
        return stableUuidForLabel(label.lowercase())
    }

    private fun stableUuidForLabel(label: String): String {
        // UUID v3 déterministe basé sur MD5(namespace + ":" + label).
        // Note: JDK sait construire un UUID "name" à partir d'octets.
        val bytes = "$NAMESPACE:$label".toByteArray(Charsets.UTF_8)
        return UUID.nameUUIDFromBytes(bytes).toString()
    }
}
