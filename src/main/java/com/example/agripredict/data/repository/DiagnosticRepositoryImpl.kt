/*
 * Room-backed DiagnosticRepository. Saving writes the diagnostic row, then its optional prediction
 * and image rows, inside one transaction. Reads rebuild each DiagnosticResult by loading its
 * prediction and first image. Status updates stamp updatedAt with the current time. The cleanup
 * methods use that stamp to delete old SYNCED or FAILED rows in batches through deleteDiagnostic,
 * which also removes the photo files from disk.
 */
package com.example.agripredict.data.repository

import android.graphics.BitmapFactory
import androidx.room.withTransaction
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.local.entity.DiagnosticEntity
import com.example.agripredict.data.local.entity.ImageEntity
import com.example.agripredict.data.local.entity.PredictionEntity
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.domain.repository.DiagnosticRepository
import com.example.agripredict.sync.SyncStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.io.File
import java.util.UUID

/**
 * Stores a diagnosis as three rows: diagnostic_local, prediction_local and image_local. The
 * prediction and image rows are deleted with their diagnosis (ON DELETE CASCADE).
 */
class DiagnosticRepositoryImpl(
    private val database: AgriPredictDatabase
) : DiagnosticRepository {

    /**
     * All three DAOs come from the same database, so withTransaction in saveDiagnostic covers
     * calls made on any of them.
     */
    private val diagnosticDao = database.diagnosticDao()
    private val predictionDao = database.predictionDao()
    private val imageDao = database.imageDao()

    override suspend fun saveDiagnostic(result: DiagnosticResult) {
        // One clock reading fills both trailing timestamps of the new diagnostic row. For the
        // prediction key, a non-blank predictionId is kept, so saving the same result again reuses
        // it; a null or blank one gets a fresh UUID. For example, label "A" with predictionId ""
        // gets a new UUID, while label "" gives null whatever predictionId holds.
        val now = System.currentTimeMillis()
        // A blank label means no prediction, a blank path no image.
        val predictionId = if (result.label.isBlank()) null
            else result.predictionId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        val imageId = if (result.imagePath.isBlank()) null else UUID.randomUUID().toString()
        // The diagnostic row is inserted first because the prediction and image rows reference it.
        // The transaction makes all three inserts succeed or fail together.
        database.withTransaction {
            // The row starts as PENDING, so getBySyncStatus(PENDING) returns it until sync moves
            // it on.
            diagnosticDao.insert(
                DiagnosticEntity(
                    result.id, result.userId, result.date, SyncStatus.PENDING, null,
                    result.parcelleId, imageId, predictionId, now, now
                )
            )
            if (predictionId != null) {
                predictionDao.insert(
                    PredictionEntity(
                        predictionId, result.label, result.confidence, result.date,
                        result.modelVersion, result.id, result.maladieId
                    )
                )
            }
            if (imageId != null) {
                // resolutionOf reads the file at save time. A missing or unreadable file stores ""
                // as the resolution instead of failing the save.
                imageDao.insert(
                    ImageEntity(imageId, result.imagePath, resolutionOf(result.imagePath), result.date, result.id)
                )
            }
        }
    }

    /**
     * toResult runs two extra queries per row, one for the prediction and one for the image, so a
     * list of n diagnoses costs 2n more queries.
     */
    override suspend fun getBySyncStatus(status: SyncStatus): List<DiagnosticResult> =
        diagnosticDao.getBySyncStatus(status).map { it.toResult() }

    override suspend fun updateSyncStatus(id: String, status: SyncStatus) {
        // The current time goes into updatedAt, which restarts the age that cleanup measures.
        diagnosticDao.updateSyncStatus(id, status, System.currentTimeMillis())
    }

    override suspend fun cleanupOldSyncedDiagnostics(retentionDays: Int, batchSize: Int): Int =
        cleanup(SyncStatus.SYNCED, retentionDays, batchSize)

    override suspend fun cleanupOldFailedDiagnostics(retentionDays: Int, batchSize: Int): Int =
        cleanup(SyncStatus.FAILED, retentionDays, batchSize)

    /**
     * Room emits again whenever the observed table changes, and each emission runs toResult again
     * for every row.
     */
    override fun observeDiagnostics(userId: String): Flow<List<DiagnosticResult>> =
        diagnosticDao.observeByUserId(userId).map { list -> list.map { it.toResult() } }

    override suspend fun getDiagnosticById(id: String): DiagnosticResult? =
        diagnosticDao.getById(id)?.toResult()

    override suspend fun deleteDiagnostic(id: String) {
        // Paths are read before the delete because the cascade removes the image rows. Files go
        // only after the rows are gone, and a File.delete that returns false is ignored.
        val paths = imageDao.getByDiagnosticId(id).map { it.path }
        diagnosticDao.deleteById(id)
        paths.forEach { File(it).delete() }
    }

    /** Age counts from the last status change (updatedAt). */
    private suspend fun cleanup(status: SyncStatus, retentionDays: Int, batchSize: Int): Int {
        // DAY_MS is a Long, so the product is Long. For example, 30 days sets the cutoff
        // 2_592_000_000 ms before now.
        val before = System.currentTimeMillis() - retentionDays * DAY_MS
        var deleted = 0
        // Each pass deletes what it fetched, so the next query returns the following batch. The
        // loop stops on an empty result. For example, 250 matching rows with batchSize 100 give
        // passes of 100, 100, 50 and 0, and the method returns 250.
        do {
            val ids = diagnosticDao.getIdsByStatusBefore(status, before, batchSize)
            ids.forEach { deleteDiagnostic(it) }
            deleted += ids.size
        } while (ids.isNotEmpty())
        return deleted
    }

    /**
     * Only the first image row is used. A missing prediction or image maps to "", 0f and null,
     * which mirrors what saveDiagnostic skips for a blank label or path. maladieUuid is left at
     * its default.
     */
    private suspend fun DiagnosticEntity.toResult(): DiagnosticResult {
        val prediction = predictionDao.getByDiagnosticId(id)
        val image = imageDao.getByDiagnosticId(id).firstOrNull()
        return DiagnosticResult(
            id = id,
            userId = userId,
            date = date,
            parcelleId = parcelleId,
            label = prediction?.label.orEmpty(),
            confidence = prediction?.confidence ?: 0f,
            modelVersion = prediction?.modelVersion.orEmpty(),
            imagePath = image?.path.orEmpty(),
            predictionId = prediction?.id,
            maladieId = prediction?.maladieId
        )
    }

    /** "widthxheight" read from the file's header, or "" when it is not a readable image. */
    private fun resolutionOf(path: String): String {
        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
        // pixels. For example, a 4000 by 3000 photo yields "4000x3000". If the file cannot be
        // decoded, the dimensions stay non-positive and the result is "".
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return if (options.outWidth > 0 && options.outHeight > 0) "${options.outWidth}x${options.outHeight}" else ""
    }

    private companion object {
        /**
         * 86_400_000 ms; a Long, so that retentionDays * DAY_MS cannot overflow Int.
         */
        const val DAY_MS = 24L * 60 * 60 * 1000
    }
}
