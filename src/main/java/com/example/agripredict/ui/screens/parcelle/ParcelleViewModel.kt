/*
 * Exposes the current user's parcels as a StateFlow and writes changes through ParcelleDao. The
 * list follows SessionPreferences.userId: when the user changes, the query for the previous user
 * is dropped and a new one starts. save and delete run on viewModelScope, so the call returns
 * before the write finishes. The list refreshes when the DAO's flow emits again. parcelleViewModel
 * builds the instance from the application container.
 */
package com.example.agripredict.ui.screens.parcelle

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.data.local.dao.ParcelleDao
import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.data.preferences.SessionPreferences
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Parcels of the logged-in user (SessionPreferences.userId), and their add, edit and delete.
 */
class ParcelleViewModel(
    private val parcelleDao: ParcelleDao,
    private val sessionPreferences: SessionPreferences
) : ViewModel() {

    /**
     * flatMapLatest cancels the previous user's query each time a new userId arrives.
     * WhileSubscribed(5_000) keeps the query running for 5 s after the last collector leaves, so a
     * short gap such as a rotation does not restart it. emptyList is the value until the first
     * emission.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val parcelles: StateFlow<List<ParcelleEntity>> = sessionPreferences.userId
        .flatMapLatest { parcelleDao.observeByUser(it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * This must be called from a coroutine, and the nullable result must be handled.
     */
    suspend fun getParcelle(id: String): ParcelleEntity? = parcelleDao.getById(id)

    /** A null id adds a new parcel; otherwise the stored one is updated in place. */
    fun save(
        id: String?,
        nomParcelle: String,
        commune: String,
        village: String,
        ville: String,
        latitude: Double?,
        longitude: Double?,
        onSaved: () -> Unit
    ) {
        // The caller's thread returns at once. onSaved is the only sign that the write finished.
        viewModelScope.launch {
            // With no logged-in user, nothing is saved and onSaved is never called.
            val userId = sessionPreferences.getUserId() ?: return@launch
            // A new parcel gets a random UUID. Text fields are trimmed, so " Champ " is stored as
            // "Champ". The owner always comes from the session, not from the caller.
            val parcelle = ParcelleEntity(
                id = id ?: UUID.randomUUID().toString(),
                nomParcelle = nomParcelle.trim(),
                commune = commune.trim(),
                village = village.trim(),
                ville = ville.trim(),
                latitude = latitude,
                longitude = longitude,
                utilisateurId = userId
            )
            // update keeps the row (and the diagnoses pointing at it); a REPLACE insert would
            // delete it first and set their parcelleId to null.
            if (id == null) parcelleDao.insert(parcelle) else parcelleDao.update(parcelle)
            // This runs only after the insert or update returns. If the DAO throws, onSaved is
            // skipped. viewModelScope runs on the main thread, so the callback can navigate
            // directly.
            onSaved()
        }
    }

    fun delete(parcelle: ParcelleEntity) {
        // The card disappears once the observed query emits without this parcel.
        viewModelScope.launch { parcelleDao.delete(parcelle) }
    }
}

@Composable
fun parcelleViewModel(): ParcelleViewModel {
    // The cast assumes the application object is an AgriPredictApplication. Any other application
    // class throws here.
    val container = (LocalContext.current.applicationContext as AgriPredictApplication).container
    // viewModel returns the instance already stored for the current ViewModelStoreOwner. The
    // factory runs only the first time, so the same ViewModel survives recompositions and
    // configuration changes.
    return viewModel(factory = viewModelFactory {
        initializer { ParcelleViewModel(container.database.parcelleDao(), container.sessionPreferences) }
    })
}
