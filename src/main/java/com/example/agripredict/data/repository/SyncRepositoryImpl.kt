package com.example.agripredict.data.repository

import android.content.Context
import android.util.Log
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.local.dao.ExpertDao
import com.example.agripredict.data.local.dao.MaladieDao
import com.example.agripredict.data.local.dao.TraitementDao
import com.example.agripredict.data.preferences.LanguagePreferences
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.downlink.CheckUpdatesResponseDTO
import com.example.agripredict.domain.repository.DiagnosticRepository
import com.example.agripredict.service.ModelManager
import com.example.agripredict.sync.SyncRepository
import com.example.agripredict.sync.SyncStatus
import com.example.agripredict.sync.UplinkPreparationService
import kotlinx.serialization.json.Json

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
        private const val BATCH_SIZE = 10
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        private const val EXPERT_REFRESH_INTERVAL_MS = 24L * 60 * 60 * 1000 // 24 heures

        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        private const val EMPTY_EXPERT_DIRECTORY_RETRY_INTERVAL_MS = 6L * 60 * 60 * 1000 // 6 heures
        private const val FALLBACK_LANGUAGE = "fr"

        // Constantes pour la compression d'images
        private const val MAX_IMAGE_DIMENSION = 1024
        private const val COMPRESSION_QUALITY = 85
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
        // Unknown server fields are skipped instead of failing decoding, and isLenient also
        // accepts non-strict JSON such as unquoted strings.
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
        // Any exception, from the pending query or from a batch, is logged and reported as false,
        // and the counts gathered so far are dropped.
        return try {
            val pendingDiagnostics = diagnosticRepository.getBySyncStatus(SyncStatus.PENDING)

            if (pendingDiagnostics.isEmpty()) {
                Log.d(TAG, "Aucun diagnostic non synchronisé")
                // An empty pending list counts as success, and syncBatch is never called.
                return true // Rien à synchroniser = succès
            }

            Log.i(TAG, "Début synchronisation de ${pendingDiagnostics.size} diagnostics par lots de $BATCH_SIZE")

            // Séparer les diagnostics en lots de 10
            val batches = pendingDiagnostics.chunked(BATCH_SIZE)
            // For example, 25 pending diagnostics are split into batches of 10, 10 and 5.
            var totalSuccess = 0
            var totalFailure = 0

            // Traiter chaque lot séquentiellement
            batches.forEachIndexed { index, batch ->
                Log.d(TAG, "Traitement du lot ${index + 1}/${batches.size} (${batch.size} diagnostics)")

                // A failing batch does not stop the loop; later batches are still sent, and the
                // failures are only counted.
                val batchResult = syncBatch(batch)

                totalSuccess += batchResult.successCount
                totalFailure += batchResult.failureCount

                Log.d(TAG, "Lot ${index + 1} terminé: ${batchResult.successCount} succès, ${batchResult.failureCount} échecs")
            }

            Log.i(TAG, "Synchronisation terminée: $totalSuccess succès, $totalFailure échecs")
            // True only when no diagnostic failed in any batch, so a single failure among 25
            // diagnostics still yields false.
            totalFailure == 0
        } catch (e: Exception) {
            Log.e(TAG, "Erreur critique syncPendingDiagnostics: ${e.message}", e)
            false
        }
    }

}
