package com.example.agripredict.di

import android.app.Application
import androidx.room.Room
import com.example.agripredict.data.local.AgriPredictDatabase
import com.example.agripredict.data.local.dao.AlerteDao
import com.example.agripredict.data.preferences.LanguagePreferences
import com.example.agripredict.data.preferences.SessionPreferences
import com.example.agripredict.data.repository.DiagnosticRepositoryImpl
import com.example.agripredict.domain.repository.DiagnosticRepository
import com.example.agripredict.domain.usecase.OfflineRegisterUseCase
import com.example.agripredict.domain.usecase.SaveDiagnosticUseCase
import com.example.agripredict.domain.util.PinHasher

/**
 * Dépendances de l'application, créées une seule fois (AgriPredictApplication.onCreate).
 */
class AppContainer(application: Application) {

    val database: AgriPredictDatabase =
        Room.databaseBuilder(application, AgriPredictDatabase::class.java, "agripredict.db").build()

    val sessionPreferences = SessionPreferences(application)

    val languagePreferences = LanguagePreferences(application)

    val alerteDao: AlerteDao = database.alerteDao()

    val diagnosticRepository: DiagnosticRepository = DiagnosticRepositoryImpl(database)

    val saveDiagnosticUseCase = SaveDiagnosticUseCase(diagnosticRepository)

    val offlineRegisterUseCase = OfflineRegisterUseCase(database.userDao(), PinHasher)
}
