package com.example.agripredict.data.repository

import android.util.Log
import androidx.room.withTransaction
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.local.dao.MaladieDao
import com.example.agripredict.data.local.dao.TraitementDao
import com.example.agripredict.data.local.entity.MaladieEntity
import com.example.agripredict.data.local.entity.TraitementEntity
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.dto.downlink.CheckUpdatesResponseDTO
import com.example.agripredict.data.remote.dto.downlink.KnowledgeBaseDTO
import com.example.agripredict.sync.SyncRepository
import com.example.agripredict.util.LocaleManager
import android.content.Context
import java.util.Locale

class SyncRepositoryImpl(
    private val database: AgriPredictDatabase,
    private val sessionPreferences: SessionPreferences,
    private val maladieDao: MaladieDao,
    private val traitementDao: TraitementDao,
    private val context: Context,
    private val supportedKnowledgeLanguages: Set<String>
) : SyncRepository {

    private suspend fun resolveKnowledgeLanguagesToUpdate(
        response: CheckUpdatesResponseDTO
    ): List<String> {
        // An empty per-language map falls back to the single languageCode/knowledgeBaseVersion
        // pair.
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
                // A blank server version never triggers an update. A missing local version counts
                // as "", so local "" and remote "3" updates.
                remote.isNotBlank() && local != remote
            }
            .distinct()
    }

    private suspend fun applyKnowledgeBaseForLanguage(
        language: String,
        knowledgeBase: KnowledgeBaseDTO
    ): Boolean {
        // Replacing with an empty list would wipe this language's rows. Skipping keeps the old
        // data and version.
        if (knowledgeBase.maladies.isEmpty() || knowledgeBase.traitements.isEmpty()) {
            Log.w("SyncRepository", "KB vide pour langue=$language - remplacement ignore")
            return false
        }

        val maladieEntities = knowledgeBase.maladies.map { dto ->
            MaladieEntity(
                id = dto.id,
                language = language,
                commonName = dto.nomCommun,
                scientificName = dto.nomScientifique,
                description = dto.description
            )
        }
        val traitementEntities = knowledgeBase.traitements.map { dto ->
            TraitementEntity(
                id = dto.id,
                title = dto.titre,
                description = dto.description,
                dosage = dto.dosage,
                maladieId = dto.maladieId,
                language = language
            )
        }

        // Treatments carry maladieId, so they are deleted before and inserted after the maladies.
        // The transaction makes the swap all-or-nothing.
        database.withTransaction {
            traitementDao.deleteByLanguage(language)
            maladieDao.deleteByLanguage(language)
            maladieDao.insertAll(maladieEntities)
            traitementDao.insertAll(traitementEntities)
        }

        // Runs only after the transaction commits. If it throws, the stored version stays old and
        // the language is picked again on the next check.
        sessionPreferences.setKnowledgeBaseVersion(language, knowledgeBase.version)
        Log.d("SyncRepository", "KB remplacee ($language): ${maladieEntities.size} maladies")
        return true
    }

    private suspend fun getActiveKnowledgeLanguage(): String {
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        val locale = LocaleManager.getCurrentLocale(context).lowercase(Locale.ROOT)
        return if (supportedKnowledgeLanguages.contains(locale)) locale else "fr"
    }

    private data class BatchResult(val successCount: Int, val failureCount: Int)

    companion object
}
