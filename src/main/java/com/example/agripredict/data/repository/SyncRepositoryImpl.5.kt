package com.example.agripredict.data.repository

import android.util.Log
import androidx.room.withTransaction
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.local.dao.ExpertDao
import com.example.agripredict.data.local.dao.MaladieDao
import com.example.agripredict.data.local.dao.TraitementDao
import com.example.agripredict.data.local.entity.ExpertEntity
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.downlink.CheckUpdatesResponseDTO
import com.example.agripredict.service.ModelManager
import com.example.agripredict.sync.SyncRepository

class SyncRepositoryImpl(
    private val api: AgriPredictApi,
    private val database: AgriPredictDatabase,
    private val sessionPreferences: SessionPreferences,
    private val maladieDao: MaladieDao,
    private val traitementDao: TraitementDao,
    private val expertDao: ExpertDao,
    private val modelManager: ModelManager,
    private val supportedKnowledgeLanguages: Set<String>
) : SyncRepository {

    private var lastUpdateCheckResponse: CheckUpdatesResponseDTO? = null

    override suspend fun downloadAndApplyUpdates(): Boolean {
        return try {
            val activeLanguage = getActiveKnowledgeLanguage()
            val syncStatus = database.syncStatusDao().get()

            // Languages whose local knowledge base has no diseases or no treatments.
            val missingLocalLanguages = supportedKnowledgeLanguages.filter { language ->
                val maladieCount = maladieDao.countByLanguage(language)
                val traitementCount = traitementDao.countByLanguage(language)
                maladieCount == 0 || traitementCount == 0
            }

            // Cloud experts are only synced when the device can sync to the cloud.
            val shouldSyncCloudExperts = syncStatus?.canSyncToCloud == true
            val expertCatalogLastSyncAt = if (shouldSyncCloudExperts) {
                sessionPreferences.getExpertCatalogLastSyncAt()
            } else {
                null
            }
            val localExpertCount = if (shouldSyncCloudExperts) {
                expertDao.count()
            } else {
                // Never read: shouldRefreshExperts is already false when cloud sync is off, and
                // this sentinel stops the empty-catalog rule from firing.
                Int.MAX_VALUE
            }
            val shouldRefreshExperts = shouldSyncCloudExperts && run {
                val now = System.currentTimeMillis()
                // 24 × 60 × 60 × 1000 = 86,400,000 ms.
                val expectedExpertCatalogIntervalMs = 24L * 60L * 60L * 1000L
                val expertsStaleByTime = expertCatalogLastSyncAt == null ||
                    (now - expertCatalogLastSyncAt >= expectedExpertCatalogIntervalMs)
                // An empty catalog is retried after 6 hours instead of 24. With the last sync 7
                // hours ago, zero experts triggers a refresh, but a non-empty catalog waits.
                val expertsEmpty = localExpertCount == 0 &&
                    (expertCatalogLastSyncAt == null || now - expertCatalogLastSyncAt >= 6L * 60L * 60L * 1000L)
                expertsStaleByTime || expertsEmpty
            }

            val knowledgeVersion = sessionPreferences.getKnowledgeBaseVersion(activeLanguage).orEmpty()
            val modelVersion = sessionPreferences.getModelVersion().orEmpty()

            // The check result is kept across calls and cleared only after a full pass. After an
            // early return, an HTTP error or an exception, the next call skips the check and
            // reuses it.
            if (lastUpdateCheckResponse == null) {
                val checkEtag = sessionPreferences.getUpdatesCheckEtag()
                val checkResponse = api.checkUpdates(
                    etag = checkEtag,
                    knowledgeBaseVersion = knowledgeVersion,
                    modelVersion = modelVersion,
                    language = activeLanguage,
                    appVersion = knowledgeVersion
                )

                // A 304 leaves the cached result null, so only missing languages or stale experts
                // can trigger a download.
                if (checkResponse.code() == 304) {
                    // Serveur indique qu'aucune nouvelle version n'est disponible.
                } else if (checkResponse.isSuccessful) {
                    checkResponse.headers()["ETag"]?.let { sessionPreferences.setUpdatesCheckEtag(it) }
                    lastUpdateCheckResponse = checkResponse.body()
                } else {
                    Log.e("SyncRepository", "Erreur checkForUpdates: HTTP ${checkResponse.code()}")
                    lastUpdateCheckResponse = null
                }
            }

            val checkResponse = lastUpdateCheckResponse
            // The linked set removes duplicates between server-reported and missing languages and
            // keeps their order.
            val languagesToDownload = linkedSetOf<String>().apply {
                if (checkResponse != null) {
                    addAll(resolveKnowledgeLanguagesToUpdate(checkResponse))
                }
                addAll(missingLocalLanguages)
            }

            if (
                languagesToDownload.isEmpty() &&
                !shouldRefreshExperts &&
                (checkResponse == null || !checkResponse.hasUpdate)
            ) {
                Log.d("SyncRepository", "Aucune mise a jour a telecharger")
                return true
            }

            // The ETag is dropped when local data or experts must be refilled, so the server
            // cannot answer 304 and withhold a bundle the device needs.
            val knowledgeEtag = if (missingLocalLanguages.isNotEmpty() || shouldRefreshExperts) {
                null
            } else {
                sessionPreferences.getUpdatesDownloadEtag()
            }

            val response = api.downloadUpdates(
                etag = knowledgeEtag,
                hardwareId = syncStatus?.takeIf { it.canSyncToCloud }?.cloudUuid?.takeIf { it.isNotBlank() },
                language = activeLanguage,
                appVersion = "fr"
            )

            if (response.code() == 304) {
                Log.d("SyncRepository", "Bundle deja a jour (ETag)")
                return true
            }

            if (!response.isSuccessful) {
                Log.e("SyncRepository", "Erreur downloadUpdates: HTTP ${response.code()}")
                return false
            }

            response.headers()["ETag"]?.let { sessionPreferences.setUpdatesDownloadEtag(it) }
            val body = response.body() ?: return false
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
                // The active language comes from the bundle above, so it gets no separate request.
                if (language == activeLanguage) continue
                
                val kbResponse = api.downloadKnowledgeBase(language = language, appVersion = "fr")
                if (applyKnowledgeBaseForLanguage(language, kbResponse)) {
                    syncedLanguages.add(language)
                }
            }

            if (syncedLanguages.isNotEmpty()) {
                Log.d(
                    "SyncRepository",
                    "KB langues synchronisees: ${syncedLanguages.sorted().joinToString(",")}"
                )
            }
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
                // Replacing inside one transaction means readers never see a partly replaced
                // catalog.
                database.withTransaction {
                    expertDao.replaceAll(entities)
                }
                didExpertRefresh = true
                Log.d("SyncRepository", "Experts remplaces: ${entities.size} experts synchronises")
            }

            // The timestamp moves only when the bundle carried experts, so a bundle without them
            // leaves the catalog stale for the next run.
            if (didExpertRefresh) {
                sessionPreferences.setExpertCatalogLastSyncAt(System.currentTimeMillis())
            }

            // Appliquer les paramètres de sync centralisés du serveur
            body.appConfig?.let { config ->
                sessionPreferences.setMaxImageSizeMb(config.maxImageSizeMb)
                sessionPreferences.setSyncIntervalMinutes(config.syncIntervalMinutes)
                Log.d("SyncRepository", "Configuration sync appliquee: maxImageSizeMb=${config.maxImageSizeMb}, syncIntervalMinutes=${config.syncIntervalMinutes}")
            }

            // Check for AI model updates
            body.modelUpdate?.let { modelInfo ->
                val currentModelVersion = modelManager.getCurrentModelVersion() ?: "1.0.0"
                if (modelInfo.version != currentModelVersion) {
                    Log.i("SyncRepository", "Nouveau modèle disponible : ${modelInfo.version} (actuel: $currentModelVersion)")
                    
                    val downloaded = modelManager.downloadAndInstallModel(
                        version = modelInfo.version,
                        downloadUrl = modelInfo.downloadUrl,
                        expectedChecksum = modelInfo.checksum
                    )
                    
                    // A failed model install is only logged and does not make the sync return
                    // false.
                    if (downloaded) {
                        Log.i("SyncRepository", "Modèle IA mis à jour avec succès : ${modelInfo.version}")
                    } else {
                        Log.e("SyncRepository", "Échec de la mise à jour du modèle IA")
                    }
                } else {
                    Log.d("SyncRepository", "Modèle IA déjà à jour : $currentModelVersion")
                }
            }

            lastUpdateCheckResponse = null
            true
        } catch (e: Exception) {
            // Any exception, including one thrown during a knowledge base download, makes the
            // whole sync report failure.
            Log.e("SyncRepository", "Erreur downloadAndApplyUpdates: ${e.message}")
            false
        }
    }

}
