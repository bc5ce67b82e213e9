package com.example.agripredict.data.repository

import android.util.Log
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.local.dao.ExpertDao
import com.example.agripredict.data.local.dao.MaladieDao
import com.example.agripredict.data.local.dao.TraitementDao
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.remote.dto.downlink.CheckUpdatesResponseDTO
import com.example.agripredict.sync.SyncRepository

class SyncRepositoryImpl(
    private val api: AgriPredictApi,
    private val database: AgriPredictDatabase,
    private val sessionPreferences: SessionPreferences,
    private val maladieDao: MaladieDao,
    private val traitementDao: TraitementDao,
    private val expertDao: ExpertDao,
    private val supportedKnowledgeLanguages: Set<String>
) : SyncRepository {

    private var lastUpdateCheckResponse: CheckUpdatesResponseDTO? = null

    // ============ MISE A JOUR ============

    /**
     * Verifie s'il y a une mise a jour disponible
     */
    override suspend fun checkForUpdates(): Boolean {
        return try {
            val knowledgeLanguage = getActiveKnowledgeLanguage()

            // Both counts are always read before deciding whether the language cache is missing
            val missingLanguageCache = supportedKnowledgeLanguages.filter { language ->
                val maladieCount = maladieDao.countByLanguage(language)
                val traitementCount = traitementDao.countByLanguage(language)
                maladieCount == 0 || traitementCount == 0
            }
            // If any supported language lacks diseases or treatments locally, a downlink is forced
            // before any network call. An empty language set never triggers this.
            if (missingLanguageCache.isNotEmpty()) {
                Log.d(
                    "SyncRepository",
                    "Cache local manquant pour langues=${missingLanguageCache.sorted().joinToString(",")} : forcer downlink"
                )
                return true
            }

            val syncStatus = database.syncStatusDao().get()
            // The expert catalog check only applies when cloud sync is allowed
            if (syncStatus != null && syncStatus.canSyncToCloud) {
                val now = System.currentTimeMillis()
                val lastCatalogSync = sessionPreferences.getExpertCatalogLastSyncAt()
                val localCatalogCount = expertDao.count()
                val catalogNeverSynced = (lastCatalogSync == null)
                // 24 * 60 * 60_000L is 86,400,000 ms, which is one day.
                val catalogOlderThanOneDay = (lastCatalogSync != null && now - lastCatalogSync >= 24 * 60 * 60_000L)
                // An empty catalog is retried after 6 hours instead of 24. For example, an empty
                // catalog last synced 7 hours ago forces a downlink, while a non-empty one waits
                // the full day.
                val emptyCatalogStale = (localCatalogCount == 0 && (lastCatalogSync == null || now - lastCatalogSync >= 6 * 60 * 60_000L))

                if (catalogNeverSynced || catalogOlderThanOneDay || emptyCatalogStale) {
                    Log.d("SyncRepository", "Forcer downlink experts (count=$localCatalogCount, lastSync=$lastCatalogSync)")
                    return true
                }
            }

            val knowledgeVersionCurrent = sessionPreferences.getKnowledgeBaseVersion(knowledgeLanguage).orEmpty()
            val currentVersion = sessionPreferences.getModelVersion().orEmpty()

            val etag = sessionPreferences.getUpdatesCheckEtag()
            val response = api.checkUpdates(
                etag,
                knowledgeVersionCurrent,
                currentVersion,
                knowledgeLanguage,
                knowledgeVersionCurrent
            )
            // A 304 clears the stored response so an older body is not reused, and it leaves the
            // saved ETag unchanged.
            if (response.code() == 304) {
                Log.d("SyncRepository", "Aucune mise a jour disponible (ETag)")
                lastUpdateCheckResponse = null
                return false
            }
            if (!response.isSuccessful) {
                Log.e("SyncRepository", "Erreur checkForUpdates: HTTP ${response.code()}")
                return false
            }

            // The ETag is saved only after a successful non-304 reply. A reply without the header
            // keeps the previous one.
            response.headers()["ETag"]?.let { nextEtag ->
                sessionPreferences.setUpdatesCheckEtag(nextEtag)
            }

            // A missing body returns false but keeps the ETag already saved above.
            val updatesResponse = response.body() ?: return false
            lastUpdateCheckResponse = updatesResponse
            val languagesToUpdate = resolveKnowledgeLanguagesToUpdate(updatesResponse)

            if (languagesToUpdate.isNotEmpty()) {
                Log.d("SyncRepository", "Mise a jour KB requise pour: ${languagesToUpdate.sorted().joinToString(",")}")
                return true
            }

            Log.d("SyncRepository", "Mise a jour disponible (${updatesResponse.languageCode}): ${updatesResponse.hasUpdate}")
            // hasUpdate decides only when no language needs a knowledge base update.
            updatesResponse.hasUpdate
        } catch (e: Exception) {
            // Any failure, including network errors, is reported as no update.
            Log.e("SyncRepository", "Erreur checkForUpdates: ${e.message}")
            false
        }
    }
}
