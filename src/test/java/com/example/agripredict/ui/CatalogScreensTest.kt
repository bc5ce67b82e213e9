package com.example.agripredict.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.MainActivity
import com.example.agripredict.R
import com.example.agripredict.data.local.entity.MaladieEntity
import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.data.local.entity.TraitementEntity
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.util.LocaleManager
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The disease catalogue and the diagnosis history, driven through MainActivity's screens (a tall screen shows every card). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class CatalogScreensTest {
    private val app get() = ApplicationProvider.getApplicationContext<AgriPredictApplication>()
    private val container get() = app.container
    private val defaultLocale = Locale.getDefault()

    /**
     * Before the activity starts: a logged-in user, the test's app language, the stored data and a
     * WorkManager of its own, as the manifest's start-up provider would give.
     */
    private val setUp = object : TestWatcher() {
        override fun finished(description: Description) {
            WorkManagerImpl.setDelegate(null)
            Locale.setDefault(defaultLocale)
        }

        override fun starting(description: Description) = runBlocking {
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
            val language = LANGUAGES[description.methodName] ?: "fr"
            LocaleManager.setLocale(app, language)
            container.languagePreferences.setLanguage(language)
            val db = container.database
            for (id in listOf(USER, OTHER)) {
                db.userDao().insert(UserEntity(id = id, nomPrenom = id, username = id, telephone = null, pinHash = "h"))
            }
            container.sessionPreferences.saveSession(USER, "Awa")
            db.maladieDao().insertAll(
                listOf(
                    MaladieEntity(18, "fr", "Mildiou de la tomate", "Phytophthora infestans", "Taches brunes sur les feuilles"),
                    MaladieEntity(5, "fr", "Mosaïque du manioc", "Begomovirus", "Feuilles marbrées"),
                    MaladieEntity(7, "fr", "Rouille commune", "Puccinia sorghi", "Pustules orange")
                )
            )
            db.parcelleDao().insert(ParcelleEntity("p1", "Champ nord", "Niamey", "Koira", "Niamey", null, null, USER))
            diagnosis("d1", USER, "Tomato___Late_blight", 18, "p1")
            diagnosis("d2", USER, "Potato___Early_blight", 12, null)
            diagnosis("d3", OTHER, "Corn_(maize)___Common_rust_", 7, null)
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(setUp).around(compose)

    private suspend fun diagnosis(id: String, user: String, label: String, maladieId: Int, parcelleId: String?) =
        container.saveDiagnosticUseCase(
            DiagnosticResult(
                id = id, userId = user, date = 1_700_000_000_000L, parcelleId = parcelleId, label = label,
                confidence = 0.9f, modelVersion = "v1", imagePath = "/images/$id.jpg", maladieId = maladieId
            )
        )

    private fun str(id: Int) = app.getString(id)

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }

    private fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }

    private fun open(menu: Int) {
        waitFor(str(menu))
        compose.onNodeWithText(str(menu)).performClick()
    }

    private fun search(label: Int, query: String) {
        compose.onNodeWithText(str(label)).performTextClearance()
        compose.onNodeWithText(str(label)).performTextInput(query)
    }

    @Test
    fun catalogueFallsBackToFrenchAndCardExpandsToTreatments() {
        // "ha" has no disease stored: the French catalogue is shown.
        runBlocking {
            container.database.traitementDao().insertAll(
                listOf(
                    TraitementEntity(1, "Fongicide cuivré", "Pulvériser", "2 g/L", 18, "fr"),
                    TraitementEntity(2, "Arracher les plants", maladieId = 18, languageCode = "fr")
                )
            )
        }
        open(R.string.nav_diseases)
        waitFor("Mildiou de la tomate")
        assert(shown("Mosaïque du manioc") && shown("Rouille commune"))
        assert(!shown("Fongicide cuivré"))

        compose.onNodeWithText("Mildiou de la tomate").performClick()
        waitFor("Fongicide cuivré")
        assert(shown("Arracher les plants") && shown("2 g/L") && shown(str(R.string.diseases_treatments)))
    }

    @Test
    fun catalogueInAppLanguageNarrowsBySearchAndPlant() {
        runBlocking {
            container.database.maladieDao().insertAll(
                listOf(
                    MaladieEntity(18, "en", "Tomato late blight", "Phytophthora infestans", "Brown spots"),
                    MaladieEntity(5, "en", "Cassava mosaic", "Begomovirus", "Mottled leaves"),
                    MaladieEntity(7, "en", "Common rust", "Puccinia sorghi", "Orange pustules")
                )
            )
            container.database.traitementDao().insertAll(
                listOf(
                    TraitementEntity(1, "Copper fungicide", maladieId = 18, languageCode = "en"),
                    TraitementEntity(1, "Fongicide cuivré", maladieId = 18, languageCode = "fr"),
                    TraitementEntity(2, "Arracher les plants", maladieId = 18, languageCode = "fr")
                )
            )
        }
        open(R.string.nav_diseases)
        waitFor("Tomato late blight")
        assert(shown("Cassava mosaic") && shown("Common rust") && !shown("Mildiou de la tomate"))

        search(R.string.diseases_search, "mosaic")
        waitGone("Tomato late blight")
        assert(shown("Cassava mosaic") && !shown("Common rust"))
        search(R.string.diseases_search, "")
        waitFor("Common rust")

        compose.onNodeWithText("Maïs").performClick()
        waitGone("Tomato late blight")
        assert(shown("Common rust") && !shown("Cassava mosaic"))
        compose.onNodeWithText("Tomate").performClick()
        waitFor("Tomato late blight")
        assert(!shown("Common rust"))

        // Each treatment once, in the app language where it has one, else in French.
        compose.onNodeWithText("Tomato late blight").performClick()
        waitFor("Copper fungicide")
        assert(shown("Arracher les plants") && !shown("Fongicide cuivré"))
    }

    @Test
    fun historyListsTheUsersDiagnosesSearchesAndOpensDetail() {
        open(R.string.history_title)
        waitFor("Tomato___Late_blight")
        assert(shown("Potato___Early_blight") && !shown("Corn_(maize)___Common_rust_"))

        search(R.string.history_search, "potato")
        waitGone("Tomato___Late_blight")
        assert(shown("Potato___Early_blight"))
        search(R.string.history_search, "")
        waitFor("Tomato___Late_blight")

        compose.onNodeWithText("Tomato___Late_blight").performClick()
        waitFor(str(R.string.history_detail_title))
        waitFor("Champ nord")
        assert(shown("Mildiou de la tomate") && shown("En attente") && shown("/images/d1.jpg"))
    }

    @Test
    fun deleteNeedsConfirmation() {
        open(R.string.history_title)
        waitFor("Tomato___Late_blight")
        val deleteFirst = { compose.onAllNodesWithContentDescription(str(R.string.history_delete))[0].performClick() }

        deleteFirst()
        waitFor(str(R.string.history_delete_confirm))
        compose.onNodeWithText(str(R.string.cancel)).performClick()
        waitGone(str(R.string.history_delete_confirm))
        assert(shown("Tomato___Late_blight") && shown("Potato___Early_blight"))
        assertNotNull(runBlocking { container.diagnosticRepository.getDiagnosticById("d1") })

        deleteFirst()
        waitFor(str(R.string.history_delete_confirm))
        compose.onNode(hasText(str(R.string.history_delete)) and hasClickAction()).performClick()
        waitGone("Tomato___Late_blight")
        assert(shown("Potato___Early_blight"))
        assertNull(runBlocking { container.diagnosticRepository.getDiagnosticById("d1") })
    }

    private companion object {
        const val USER = "u1"
        const val OTHER = "u2"
        val LANGUAGES = mapOf(
            "catalogueFallsBackToFrenchAndCardExpandsToTreatments" to "ha",
            "catalogueInAppLanguageNarrowsBySearchAndPlant" to "en"
        )
    }
}
