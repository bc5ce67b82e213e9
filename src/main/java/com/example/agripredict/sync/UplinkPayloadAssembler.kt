/*
 * Turns local user, parcel and diagnostic records into the uplink DTOs sent to the cloud. The user
 * payload copies each parcel field by field, while the diagnostic payload checks every id with
 * requireUuid and builds an optional prediction. Invalid or missing ids throw
 * IllegalArgumentException, so callers must catch it to skip one diagnostic.
 */
package com.example.agripredict.sync

import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.data.remote.dto.uplink.DiagnosticUploadDTO
import com.example.agripredict.data.remote.dto.uplink.ParcelleSyncDTO
import com.example.agripredict.data.remote.dto.uplink.PredictionUploadDTO
import com.example.agripredict.data.remote.dto.uplink.UserSyncDTO
import com.example.agripredict.domain.model.DiagnosticResult
import java.util.UUID

object UplinkPayloadAssembler {
    fun toUserSyncDTO(user: UserEntity, parcelles: List<ParcelleEntity>): UserSyncDTO {
        return UserSyncDTO(
            userId = user.id,
            nomPrenom = user.nomPrenom,
            telephone = user.telephone.orEmpty(),
            parcelles = parcelles.map {
                ParcelleSyncDTO(
                    id = it.id,
                    nomParcelle = it.nomParcelle,
                    commune = it.commune,
                    village = it.village,
                    ville = it.ville,
                    latitude = it.latitude,
                    longitude = it.longitude
                )
            }
        )
    }

    fun toDiagnosticUploadDTO(result: DiagnosticResult): DiagnosticUploadDTO {
        val diagnosticId = requireUuid("diagnostic.id", result.id)
        val userId = requireUuid("diagnostic.userId", result.userId)
        // A null or blank parcelleId fails requireNotNull before any UUID parsing, and the message
        // names the diagnostic.
        val parcelleId = requireUuid(
            "diagnostic.parcelleId",
            requireNotNull(result.parcelleId?.takeIf { it.isNotBlank() }) {
                "Diagnostic $diagnosticId ignoré: parcelleId obligatoire pour la synchronisation cloud."
            }
        )
        // A blank label sends the diagnostic with prediction set to null.
        val prediction = if (result.label.isBlank()) {
            null
        } else {
            // A non-blank stored prediction id is reused. Otherwise one is derived from the
            // diagnostic id, so a re-upload keeps the same id.
            val predictionId = result.predictionId
                ?.takeIf { it.isNotBlank() }
                ?: stablePredictionId(diagnosticId)
            // maladieUuid falls back from the stored value to a label lookup, then to the legacy
            // id. maladieId falls back to a label lookup.
            PredictionUploadDTO(
                id = requireUuid("diagnostic.predictionId", predictionId),
                label = result.label,
                confidence = result.confidence,
                modelVersion = result.modelVersion,
                maladieUuid = result.maladieUuid
                    ?: MaladieIdentityMapper.maladieUuidFromLabel(result.label)
                    ?: MaladieIdentityMapper.maladieUuidFromLegacyId(result.maladieId),
                maladieId = result.maladieId ?: MaladieIdentityMapper.legacyIdFromLabel(result.label)
            )
        }

        return DiagnosticUploadDTO(
            id = diagnosticId,
            userId = userId,
            date = result.date,
            parcelleId = parcelleId,
            prediction = prediction
        )
    }

    /**
     * nameUUIDFromBytes builds a name-based MD5 (version 3) UUID, so the same diagnostic id always
     * gives the same prediction id.
     */
    private fun stablePredictionId(diagnosticId: String): String {
        val seed = "agripredict-prediction:$diagnosticId"
        return UUID.nameUUIDFromBytes(seed.toByteArray(Charsets.UTF_8)).toString()
    }

    /**
     * Parsing and then calling toString returns the lowercase canonical form, so ids in mixed case
     * are normalized.
     */
    private fun requireUuid(fieldName: String, value: String): String {
        return try {
            UUID.fromString(value).toString()
        } catch (_: IllegalArgumentException) {
            throw IllegalArgumentException("$fieldName invalide: UUID requis")
        }
    }
}
