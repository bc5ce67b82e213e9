/*
 * Builds the app's object graph by hand in a single constructor pass. It creates one Room database
 * and the preference stores first, then the repositories and use cases over them, then the
 * Retrofit client, and last the sync objects that depend on all of these. Property initializers
 * run top to bottom, so each value can use only those declared above it. Every consumer receives
 * the same instances, so there is one database, one API client and one diagnostic repository per
 * container.
 */
package com.example.agripredict.di

import android.app.Application
import androidx.room.Room
import com.example.agripredict.BuildConfig
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.local.dao.AlerteDao
import com.example.agripredict.data.preferences.LanguagePreferences
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.remote.api.AgriPredictApi
import com.example.agripredict.data.repository.DiagnosticRepositoryImpl
import com.example.agripredict.data.repository.SyncRepositoryImpl
import com.example.agripredict.domain.repository.DiagnosticRepository
import com.example.agripredict.domain.usecase.OfflineRegisterUseCase
import com.example.agripredict.domain.usecase.ResetPinUseCase
import com.example.agripredict.domain.usecase.SaveDiagnosticUseCase
import com.example.agripredict.domain.usecase.UplinkSyncUseCase
import com.example.agripredict.domain.usecase.VerifyPhoneUseCase
import com.example.agripredict.domain.util.PinHasher
import com.example.agripredict.service.ModelManager
import com.example.agripredict.sync.NetworkChecker
import com.example.agripredict.sync.SyncManager
import com.example.agripredict.sync.SyncRepository
import com.example.agripredict.sync.SyncScheduler
import com.example.agripredict.sync.UplinkPreparationService
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Dépendances de l'application, créées une seule fois (AgriPredictApplication.onCreate).
 * apiBaseUrl is the cloud backend's address, BuildConfig.API_BASE_URL unless given.
 */
class AppContainer(application: Application, apiBaseUrl: String = BuildConfig.API_BASE_URL) {

    /**
     * build() does not open the file; Room opens agripredict.db on first access, off whichever
     * thread makes it.
     */
    val database: AgriPredictDatabase =
        Room.databaseBuilder(application, AgriPredictDatabase::class.java, "agripredict.db").build()

    val sessionPreferences = SessionPreferences(application)

    val languagePreferences = LanguagePreferences(application)

    val alerteDao: AlerteDao = database.alerteDao()

    val diagnosticRepository: DiagnosticRepository = DiagnosticRepositoryImpl(database)

    val saveDiagnosticUseCase = SaveDiagnosticUseCase(diagnosticRepository)

    val offlineRegisterUseCase = OfflineRegisterUseCase(database.userDao(), PinHasher)

    /**
     * ignoreUnknownKeys lets responses carry fields the DTOs lack without failing decoding.
     * Retrofit throws at build time unless apiBaseUrl ends in "/". The relative paths in
     * AgriPredictApi resolve against that base.
     */
    val api: AgriPredictApi = Retrofit.Builder()
        .baseUrl(apiBaseUrl)
        .addConverterFactory(
            Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType())
        )
        .build()
        .create(AgriPredictApi::class.java)

    val modelManager = ModelManager(application, api, sessionPreferences)

    /**
     * Shares the same diagnosticRepository that the save use case writes to, so pending diagnoses
     * saved there are what uplink preparation reads.
     */
    val uplinkPreparationService = UplinkPreparationService(
        diagnosticRepository, database.userDao(), database.parcelleDao(), sessionPreferences
    )

    /**
     * Receives the database both whole and as separate DAOs, along with the model manager and both
     * preference stores, so downlink updates land in the same store the UI reads.
     */
    val syncRepository: SyncRepository = SyncRepositoryImpl(
        api = api,
        database = database,
        diagnosticRepository = diagnosticRepository,
        uplinkPreparationService = uplinkPreparationService,
        languagePreferences = languagePreferences,
        sessionPreferences = sessionPreferences,
        maladieDao = database.maladieDao(),
        traitementDao = database.traitementDao(),
        expertDao = database.expertDao(),
        context = application,
        modelManager = modelManager
    )

    val networkChecker = NetworkChecker(application)

    /**
     * Built before syncScheduler, which is constructed from the container itself.
     */
    val syncManager = SyncManager(networkChecker, syncRepository)

    /**
     * Passing this while the constructor is still running means every property declared below this
     * line is still unset if SyncScheduler's constructor reads it.
     */
    val syncScheduler = SyncScheduler(this)

    /**
     * Receives the same api and DAOs as the other use cases, so what it writes is what they and
     * the sync code read.
     */
    val verifyPhoneUseCase = VerifyPhoneUseCase(
        api, database.userDao(), database.diagnosticDao(), database.parcelleDao(), database.syncStatusDao()
    )

    val resetPinUseCase = ResetPinUseCase(api, database.userDao(), PinHasher)

    val uplinkSyncUseCase = UplinkSyncUseCase(
        api, database.userDao(), database.diagnosticDao(), database.parcelleDao(),
        database.syncStatusDao(), database.predictionDao(), database.imageDao()
    )
}
