/*
 * Moves data between the local Room database and the remote API in both directions. Uplink takes
 * PENDING diagnostics from the diagnostic repository in groups of ten. It downsizes and re-encodes
 * each image as a JPEG in the cache directory, sends it with its JSON metadata in one multipart
 * call, and then marks the diagnostic SYNCED, PENDING or FAILED depending on the error kind.
 * Downlink starts with checkForUpdates, which decides whether a download is needed and keeps the
 * server answer in lastUpdateCheckResponse. downloadAndApplyUpdates reuses that answer, or fetches
 * its own, then replaces the knowledge base per language, the expert directory, app config and the
 * model. ETags kept in session preferences let the server reply 304, and the push calls only reach
 * the API when the stored sync status has a cloud UUID and allows cloud sync.
 */
package com.example.agripredict.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.room.withTransaction
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.local.dao.ExpertDao
import com.example.agripredict.data.local.dao.MaladieDao
import com.example.agripredict.data.local.dao.TraitementDao
import com.example.agripredict.data.local.entity.ExpertEntity
import com.example.agripredict.data.local.entity.MaladieEntity
import com.example.agripredict.data.local.entity.TraitementEntity
import com.example.agripredict.data.preferences.LanguagePreferences
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.downlink.CheckUpdatesResponseDTO
import com.example.agripredict.data.remote.dto.downlink.KnowledgeBaseDTO
import com.example.agripredict.data.remote.dto.push.PushPreferenceResponseDTO
import com.example.agripredict.data.remote.dto.push.RegisterPushTokenRequest
import com.example.agripredict.data.remote.dto.push.UpdatePushPreferenceRequest
import com.example.agripredict.data.remote.dto.uplink.DiagnosticUploadDTO
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.domain.repository.DiagnosticRepository
import com.example.agripredict.service.ModelManager
import com.example.agripredict.sync.SyncRepository
import com.example.agripredict.sync.SyncStatus
import com.example.agripredict.sync.UplinkPayloadAssembler
import com.example.agripredict.sync.UplinkPreparationService
import com.example.agripredict.util.LocaleManager
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.io.use
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * The context supplies both the cache directory for compressed images and the current locale. The
 * database is used for its sync status DAO and to wrap multi-table replacements in a Room
 * transaction, while the separate DAOs do the row reads and writes.
 */
class SyncRepositoryImpl(
    private val api: AgriPredictApi,
    private val database: AgriPredictDatabase,
    private val diagnosticRepository: DiagnosticRepository,
    private val uplinkPreparationService: UplinkPreparationService,
    private val languagePreferences: LanguagePreferences,
    private val sessionPreferences: SessionPreferences,
    private val maladieDao: MaladieDao,
    private val traitementDao: TraitementDao,
    private val expertDao: ExpertDao,
    private val context: Context,
    private val modelManager: ModelManager
) : SyncRepository {

    companion object {
        private const val TAG = "SyncRepository"
        /**
         * Groups only organise the loop and its logs: inside a group each diagnostic is still
         * uploaded in its own call. For example, 23 pending diagnostics make groups of 10, 10 and
         * 3.
         */
        private const val BATCH_SIZE = 10
        /**
         * 24 hours, which is 86,400,000 ms: the normal age after which the expert directory is
         * downloaded again.
         */
        private const val EXPERT_REFRESH_INTERVAL_MS = 24L * 60 * 60 * 1000 // 24 heures

        /**
         * 6 hours, which is 21,600,000 ms. It only applies while the local expert table is empty,
         * so an empty directory is retried sooner than the daily refresh.
         */
        private const val EMPTY_EXPERT_DIRECTORY_RETRY_INTERVAL_MS = 6L * 60 * 60 * 1000 // 6 heures
        /**
         * Used when the device locale is not one of the supported knowledge languages.
         */
        private const val FALLBACK_LANGUAGE = "fr"

        // Constantes pour la compression d'images
        private const val MAX_IMAGE_DIMENSION = 1024
        /**
         * JPEG quality on the 0–100 scale passed to Bitmap.compress.
         */
        private const val COMPRESSION_QUALITY = 85
        /**
         * The prefix and suffix together mark files written by compressImage, so
         * cleanupTemporaryCompressedImages deletes only those files from the shared cache
         * directory.
         */
        private const val COMPRESSED_CACHE_PREFIX = "compressed_"
        private const val COMPRESSED_CACHE_SUFFIX = ".jpg"

        // Taille maximale d'image par défaut (en Mo)
        private const val DEFAULT_MAX_IMAGE_SIZE_MB = 5
    }

    // Dernière réponse reçue de /check-updates.
    private var lastUpdateCheckResponse: CheckUpdatesResponseDTO? = null

    // Langues supportées pour le contenu de connaissances.
    private val supportedKnowledgeLanguages = setOf("fr", "en", "ha", "dje")

    // Configuration JSON pour parsing robuste
    private val json = Json {
        // The only use of this instance is to encode DiagnosticUploadDTO into the JSON part of the
        // multipart upload.
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Synchronise les diagnostics en attente vers le serveur.
     * Traite par lots de 10.
     *
     * @return true si tous les lots ont été envoyés avec succès, false sinon
     */
    override suspend fun syncPendingDiagnostics(): Boolean {
        // Each per-diagnostic failure is caught inside syncBatch, so this catch only sees failures
        // from reading the pending list or anything else that escapes. In that case no status is
        // changed and the result is false.
        return try {
            val pendingDiagnostics = diagnosticRepository.getBySyncStatus(SyncStatus.PENDING)

            if (pendingDiagnostics.isEmpty()) {
                Log.d(TAG, "Aucun diagnostic non synchronisé")
                // An empty queue counts as success, so callers do not retry.
                return true // Rien à synchroniser = succès
            }

            Log.i(TAG, "Début synchronisation de ${pendingDiagnostics.size} diagnostics par lots de $BATCH_SIZE")

            // Séparer les diagnostics en lots de 10
            val batches = pendingDiagnostics.chunked(BATCH_SIZE)
            // Running totals across all groups; only totalFailure decides the result.
            var totalSuccess = 0
            var totalFailure = 0

            // Traiter chaque lot séquentiellement
            batches.forEachIndexed { index, batch ->
                Log.d(TAG, "Traitement du lot ${index + 1}/${batches.size} (${batch.size} diagnostics)")

                // Groups run one after another because each suspend call completes before the next
                // group starts. syncBatch reports counts instead of throwing for individual
                // diagnostics.
                val batchResult = syncBatch(batch)

                totalSuccess += batchResult.successCount
                totalFailure += batchResult.failureCount

                Log.d(TAG, "Lot ${index + 1} terminé: ${batchResult.successCount} succès, ${batchResult.failureCount} échecs")
            }

            Log.i(TAG, "Synchronisation terminée: $totalSuccess succès, $totalFailure échecs")
            // True only when not one diagnostic failed. A diagnostic left PENDING for a retry and
            // one marked FAILED both count as failures, so 12 successes and 1 failure give false.
            totalFailure == 0
        } catch (e: Exception) {
            Log.e(TAG, "Erreur critique syncPendingDiagnostics: ${e.message}", e)
            false
        }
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
        // The limit is read once per group, so a new maxImageSizeMb stored by downlink applies
        // from the next group on.
        val maxUploadBytes = sessionPreferences.getMaxImageUploadBytes(DEFAULT_MAX_IMAGE_SIZE_MB)
        // This value is only used in the log. Integer division rounds down and the floor is 1:
        // 5,242,880 bytes gives 5, and 524,288 bytes gives 0, which is raised to 1.
        val maxAllowedMb = (maxUploadBytes / (1024L * 1024L)).toInt().coerceAtLeast(1)
        var synced = 0
        var failed = 0

        for (d in batch) {
            // The first try only resolves the source file. Any failure here updates the status and
            // skips compression and upload for this diagnostic.
            val originalFile = try {
                if (d.imagePath.isBlank()) {
                    // IllegalArgumentException is classed as permanent, so a diagnostic with no
                    // image path becomes FAILED and leaves the queue.
                    throw IllegalArgumentException("Diagnostic sans image: ${d.id}")
                }
                val file = File(d.imagePath)
                if (!file.exists()) {
                    Log.w(TAG, "Fichier image introuvable localement: ${d.imagePath}")
                    // IOException is classed as transient, so a missing file keeps the diagnostic
                    // PENDING and it is tried again on a later run.
                    throw IOException("Image locale introuvable pour le moment: ${d.imagePath}. En attente.")
                }
                file
            } catch (error: Exception) {
                // FAILED removes the diagnostic from later getBySyncStatus(PENDING) reads, while
                // PENDING keeps it queued.
                val finalStatus = if (isPermanentSyncFailure(error)) SyncStatus.FAILED else SyncStatus.PENDING
                diagnosticRepository.updateSyncStatus(d.id, finalStatus)
                Log.e(TAG, "Echec sync diagnostic ${d.id} (${finalStatus.name}): ${error.message}", error)
                failed++
                continue
            }

            // The second try covers compression, the size check, the upload and the SYNCED update.
            // Any exception here is sorted the same way as in the first try.
            try {
                val originalSizeBytes = originalFile.length()
                // If the image cannot be decoded or written, compressImage returns the original
                // file itself, so the size check below then measures the original.
                val compressedFile = compressImage(originalFile)
                try {
                    val compressedSizeBytes = compressedFile.length()
                    // The guard avoids dividing by a zero-length original. For example, 2,000,000
                    // bytes shrunk to 400,000 gives (100 × 0.8).toInt() = 80.
                    val reductionPct = if (originalSizeBytes > 0L) {
                        (100 * (1 - compressedSizeBytes.toDouble() / originalSizeBytes.toDouble())).toInt()
                    } else {
                        0
                    }

                    // An image still over the limit throws IllegalArgumentException, which marks
                    // the diagnostic FAILED rather than retrying it.
                    if (compressedSizeBytes > maxUploadBytes) {
                        throw IllegalArgumentException(
                            "Image trop volumineuse apres compression " +
                                "(${compressedSizeBytes / 1024}KB > ${maxUploadBytes / 1024}KB)"
                        )
                    }

                    // 1. Serialiser le DTO en JSON
                    val uploadDto = UplinkPayloadAssembler.toDiagnosticUploadDTO(d)
                    // The DTO is built from the domain model and serialized to a string, so the
                    // metadata travels as one application/json form part.
                    val jsonString = json.encodeToString(
                        DiagnosticUploadDTO.serializer(),
                        uploadDto
                    )

                    // 2. Envoyer JSON + fichier image en multipart
                    val dataRequestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())
                    // The form field is named "file" and carries the cache file name, so the
                    // server receives the compressed JPEG and never the original path.
                    val imageRequestBody = compressedFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    val filePart = MultipartBody.Part.createFormData(
                        "file", compressedFile.name, imageRequestBody
                    )

                    // uploadDto.userId goes with the request. A non-2xx reply from a Retrofit
                    // suspend call throws HttpException, which the catch below sorts by status
                    // code.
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
                    // The cleanup runs whether the upload succeeded or threw. The comparison stops
                    // it from deleting the user's own image when compressImage fell back to the
                    // original file.
                    if (compressedFile != originalFile) {
                        compressedFile.delete()
                    }
                }

                // 3. Marquer comme synce
                diagnosticRepository.updateSyncStatus(d.id, SyncStatus.SYNCED)
                // SYNCED is written only after the upload call has returned without throwing.
                synced++
            } catch (error: Exception) {
                // HTTP 4xx or invalid input sets FAILED. Network errors and HTTP 5xx keep the
                // diagnostic PENDING for a later attempt.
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
        // synced + failed always equals batch.size, because each pass through the loop increments
        // exactly one of them.
        return BatchResult(synced, failed)
    }

    /**
     * Distingue:
     * - erreur permanente locale (payload invalide / HTTP 4xx) qui ne doit pas bloquer sans fin
     * - erreur transitoire (réseau, HTTP 5xx) qui doit rester en retry
     */
    private fun isPermanentSyncFailure(error: Exception): Boolean {
        // For example, HTTP 413 or 422 is permanent and gives FAILED, while HTTP 503, a missing
        // local file (IOException) or a dropped connection is transient and gives PENDING.
        return when (error) {
            is IllegalArgumentException -> true
            is HttpException -> error.code() in 400..499
            else -> false
        }
    }

    /**
     * Compresse une image pour la rendre éligible à l'upload.
     * Réduit la résolution et applique une compression JPEG.
     * @return Fichier compressé ou l'original si la compression n'est pas possible
     */
    private fun compressImage(file: File): File {
        // Every failure path returns the original file, so a caller always gets a file back;
        // compression errors never reach syncBatch.
        return try {
            // Décoder les métadonnées sans charger toute l'image
            val options = BitmapFactory.Options().apply {
                // In bounds-only mode decodeFile allocates no pixels and returns null, filling
                // only outWidth and outHeight.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(file.absolutePath, options)

            val srcWidth = options.outWidth
            val srcHeight = options.outHeight

            // A file that is not a decodable image leaves the dimensions non-positive, so it is
            // sent unchanged.
            if (srcWidth <= 0 || srcHeight <= 0) {
                Log.w(TAG, "Impossible de lire les dimensions de ${file.name}, fallback original")
                return file
            }

            // Calculer le ratio de réduction
            val (newWidth, newHeight) = calculateScaledDimensions(srcWidth, srcHeight)

            // Charger l'image avec sample size pour économiser la mémoire
            val decodeOptions = BitmapFactory.Options().apply {
                // The power-of-two sample size lets the decoder skip pixels early, so a large
                // photo is never fully loaded into memory.
                inSampleSize = calculateInSampleSize(srcWidth, srcHeight, newWidth, newHeight)
            }

            // A null bitmap at this point means decoding failed, so the original is returned.
            val originalBitmap = BitmapFactory.decodeFile(file.absolutePath, decodeOptions)
                ?: return file

            // Redimensionner si nécessaire
            val scaledBitmap = if (originalBitmap.width != newWidth || originalBitmap.height != newHeight) {
                Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true)
            } else {
                originalBitmap
            }

            // Sauvegarder compressé dans le cache
            val compressedFile = File(context.cacheDir, "$COMPRESSED_CACHE_PREFIX${file.nameWithoutExtension}_${System.currentTimeMillis()}$COMPRESSED_CACHE_SUFFIX")
            // use closes the stream even if compress throws, and the outer catch then falls back
            // to the original file.
            compressedFile.outputStream().use { outputStream ->
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, outputStream)
            }

            // Libérer la mémoire
            if (scaledBitmap !== originalBitmap) {
                // When no resize happened both names refer to the same bitmap. Recycling the
                // original only when it differs, plus recycling scaledBitmap below, frees each
                // bitmap exactly once.
                originalBitmap.recycle()
            }
            scaledBitmap.recycle()

            // These sizes are measured only for the log line below; syncBatch measures them again
            // for its own check.
            val originalSize = file.length()
            val compressedSize = compressedFile.length()
            val reductionPercent = if (originalSize > 0) {
                ((1 - compressedSize.toDouble() / originalSize) * 100).toInt()
            } else 0

            Log.i(TAG, "Image normalisée upload: ${file.name} (${srcWidth}x${srcHeight} -> ${newWidth}x${newHeight}, " +
                "${originalSize / 1024}KB -> ${compressedSize / 1024}KB, réduction ${reductionPercent}%)")

            // The caller owns this cache file and must delete it. syncBatch does so in its finally
            // block, and cleanupTemporaryCompressedImages removes any that are left behind.
            compressedFile
        } catch (e: Exception) {
            Log.e(TAG, "Erreur compression image ${file.name}, fallback original: ${e.message}")
            file
        }
    }

    /**
     * Calcule les dimensions cibles en conservant le ratio.
     */
    private fun calculateScaledDimensions(width: Int, height: Int): Pair<Int, Int> {
        // Images within 1024 pixels on both sides keep their size but are still re-encoded as
        // JPEG.
        if (width <= MAX_IMAGE_DIMENSION && height <= MAX_IMAGE_DIMENSION) {
            return Pair(width, height)
        }

        // The smaller ratio fits the longer side to 1024 while keeping the aspect ratio. 4000×3000
        // gives min(0.256, 0.341) = 0.256, so 1024×768, and 3000×4000 gives 768×1024. toInt
        // truncates fractions.
        val ratio = minOf(
            MAX_IMAGE_DIMENSION.toDouble() / width,
            MAX_IMAGE_DIMENSION.toDouble() / height
        )

        return Pair(
            (width * ratio).toInt(),
            (height * ratio).toInt()
        )
    }

    /**
     * Calcule le sample size optimal pour le décodage économique en mémoire.
     */
    private fun calculateInSampleSize(srcWidth: Int, srcHeight: Int, reqWidth: Int, reqHeight: Int): Int {
        // Returns the largest power of two for which the sampled image still covers the target on
        // both sides; 1 means full resolution.
        var inSampleSize = 1

        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            val halfHeight: Int = srcHeight / 2
            val halfWidth: Int = srcWidth / 2

            // Trace for 4000×3000 to 1024×768: the halves are 2000 and 1500. At 1, 2000 ≥ 1024 and
            // 1500 ≥ 768, so it doubles to 2. At 2, 1000 < 1024, so it stops and decodes
            // 2000×1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * The result is false when no payload can be built (a null return) or when the API call
     * throws. The error is only logged.
     */
    override suspend fun syncUserProfile(): Boolean {
        return try {
            val payload = uplinkPreparationService.buildCurrentUserPayload() ?: return false
            api.syncUser(payload.userId, payload)
            Log.d(TAG, "Profil utilisateur synced: ${payload.userId}")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erreur syncUserProfile: ${e.message}")
            false
        }
    }

    // ============ MISE A JOUR ============

    /**
     * Verifie s'il y a une mise a jour disponible
     */
    override suspend fun checkForUpdates(): Boolean {
        // Checks happen in this order, and each returns early: missing local knowledge, then a due
        // expert refresh, then the server's version check. The first two never contact the server.
        return try {
            val knowledgeLanguage = getActiveKnowledgeLanguage()

            // Both counts are always read before deciding whether the language cache is missing
            val missingLanguageCache = supportedKnowledgeLanguages.filter { language ->
                val maladieCount = maladieDao.countByLanguage(language)
                // A language counts as missing when either its diseases or its treatments are
                // empty. Any one missing language among all four forces a download, not only the
                // active one.
                val traitementCount = traitementDao.countByLanguage(language)
                maladieCount == 0 || traitementCount == 0
            }
            if (missingLanguageCache.isNotEmpty()) {
                Log.d(
                    TAG,
                    "Cache local manquant pour langues=${missingLanguageCache.sorted().joinToString(",")} : forcer downlink"
                )
                return true
            }

            // The expert check is skipped when there is no sync status row or cloud sync is off.
            val syncStatus = database.syncStatusDao().get()
            // The expert catalog check only applies when cloud sync is allowed
            if (syncStatus != null && syncStatus.canSyncToCloud) {
                val now = System.currentTimeMillis()
                val lastCatalogSync = sessionPreferences.getExpertCatalogLastSyncAt()
                val localCatalogCount = expertDao.count()
                // Example: 0 experts, last sync 7 hours ago gives emptyCatalogStale = true, though
                // the catalog is under a day old. With 5 experts and the same time, all three are
                // false.
                val catalogNeverSynced = (lastCatalogSync == null)
                val catalogOlderThanOneDay = (lastCatalogSync != null && now - lastCatalogSync >= EXPERT_REFRESH_INTERVAL_MS)
                val emptyCatalogStale = (localCatalogCount == 0 && (lastCatalogSync == null || now - lastCatalogSync >= EMPTY_EXPERT_DIRECTORY_RETRY_INTERVAL_MS))

                if (catalogNeverSynced || catalogOlderThanOneDay || emptyCatalogStale) {
                    Log.d(TAG, "Forcer downlink experts (count=$localCatalogCount, lastSync=$lastCatalogSync)")
                    return true
                }
            }

            // Both versions are read for the active language and sent as the baseline for the
            // server comparison.
            val knowledgeVersionCurrent = sessionPreferences.getKnowledgeBaseVersion(knowledgeLanguage).orEmpty()
            val currentVersion = sessionPreferences.getModelVersion().orEmpty()

            // A stored ETag makes the request conditional, so an unchanged server state can be
            // answered with 304 and no body.
            val etag = sessionPreferences.getUpdatesCheckEtag()
            val response = api.checkUpdates(
                etag,
                knowledgeVersionCurrent,
                currentVersion,
                knowledgeLanguage,
                knowledgeVersionCurrent
            )
            // A 304 clears the kept answer, so downloadAndApplyUpdates will run its own check
            // instead of reusing an old one.
            if (response.code() == 304) {
                Log.d(TAG, "Aucune mise a jour disponible (ETag)")
                lastUpdateCheckResponse = null
                return false
            }
            // Other error codes return false but leave any previously kept answer in place.
            if (!response.isSuccessful) {
                Log.e(TAG, "Erreur checkForUpdates: HTTP ${response.code()}")
                return false
            }

            // The new ETag is stored only after a successful response.
            response.headers()["ETag"]?.let { nextEtag ->
                sessionPreferences.setUpdatesCheckEtag(nextEtag)
            }

            // A missing body returns false without replacing the kept answer.
            val updatesResponse = response.body() ?: return false
            // Kept for downloadAndApplyUpdates, which then avoids a second check request.
            lastUpdateCheckResponse = updatesResponse
            val languagesToUpdate = resolveKnowledgeLanguagesToUpdate(updatesResponse)

            // A version mismatch in any supported language returns true even when the server's
            // hasUpdate is false.
            if (languagesToUpdate.isNotEmpty()) {
                Log.d(TAG, "Mise a jour KB requise pour: ${languagesToUpdate.sorted().joinToString(",")}")
                return true
            }

            Log.d(TAG, "Mise a jour disponible (${updatesResponse.languageCode}): ${updatesResponse.hasUpdate}")
            updatesResponse.hasUpdate
        } catch (e: Exception) {
            Log.e(TAG, "Erreur checkForUpdates: ${e.message}")
            false
        }
    }

    /**
     * Returns true when nothing needs downloading, when the server replies 304, or when the bundle
     * has been applied. A failed model install still returns true, while an HTTP error, a missing
     * body or any exception returns false.
     */
    override suspend fun downloadAndApplyUpdates(): Boolean {
        return try {
            val activeLanguage = getActiveKnowledgeLanguage()
            val syncStatus = database.syncStatusDao().get()

            // Languages whose local knowledge base has no diseases or no treatments.
            val missingLocalLanguages = supportedKnowledgeLanguages.filter { language ->
                val maladieCount = maladieDao.countByLanguage(language)
                // Same rule as in checkForUpdates: empty diseases or empty treatments for a
                // language mark it missing.
                val traitementCount = traitementDao.countByLanguage(language)
                maladieCount == 0 || traitementCount == 0
            }

            // Cloud experts are only synced when the device can sync to the cloud.
            val shouldSyncCloudExperts = syncStatus?.canSyncToCloud == true
            // When cloud sync is off these lookups are skipped, and shouldRefreshExperts is false
            // before its run block is evaluated.
            val expertCatalogLastSyncAt = if (shouldSyncCloudExperts) {
                sessionPreferences.getExpertCatalogLastSyncAt()
            } else {
                null
            }
            val localExpertCount = if (shouldSyncCloudExperts) {
                expertDao.count()
            } else {
                Int.MAX_VALUE
            }
            // The thresholds match checkForUpdates. A catalog with no recorded sync is always due,
            // one over 24 hours old is due, and an empty one is due again after 6 hours.
            val shouldRefreshExperts = shouldSyncCloudExperts && run {
                val now = System.currentTimeMillis()
                val expertsStaleByTime = expertCatalogLastSyncAt == null ||
                    (now - expertCatalogLastSyncAt >= EXPERT_REFRESH_INTERVAL_MS)
                val expertsEmpty = localExpertCount == 0 &&
                    (expertCatalogLastSyncAt == null || now - expertCatalogLastSyncAt >= EMPTY_EXPERT_DIRECTORY_RETRY_INTERVAL_MS)
                expertsStaleByTime || expertsEmpty
            }

            val knowledgeVersion = sessionPreferences.getKnowledgeBaseVersion(activeLanguage).orEmpty()
            val modelVersion = sessionPreferences.getModelVersion().orEmpty()

            // The answer kept by checkForUpdates is reused. Without one, this method checks on its
            // own; a 304 or an error leaves the answer null, and only local gaps and expert age
            // then decide.
            if (lastUpdateCheckResponse == null) {
                val checkEtag = sessionPreferences.getUpdatesCheckEtag()
                val checkResponse = api.checkUpdates(
                    etag = checkEtag,
                    knowledgeBaseVersion = knowledgeVersion,
                    modelVersion = modelVersion,
                    language = activeLanguage,
                    appVersion = knowledgeVersion
                )

                if (checkResponse.code() == 304) {
                    // Serveur indique qu'aucune nouvelle version n'est disponible.
                } else if (checkResponse.isSuccessful) {
                    checkResponse.headers()["ETag"]?.let { sessionPreferences.setUpdatesCheckEtag(it) }
                    lastUpdateCheckResponse = checkResponse.body()
                } else {
                    Log.e(TAG, "Erreur checkForUpdates: HTTP ${checkResponse.code()}")
                    lastUpdateCheckResponse = null
                }
            }

            val checkResponse = lastUpdateCheckResponse
            // The linked set drops duplicates and keeps insertion order, with languages the server
            // reports as changed first and locally missing ones after. For example, the server
            // changed ha and local en is empty: [ha, en].
            val languagesToDownload = linkedSetOf<String>().apply {
                if (checkResponse != null) {
                    addAll(resolveKnowledgeLanguagesToUpdate(checkResponse))
                }
                addAll(missingLocalLanguages)
            }

            // Returning true here means there was nothing to do, not that anything was downloaded.
            if (
                languagesToDownload.isEmpty() &&
                !shouldRefreshExperts &&
                (checkResponse == null || !checkResponse.hasUpdate)
            ) {
                Log.d(TAG, "Aucune mise a jour a telecharger")
                return true
            }

            // The download ETag is dropped when local data is missing or experts are due, so the
            // server cannot reply 304 and skip content the device needs.
            val knowledgeEtag = if (missingLocalLanguages.isNotEmpty() || shouldRefreshExperts) {
                null
            } else {
                sessionPreferences.getUpdatesDownloadEtag()
            }

            // hardwareId is sent only when cloud sync is allowed and the UUID is not blank;
            // otherwise null is passed.
            val response = api.downloadUpdates(
                etag = knowledgeEtag,
                hardwareId = syncStatus?.takeIf { it.canSyncToCloud }?.cloudUuid?.takeIf { it.isNotBlank() },
                language = activeLanguage,
                appVersion = "fr"
            )

            // A 304 changes no local data and leaves lastUpdateCheckResponse as it was.
            if (response.code() == 304) {
                Log.d(TAG, "Bundle deja a jour (ETag)")
                return true
            }

            if (!response.isSuccessful) {
                Log.e(TAG, "Erreur downloadUpdates: HTTP ${response.code()}")
                return false
            }

            // The ETag is stored before the body is applied, so a later failure while applying
            // still leaves the new ETag in place.
            response.headers()["ETag"]?.let { sessionPreferences.setUpdatesDownloadEtag(it) }
            val body = response.body() ?: return false
            // This flag ensures the catalog timestamp is only updated when an expert list was
            // actually stored.
            var didExpertRefresh = false
            val syncedLanguages = linkedSetOf<String>()

            // The bundle carries the knowledge base of the active language
            body.knowledgeBase?.let { kb ->
                if (languagesToDownload.contains(activeLanguage)) {
                    if (applyKnowledgeBaseForLanguage(activeLanguage, kb)) {
                        syncedLanguages.add(activeLanguage)
                    }
                }
            }

            // Download the other languages one by one
            for (language in languagesToDownload) {
                // The active language is served only by the bundle's knowledgeBase, so when that
                // field is null it is not fetched in this loop.
                if (language == activeLanguage) continue
                
                // Each language is a separate request and transaction. An exception here ends the
                // method with false, while languages already applied keep their rows and stored
                // versions.
                val kbResponse = api.downloadKnowledgeBase(language = language, appVersion = "fr")
                if (applyKnowledgeBaseForLanguage(language, kbResponse)) {
                    syncedLanguages.add(language)
                }
            }

            if (syncedLanguages.isNotEmpty()) {
                Log.d(
                    TAG,
                    "KB langues synchronisees: ${syncedLanguages.sorted().joinToString(",")}"
                )
            }
            // Any non-null list replaces the whole table, an empty list included. An empty list
            // leaves no experts, the timestamp is still stored, and the 6-hour retry for an empty
            // directory then applies.
            body.experts?.let { experts ->
                val entities = experts.map { dto ->
                    ExpertEntity(
                        id = dto.id,
                        nom = dto.nom,
                        specialite = dto.specialite,
                        telephone = dto.telephone,
                        commune = dto.commune
                    )
                }
                // The transaction ensures readers never see the table between deletion and
                // insertion.
                database.withTransaction {
                    expertDao.replaceAll(entities)
                }
                didExpertRefresh = true
                Log.d(TAG, "Experts remplaces: ${entities.size} experts synchronises")
            }

            if (didExpertRefresh) {
                // The timestamp feeds the staleness rules in both checkForUpdates and this method.
                sessionPreferences.setExpertCatalogLastSyncAt(System.currentTimeMillis())
            }

            // Appliquer les paramètres de sync centralisés du serveur
            body.appConfig?.let { config ->
                sessionPreferences.setMaxImageSizeMb(config.maxImageSizeMb)
                // Later uploads read the stored image limit through getMaxImageUploadBytes in
                // syncBatch.
                sessionPreferences.setSyncIntervalMinutes(config.syncIntervalMinutes)
                Log.d(TAG, "Configuration sync appliquee: maxImageSizeMb=${config.maxImageSizeMb}, syncIntervalMinutes=${config.syncIntervalMinutes}")
            }

            // Check for AI model updates
            body.modelUpdate?.let { modelInfo ->
                val currentModelVersion = modelManager.getCurrentModelVersion() ?: "1.0.0"
                // This is a plain string comparison, not an ordering, so any different version
                // triggers an install. A null current version is compared as "1.0.0".
                if (modelInfo.version != currentModelVersion) {
                    Log.i(TAG, "Nouveau modèle disponible : ${modelInfo.version} (actuel: $currentModelVersion)")
                    
                    // The install result is only logged and does not change this method's return
                    // value.
                    val downloaded = modelManager.downloadAndInstallModel(
                        version = modelInfo.version,
                        downloadUrl = modelInfo.downloadUrl,
                        expectedChecksum = modelInfo.checksum
                    )
                    
                    if (downloaded) {
                        Log.i(TAG, "Modèle IA mis à jour avec succès : ${modelInfo.version}")
                    } else {
                        Log.e(TAG, "Échec de la mise à jour du modèle IA")
                    }
                } else {
                    Log.d(TAG, "Modèle IA déjà à jour : $currentModelVersion")
                }
            }

            // Clearing the kept answer means the next run must check with the server again rather
            // than reuse this one.
            lastUpdateCheckResponse = null
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erreur downloadAndApplyUpdates: ${e.message}")
            false
        }
    }

    override suspend fun registerPushToken(payload: RegisterPushTokenRequest): Boolean {
        // Only talk to the cloud once the device is registered and allowed to sync
        val status = database.syncStatusDao().get() ?: return false
        val uuid = status.cloudUuid ?: return false
        // The API is never called when there is no sync status row, no cloud UUID, or cloud sync
        // is not allowed; each case returns false.
        if (!status.canSyncToCloud) return false
        return try {
            api.registerPushToken(uuid, payload)
            true
        } catch (e: Exception) {
            Log.w(TAG, "Erreur registerPushToken: ${e.message}")
            false
        }
    }

    /**
     * Uses the same checks as registerPushToken but returns null, so a caller cannot tell a local
     * refusal apart from a failed request.
     */
    override suspend fun getPushPreferences(): PushPreferenceResponseDTO? {
        val status = database.syncStatusDao().get() ?: return null
        val uuid = status.cloudUuid ?: return null
        if (!status.canSyncToCloud) return null
        return try {
            api.getPushPreferences(uuid)
        } catch (e: Exception) {
            Log.w(TAG, "Erreur getPushPreferences: ${e.message}")
            null
        }
    }

    /**
     * Same checks as registerPushToken. API errors are logged as warnings and give false.
     */
    override suspend fun updatePushPreferences(payload: UpdatePushPreferenceRequest): Boolean {
        val status = database.syncStatusDao().get() ?: return false
        val uuid = status.cloudUuid ?: return false
        if (!status.canSyncToCloud) return false
        return try {
            api.updatePushPreferences(uuid, payload)
            true
        } catch (e: Exception) {
            Log.w(TAG, "Erreur updatePushPreferences: ${e.message}")
            false
        }
    }

    override suspend fun cleanupTemporaryCompressedImages(maxAgeHours: Int): Int {
        // Keeps the age between 1 and 72 hours, so 0 becomes 1 and 100 becomes 72.
        val safeAge = maxAgeHours.coerceIn(1, 72)
        // For example, 24 hours gives a cutoff 86,400,000 ms before now. The 1000L factor makes
        // the product a Long.
        val cutoff = System.currentTimeMillis() - safeAge * 60 * 60 * 1000L
        // Only regular files that carry both the compressImage prefix and suffix and are older
        // than the cutoff match. A null listing (an unreadable directory) returns 0.
        val files = context.cacheDir.listFiles { file: File ->
            file.isFile &&
                file.name.startsWith(COMPRESSED_CACHE_PREFIX) &&
                file.name.endsWith(COMPRESSED_CACHE_SUFFIX) &&
                file.lastModified() < cutoff
        } ?: return 0

        var deleted = 0
        // A false return from delete is not counted, and exceptions are logged without stopping
        // the loop, so the result counts only files actually removed.
        files.forEach { file ->
            runCatching { file.delete() }
                .onSuccess { if (it) deleted++ }
                .onFailure { throwable ->
                    Log.w(TAG, "Impossible de supprimer le cache compresse ${file.name}: ${throwable.message}")
                }
        }

        if (deleted > 0) {
            Log.i(TAG, "Nettoyage cache compresse: $deleted fichiers supprimes (>${safeAge}h)")
        }

        return deleted
    }

    private suspend fun resolveKnowledgeLanguagesToUpdate(
        response: CheckUpdatesResponseDTO
    ): List<String> {
        // When the server sends no per-language map, its single languageCode and version pair
        // stands in for it.
        val serverVersions = if (response.languageVersions.isNotEmpty()) {
            response.languageVersions
        } else {
            mapOf(response.languageCode to response.knowledgeBaseVersion)
        }

        // Keep languages whose server version is set and differs from the stored one
        return supportedKnowledgeLanguages
            .filter { language ->
                val local = sessionPreferences.getKnowledgeBaseVersion(language).orEmpty()
                val remote = serverVersions[language].orEmpty()
                // Blank or absent server versions are skipped, and since filtering starts from the
                // supported set, unknown server languages are ignored. For example, local fr "3"
                // with server {fr: "4", en: ""} gives [fr].
                remote.isNotBlank() && local != remote
            }
            .distinct()
    }

    private suspend fun applyKnowledgeBaseForLanguage(
        language: String,
        knowledgeBase: KnowledgeBaseDTO
    ): Boolean {
        // A base missing either list is not applied, so existing rows stay. No version is stored,
        // so the next check still sees the language as out of date.
        if (knowledgeBase.maladies.isEmpty() || knowledgeBase.traitements.isEmpty()) {
            Log.w(TAG, "KB vide pour langue=$language - remplacement ignore")
            return false
        }

        val maladieEntities = knowledgeBase.maladies.map { dto ->
            MaladieEntity(
                id = dto.id,
                languageCode = language,
                nomCommun = dto.nomCommun,
                nomScientifique = dto.nomScientifique,
                description = dto.description
            )
        }
        val traitementEntities = knowledgeBase.traitements.map { dto ->
            TraitementEntity(
                id = dto.id,
                titre = dto.titre,
                description = dto.description,
                dosage = dto.dosage,
                maladieId = dto.maladieId,
                languageCode = language
            )
        }

        // Treatments, which point to diseases through maladieId, are deleted first and inserted
        // last. All four steps commit together or roll back together.
        database.withTransaction {
            traitementDao.deleteByLanguage(language)
            maladieDao.deleteByLanguage(language)
            maladieDao.insertAll(maladieEntities)
            traitementDao.insertAll(traitementEntities)
        }

        // The version is stored only after the transaction commits, so a failed replacement never
        // records it.
        sessionPreferences.setKnowledgeBaseVersion(language, knowledgeBase.version)
        Log.d(TAG, "KB remplacee ($language): ${maladieEntities.size} maladies")
        return true
    }

    private suspend fun getActiveKnowledgeLanguage(): String {
        // The lowercased value must equal one of the four codes exactly. "EN" becomes "en", and
        // any other value falls back to "fr".
        val locale = LocaleManager.getCurrentLocale(context).lowercase(Locale.ROOT)
        return if (supportedKnowledgeLanguages.contains(locale)) locale else FALLBACK_LANGUAGE
    }

    /**
     * Per-group tally that syncPendingDiagnostics adds into its totals.
     */
    private data class BatchResult(val successCount: Int, val failureCount: Int)
}
