/*
 * Builds the disease list shown on the diseases screen from three inputs: the database rows for
 * the selected app language with a French fallback, the search text and the chosen plant. combine
 * reruns the filter whenever any input changes. flatMapLatest drops the previous database query
 * when the language switches. The result is shared while the screen collects and kept for 5
 * seconds after the last collector leaves, so a brief gap such as a configuration change does not
 * restart the query. Treatments are not observed; they are fetched on demand through a suspend
 * call.
 */
package com.example.agripredict.ui.screens.diseases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.agripredict.data.local.entity.TraitementEntity
import com.example.agripredict.di.AppContainer
import com.example.agripredict.domain.model.Maladie
import com.example.agripredict.sync.MaladieIdentityMapper
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

/**
 * Catalogue des maladies dans la langue de l'application (repli sur le français), filtré par la
 * recherche et par la plante choisie.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class DiseasesViewModel(private val container: AppContainer) : ViewModel() {

    private val maladieDao = container.database.maladieDao()
    private val traitementDao = container.database.traitementDao()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * null means no plant filter, so every disease passes that part of the test.
     */
    private val _selectedPlant = MutableStateFlow<String?>(null)
    val selectedPlant: StateFlow<String?> = _selectedPlant.asStateFlow()

    /**
     * Starts as an empty list until the first database emission arrives, so the screen briefly
     * sees no diseases before loading finishes.
     */
    val maladies: StateFlow<List<Maladie>> = combine(
        container.languagePreferences.selectedLanguage.flatMapLatest { language ->
            maladieDao.observeByLanguageWithFallback(language.lowercase(), FALLBACK_LANGUAGE)
        },
        _searchQuery,
        _selectedPlant
    ) { maladies, query, plant ->
        val text = query.trim()
        // A disease passes when the trimmed query is empty or occurs, ignoring case, in its common
        // or scientific name, and when no plant is chosen or plantOf(id) equals it. For example, "
        // tom " is trimmed to "tom". A disease whose id maps to no plant never passes a non-null
        // plant filter.
        maladies.map { Maladie(it.id, it.nomCommun, it.nomScientifique, it.description) }.filter { maladie ->
            (text.isEmpty() || maladie.nomCommun.contains(text, ignoreCase = true) ||
                maladie.nomScientifique.contains(text, ignoreCase = true)) &&
                (plant == null || plantOf(maladie.id) == plant)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Stores the raw text. Trimming happens only inside the filter, so the field keeps showing
     * what the user typed, spaces included.
     */
    fun onSearchQueryChanged(query: String) {
        _searchQuery.value = query
    }

    fun onPlantFilterChanged(plant: String?) {
        _selectedPlant.value = plant
    }

    /** Traitements d'une maladie dans la langue de l'application, un seul par id (la langue préférée d'abord). */
    suspend fun treatments(maladieId: Int): List<TraitementEntity> {
        // first() reads the language once instead of observing it, so a later language change does
        // not alter the list this call returns.
        val language = container.languagePreferences.selectedLanguage.first().lowercase()
        // distinctBy keeps the first row for each id, so which language survives depends on the
        // order in which the DAO returns the rows.
        return traitementDao.getByMaladieIdWithFallback(maladieId, language, FALLBACK_LANGUAGE)
            .distinctBy { it.id }
    }

    companion object {
        /**
         * Lower-case, like the selected language after lowercase(), so both are passed in the same
         * form.
         */
        private const val FALLBACK_LANGUAGE = "fr"

        /**
         * Display names offered as plant filters. Each must equal a value of PLANT_BY_CLASS
         * exactly, because the filter compares with ==.
         */
        val PLANTS = listOf("Manioc", "Tomate", "Maïs", "Pomme de terre", "Poivron")

        /**
         * plantOf looks up the id's label, keeps the text before "___", lower-cases it and maps it
         * here. "Tomato___X" gives "tomato" and then "Tomate". substringBefore returns the whole
         * label when "___" is absent, so an unknown id or an unlisted class gives null.
         */
        private val PLANT_BY_CLASS = mapOf(
            "cassava" to "Manioc",
            "tomato" to "Tomate",
            "corn_(maize)" to "Maïs",
            "potato" to "Pomme de terre",
            "pepper,_bell" to "Poivron"
        )

        /** La plante d'une maladie suit la classe de son id dans MaladieIdentityMapper. */
        fun plantOf(maladieId: Int): String? =
            MaladieIdentityMapper.legacyIdToLabel[maladieId]
                ?.substringBefore("___")?.lowercase()
                ?.let { PLANT_BY_CLASS[it] }
    }
}
