package com.example.agripredict.data.repository

import android.util.Log
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.uplink.DiagnosticUploadDTO
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.domain.repository.DiagnosticRepository
import com.example.agripredict.sync.SyncRepository
import com.example.agripredict.sync.SyncStatus
import com.example.agripredict.sync.UplinkPayloadAssembler
import java.io.File
import java.io.IOException
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class SyncRepositoryImpl(
    private val api: AgriPredictApi,
    private val diagnosticRepository: DiagnosticRepository,
    private val sessionPreferences: SessionPreferences,
    private val json: Json
) : SyncRepository {

    companion object {
        private const val TAG = "SyncRepository"
        private const val DEFAULT_MAX_IMAGE_UPLOAD_MB = 5
    }

    /**
     * Synchronise une liste de diagnostics via l'endpoint multipart.
     *
     * Pour chaque diagnostic :
     *   1. Compresse l'image
     *   2. Envoie le JSON (metadata) + le fichier image dans un seul appel multipart
     *   3. Met a jour syncStatus -> SYNCED, ou FAILED / PENDING en cas d'echec
     *
     * @param batch La liste des diagnostics a synchroniser
     * @return BatchResult(synced, failed)
     */
    private suspend fun syncBatch(batch: List<DiagnosticResult>): BatchResult {
        val maxUploadBytes = sessionPreferences.getMaxImageUploadBytes(DEFAULT_MAX_IMAGE_UPLOAD_MB)
        // Used only in the log line. Integer division truncates and the floor is 1, so a 2.5 MB
        // limit logs 2 and a 512 KB limit logs 1.
        val maxAllowedMb = (maxUploadBytes / (1024L * 1024L)).toInt().coerceAtLeast(1)
        var synced = 0
        var failed = 0

        for (d in batch) {
            val originalFile = try {
                if (d.imagePath.isBlank()) {
                    throw IllegalArgumentException("Diagnostic sans image: ${d.id}")
                }
                val file = File(d.imagePath)
                if (!file.exists()) {
                    Log.w(TAG, "Fichier image introuvable localement: ${d.imagePath}")
                    // A missing file is raised as an IOException, a different type from the
                    // blank-path case, so isPermanentSyncFailure can choose a different status for
                    // each.
                    throw IOException("Image locale introuvable pour le moment: ${d.imagePath}. En attente.")
                }
                file
            } catch (error: Exception) {
                // Each failure records FAILED or PENDING and the loop moves on, so one bad
                // diagnostic never stops the rest of the batch.
                val finalStatus = if (isPermanentSyncFailure(error)) SyncStatus.FAILED else SyncStatus.PENDING
                diagnosticRepository.updateSyncStatus(d.id, finalStatus)
                Log.e(TAG, "Echec sync diagnostic ${d.id} (${finalStatus.name}): ${error.message}", error)
                failed++
                continue
            }

            try {
                val originalSizeBytes = originalFile.length()
                val compressedFile = compressImage(originalFile)
                try {
                    val compressedSizeBytes = compressedFile.length()
                    // The zero-size guard avoids dividing by zero. For example, 1000 bytes
                    // compressed to 250 gives 75; a larger output gives a negative value.
                    val reductionPct = if (originalSizeBytes > 0L) {
                        (100 * (1 - compressedSizeBytes.toDouble() / originalSizeBytes.toDouble())).toInt()
                    } else {
                        0
                    }

                    // The limit is checked on the compressed size in bytes, not against the
                    // rounded MB figure.
                    if (compressedSizeBytes > maxUploadBytes) {
                        throw IllegalArgumentException(
                            "Image trop volumineuse apres compression " +
                                "(${compressedSizeBytes / 1024}KB > ${maxUploadBytes / 1024}KB)"
                        )
                    }

                    // 1. Serialiser le DTO en JSON
                    val uploadDto = UplinkPayloadAssembler.toDiagnosticUploadDTO(d)
                    val jsonString = json.encodeToString(
                        DiagnosticUploadDTO.serializer(),
                        uploadDto
                    )

                    // 2. Envoyer JSON + fichier image en multipart
                    val dataRequestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())
                    val imageRequestBody = compressedFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    val filePart = MultipartBody.Part.createFormData(
                        "file", compressedFile.name, imageRequestBody
                    )

                    val response = api.uploadDiagnosticWithImage(
                        uploadDto.userId,
                        dataRequestBody,
                        filePart
                    )

                    Log.i(
                        TAG,
                        "transfer:complete diagnosticId=${response.diagnosticId} " +
                            "originalBytes=$originalSizeBytes compressedBytes=$compressedSizeBytes " +
                            "reductionPct=$reductionPct maxAllowedMb=$maxAllowedMb"
                    )
                } finally {
                    // compressImage can hand back the original file, so only a separate compressed
                    // copy is deleted; the source image must stay on disk for a later retry. This
                    // runs even when the upload throws.
                    if (compressedFile != originalFile) {
                        compressedFile.delete()
                    }
                }

                // 3. Marquer comme synce
                diagnosticRepository.updateSyncStatus(d.id, SyncStatus.SYNCED)
                // If marking SYNCED throws, the catch below counts the diagnostic as failed even
                // though the upload succeeded.
                synced++
            } catch (error: Exception) {
                val finalStatus = if (isPermanentSyncFailure(error)) {
                    SyncStatus.FAILED
                } else {
                    SyncStatus.PENDING
                }
                diagnosticRepository.updateSyncStatus(d.id, finalStatus)
                Log.e(TAG, "Echec sync diagnostic ${d.id} (${finalStatus.name}): ${error.message}", error)
                failed++
            }
        }
        return BatchResult(synced, failed)
    }
}
