package com.example.agripredict.data.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.sync.SyncRepository
import com.example.agripredict.sync.UplinkPreparationService
import java.io.File
import kotlin.io.use
import retrofit2.HttpException

class SyncRepositoryImpl(
    private val api: AgriPredictApi,
    private val syncStateController: SyncStateController,
    private val offlinePredictionHandler: OfflinePredictionHandler,
    private val context: Context,
    private val uplinkPreparationService: UplinkPreparationService,
    private val syncExecutionPolicy: SyncExecutionPolicy
) : SyncRepository {

    companion object {
        private const val TAG = "SyncRepository"
        private const val MAX_IMAGE_DIMENSION = 1024 // 1024x1024 max
        private const val JPEG_QUALITY = 85
    }

    /**
     * Distingue:
     * - erreur permanente locale (payload invalide / HTTP 4xx) qui ne doit pas bloquer sans fin
     * - erreur transitoire (réseau, HTTP 5xx) qui doit rester en retry
     */
    private fun isPermanentSyncFailure(error: Exception): Boolean {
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
        return try {
            // Décoder les métadonnées sans charger toute l'image
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(file.absolutePath, options)

            val srcWidth = options.outWidth
            val srcHeight = options.outHeight

            // A bounds-only decode that cannot read the file leaves non-positive dimensions, so
            // the original is returned.
            if (srcWidth <= 0 || srcHeight <= 0) {
                Log.w(TAG, "Impossible de lire les dimensions de ${file.name}, fallback original")
                return file
            }

            // Calculer le ratio de réduction
            val (newWidth, newHeight) = calculateScaledDimensions(srcWidth, srcHeight)

            // Charger l'image avec sample size pour économiser la mémoire
            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = calculateInSampleSize(srcWidth, srcHeight, newWidth, newHeight)
            }

            val originalBitmap = BitmapFactory.decodeFile(file.absolutePath, decodeOptions)
                ?: return file

            // Redimensionner si nécessaire
            val scaledBitmap = if (originalBitmap.width != newWidth || originalBitmap.height != newHeight) {
                Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true)
            } else {
                originalBitmap
            }

            // Sauvegarder compressé dans le cache
            val compressedFile = File(context.cacheDir, "compressed_${file.nameWithoutExtension}_${System.currentTimeMillis()}.jpg")
            compressedFile.outputStream().use { outputStream ->
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)
            }

            // Libérer la mémoire
            if (scaledBitmap !== originalBitmap) {
                originalBitmap.recycle()
            }
            scaledBitmap.recycle()

            val originalSize = file.length()
            val compressedSize = compressedFile.length()
            // Guards division by zero; the result is negative when the JPEG is larger.
            val reductionPercent = if (originalSize > 0) {
                ((1 - compressedSize.toDouble() / originalSize) * 100).toInt()
            } else 0

            Log.i(TAG, "Image normalisée upload: ${file.name} (${srcWidth}x${srcHeight} -> ${newWidth}x${newHeight}, " +
                "${originalSize / 1024}KB -> ${compressedSize / 1024}KB, réduction ${reductionPercent}%)")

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
        // Images within the limit keep their size but are still re-encoded as JPEG.
        if (width <= MAX_IMAGE_DIMENSION && height <= MAX_IMAGE_DIMENSION) {
            return Pair(width, height)
        }

        // The smaller ratio fits both sides within the limit. 4000x3000 gives min(0.256, 0.341) =
        // 0.256, so 1024x768; toInt truncates.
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
        var inSampleSize = 1

        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            val halfHeight: Int = srcHeight / 2
            val halfWidth: Int = srcWidth / 2

            // Doubles while both halved sides still reach the target, so the decoded bitmap is
            // never smaller than the target and scaling only shrinks. For 4000x3000 to 1024x768:
            // 2000≥1024 and 1500≥768 gives 2, then 1000<1024 stops, decoding 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    override suspend fun syncUserProfile(): Boolean {
        return try {
            // No payload means no API call and a false result.
            val payload = uplinkPreparationService.buildCurrentUserPayload() ?: return false
            api.syncUser(payload.id, payload)
            Log.d(TAG, "Profil utilisateur synced: ${payload.id}")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Erreur syncUserProfile: ${e.message}")
            false
        }
    }

}
