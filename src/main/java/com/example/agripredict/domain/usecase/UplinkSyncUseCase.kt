package com.example.agripredict.domain.usecase

import android.util.Log
import com.example.agripredict.data.local.dao.DiagnosticDao
import com.example.agripredict.data.local.dao.ImageDao
import com.example.agripredict.data.local.dao.ParcelleDao
import com.example.agripredict.data.local.dao.PredictionDao
import com.example.agripredict.data.local.dao.SyncStatusDao
import com.example.agripredict.data.local.dao.UserDao
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.uplink.DiagnosticUploadDTO
import com.example.agripredict.data.remote.dto.uplink.PredictionUploadDTO
import com.example.agripredict.data.remote.dto.uplink.UserSyncDTO
import com.example.agripredict.sync.MaladieIdentityMapper

/**
 * UseCase de synchronisation locale → cloud (uplink)
 *
 * Synchronise uniquement si le compte est vérifié.
 *
 * Stratégie de sync :
 * - Vérifie d'abord que l'utilisateur est sync (syncStatus.canSyncToCloud)
 * - Upload le profil utilisateur
 * - Compte les parcelles de l'utilisateur
 * - Upload les diagnostics non synchronisés avec leurs prédictions
 *
 * @property api Service API Retrofit
 * @property userDao DAO utilisateurs
 * @property diagnosticDao DAO diagnostics
 * @property parcelleDao DAO parcelles
 * @property syncStatusDao DAO statut de synchronisation
 * @property predictionDao DAO prédictions
 * @property imageDao DAO images
 */
class UplinkSyncUseCase(
    private val api: AgriPredictApi,
    private val userDao: UserDao,
    private val diagnosticDao: DiagnosticDao,
    private val parcelleDao: ParcelleDao,
    private val syncStatusDao: SyncStatusDao,
    private val predictionDao: PredictionDao,
    private val imageDao: ImageDao,
) {
    companion object {
        private const val TAG = "UplinkSyncUseCase"
    }

    sealed class Result {
        data class Success(val diagnosticsUploaded: Int, val parcellesUploaded: Int) : Result()
        data class Error(val message: String) : Result()
        data class NotVerified(val message: String = "Compte non vérifié") : Result()
    }

    /**
     * Synchronise uniquement si le compte est vérifié
     * Upload : profil, diagnostics non synchronisés
     */
    suspend fun execute(): Result {
        // Any error outside the per-diagnostic loop, including in the DAOs, becomes Result.Error.
        return try {
            // 1. Vérifier l'éligibilité à la synchronisation
            val status = syncStatusDao.get()
                ?: return Result.NotVerified()

            // With no status or without permission, nothing is sent, not even the profile.
            if (!status.canSyncToCloud) {
                return Result.NotVerified()
            }

            // The cloud UUID takes priority and the device UUID is the fallback. getPendingCount
            // applies the same rule, so both must pick the same user.
            val currentUserId = status.cloudUuid ?: status.deviceUuid
            val user = userDao.getById(currentUserId)
                ?: return Result.Error("Utilisateur introuvable")

            // 2. Synchroniser le profil utilisateur
            val userDto = UserSyncDTO(
                userId = currentUserId,
                nomPrenom = user.nomPrenom,
                telephone = user.telephone ?: "",
                parcelles = emptyList()
            )

            // A failed profile upload is only logged, and the diagnostics are still sent.
            try {
                api.syncUser(currentUserId, userDto)
                Log.i(TAG, "✅ Profil utilisateur synchronisé")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erreur sync profil: ${e.message}")
                // Continuer même si le profil échoue
            }

            // 3. Compter les parcelles de l'utilisateur
            val parcelles = parcelleDao.getByUserId(currentUserId)
            // This only counts local parcelles and sends none, so the reported number is not an
            // upload count.
            val parcellesUploaded = parcelles.size

            // 4. Upload des diagnostics non synchronisés
            val pendingDiagnostics = diagnosticDao.getPendingSync(currentUserId)
            var diagnosticsUploaded = 0

            for (diagnostic in pendingDiagnostics) {
                // Each diagnostic has its own try, so one failure is logged and the loop moves on.
                // The failed diagnostic stays pending for the next run.
                try {
                    // Un diagnostic sans parcelle n'est pas envoyé
                    val parcelleId = diagnostic.parcelleId?.takeIf { it.isNotBlank() }
                    if (parcelleId == null) {
                        Log.e(TAG, "❌ Diagnostic ${diagnostic.id} ignoré: parcelleId obligatoire")
                        continue
                    }

                    // Récupérer la prédiction associée
                    val prediction = predictionDao.getByDiagnosticId(diagnostic.id)

                    // Récupérer l'image
                    val images = imageDao.getByDiagnosticId(diagnostic.id)
                    val mainImage = images.firstOrNull()

                    val uploadDto = DiagnosticUploadDTO(
                        id = diagnostic.id,
                        userId = currentUserId,
                        date = diagnostic.date,
                        parcelleId = parcelleId,
                        // Aucune image n'est envoyée avec le diagnostic
                        prediction = prediction?.let {
                            PredictionUploadDTO(
                                id = it.id,
                                label = it.label,
                                confidence = it.confidence,
                                modelVersion = it.modelVersion,
                                maladieUuid = it.maladieId?.let { legacyId ->
                                    MaladieIdentityMapper.maladieUuidFromLegacyId(legacyId)
                                },
                                maladieId = it.maladieId,
                            )
                        }
                    )

                    val response = api.uploadDiagnostic(currentUserId, uploadDto)

                    // When success is false, the diagnostic is not marked, not counted and not
                    // logged, so it will be retried next time.
                    if (response.success) {
                        // Marquer comme synchronisé
                        diagnosticDao.markAsSynced(
                            diagnostic.id,
                            response.diagnosticId
                        )
                        // This counts only diagnostics confirmed by the server.
                        diagnosticsUploaded++
                        Log.i(TAG, "✅ Diagnostic ${diagnostic.id} synchronisé")

                        if (mainImage != null && mainImage.path.isNotBlank()) {
                        }
                    }

                } catch (e: Exception) {
                    Log.e(TAG, "❌ Erreur upload diagnostic ${diagnostic.id}: ${e.message}")
                    // Continuer avec le diagnostic suivant
                }
            }

            // 5. Mettre à jour le statut de synchronisation
            syncStatusDao.updateLastSync(System.currentTimeMillis())
            // The last sync time is updated even if every upload failed. The pending count is read
            // back from the database, for example 5 pending, 3 uploaded, 1 skipped and 1 failed
            // gives 2.
            val newPendingCount = diagnosticDao.getPendingCount(currentUserId)
            syncStatusDao.updatePendingUploads(newPendingCount)

            Log.i(TAG, "✅ Sync terminée: $diagnosticsUploaded diagnostics, $parcellesUploaded parcelles")
            Result.Success(diagnosticsUploaded, parcellesUploaded)

        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur sync: ${e.message}", e)
            Result.Error("Erreur de synchronisation: ${e.message}")
        }
    }

    /**
     * Nombre de diagnostics en attente d'upload pour l'utilisateur courant
     */
    suspend fun getPendingCount(): Int {
        // Without a sync status there is no user, so the count is 0.
        val status = syncStatusDao.get() ?: return 0
        val userId = status.cloudUuid ?: status.deviceUuid
        return diagnosticDao.getPendingCount(userId)
    }
}
