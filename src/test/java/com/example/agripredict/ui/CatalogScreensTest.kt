/*
 * Checks the disease catalogue and the diagnosis history through MainActivity's navigation.
 * beforeStart picks the app language for each test method from LANGUAGES, then seeds two users
 * (with a session for the first), three French diseases, one parcel, and three diagnoses saved
 * through the app's use case. The activity starts on that data. Tests add their own
 * language-specific diseases or treatments before opening a screen, then check what is shown by
 * its text. afterTest puts back the JVM default locale captured when the class was built.
 */
package com.example.agripredict.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The disease catalogue and the diagnosis history, driven through MainActivity's screens (a tall screen shows every card). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class CatalogScreensTest : ScreenTest() {
    /**
     * Read when the test instance is created, before beforeStart switches the language.
     */
    private val defaultLocale = Locale.getDefault()

    /** Before the activity starts: a logged-in user, the test's app language and the stored data. */
    override fun beforeStart(description: Description) = runBlocking<Unit> {
        // Test methods not listed in LANGUAGES run in French.
        val language = LANGUAGES[description.methodName] ?: "fr"
        LocaleManager.setLocale(app, language)
        container.languagePreferences.setLanguage(language)
        val db = container.database
        // OTHER exists only to own a diagnosis that USER's history must not show.
        for (id in listOf(USER, OTHER)) {
            db.userDao().insert(UserEntity(id = id, nomPrenom = id, username = id, telephone = null, pinHash = "h"))
        }
        container.sessionPreferences.saveSession(USER, "Awa")
        // Disease ids 18 and 7 match the maladieId of d1 and d3; d2 uses 12, which has no stored
        // disease.
        db.maladieDao().insertAll(
            listOf(
                MaladieEntity(18, "fr", "Mildiou de la tomate", "Phytophthora infestans", "Taches brunes sur les feuilles"),
                MaladieEntity(5, "fr", "Mosaïque du manioc", "Begomovirus", "Feuilles marbrées"),
                MaladieEntity(7, "fr", "Rouille commune", "Puccinia sorghi", "Pustules orange")
            )
        )
        // Only d1 is tied to this parcel, whose name the detail screen then shows.
        db.parcelleDao().insert(ParcelleEntity("p1", "Champ nord", "Niamey", "Koira", "Niamey", null, null, USER))
        diagnosis("d1", USER, "Tomato___Late_blight", 18, "p1")
        diagnosis("d2", USER, "Potato___Early_blight", 12, null)
        diagnosis("d3", OTHER, "Corn_(maize)___Common_rust_", 7, null)
    }

    override fun afterTest() = Locale.setDefault(defaultLocale)

    /**
     * Saves through the use case rather than a DAO, so the history reads diagnoses as the app
     * would store them. All of them share one fixed date and a confidence of 0.9.
     */
    private suspend fun diagnosis(id: String, user: String, label: String, maladieId: Int, parcelleId: String?) =
        container.saveDiagnosticUseCase(
            DiagnosticResult(
                id = id, userId = user, date = 1_700_000_000_000L, parcelleId = parcelleId, label = label,
                confidence = 0.9f, modelVersion = "v1", imagePath = "/images/$id.jpg", maladieId = maladieId
            )
        )

    /**
     * The entry is awaited before the click because click needs exactly one matching node.
     */
    private fun open(menu: Int) {
        waitFor(str(menu))
        click(str(menu))
    }

    @Test
    fun catalogueFallsBackToFrenchAndCardExpandsToTreatments() {
        // "ha" has no disease stored: the French catalogue is shown.
        runBlocking {
            // Treatment 2 sets only its name and keys, leaving its other fields at their defaults.
            container.database.traitementDao().insertAll(
                listOf(
                    TraitementEntity(1, "Fongicide cuivré", "Pulvériser", "2 g/L", 18, "fr"),
                    TraitementEntity(2, "Arracher les plants", maladieId = 18, languageCode = "fr")
                )
            )
        }
        open(R.string.nav_diseases)
        waitFor("Mildiou de la tomate")
        assertTrue(shown("Mosaïque du manioc") && shown("Rouille commune"))
        // Treatments stay hidden until the card is tapped.
        assertTrue(!shown("Fongicide cuivré"))

        click("Mildiou de la tomate")
        waitFor("Fongicide cuivré")
        assertTrue(shown("Arracher les plants") && shown("2 g/L") && shown(str(R.string.diseases_treatments)))
    }

    @Test
    fun catalogueInAppLanguageNarrowsBySearchAndPlant() {
        runBlocking {
            // These rows are added on top of the French ones, so each disease exists in both
            // languages and only the English name may be shown.
            container.database.maladieDao().insertAll(
                listOf(
                    MaladieEntity(18, "en", "Tomato late blight", "Phytophthora infestans", "Brown spots"),
                    MaladieEntity(5, "en", "Cassava mosaic", "Begomovirus", "Mottled leaves"),
                    MaladieEntity(7, "en", "Common rust", "Puccinia sorghi", "Orange pustules")
                )
            )
            // Treatment 1 exists in English and in French, while treatment 2 exists only in
            // French. The expected list is therefore Copper fungicide and Arracher les plants.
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
        assertTrue(shown("Cassava mosaic") && shown("Common rust") && !shown("Mildiou de la tomate"))

        // Searching "mosaic" leaves only Cassava mosaic, and an empty search restores the full
        // list.
        type(R.string.diseases_search, "mosaic")
        waitGone("Tomato late blight")
        assertTrue(shown("Cassava mosaic") && !shown("Common rust"))
        type(R.string.diseases_search, "")
        waitFor("Common rust")

        // The plant chips narrow the list by crop: "Maïs" keeps Common rust alone and "Tomate"
        // keeps Tomato late blight.
        click("Maïs")
        waitGone("Tomato late blight")
        assertTrue(shown("Common rust") && !shown("Cassava mosaic"))
        click("Tomate")
        waitFor("Tomato late blight")
        assertTrue(!shown("Common rust"))

        // Each treatment once, in the app language where it has one, else in French.
        click("Tomato late blight")
        waitFor("Copper fungicide")
        assertTrue(shown("Arracher les plants") && !shown("Fongicide cuivré"))
    }

    @Test
    fun historyListsTheUsersDiagnosesSearchesAndOpensDetail() {
        open(R.string.history_title)
        // Only d1 and d2 of USER appear, listed by their raw labels; d3 belongs to OTHER.
        waitFor("Tomato___Late_blight")
        assertTrue(shown("Potato___Early_blight") && !shown("Corn_(maize)___Common_rust_"))

        // The lower-case "potato" still matches "Potato___Early_blight", so the search ignores
        // case.
        type(R.string.history_search, "potato")
        waitGone("Tomato___Late_blight")
        assertTrue(shown("Potato___Early_blight"))
        type(R.string.history_search, "")
        waitFor("Tomato___Late_blight")

        // The detail joins the diagnosis with its parcel's name and with disease 18's French name,
        // and it shows the image path built from the id.
        click("Tomato___Late_blight")
        waitFor(str(R.string.history_detail_title))
        waitFor("Champ nord")
        assertTrue(shown("Mildiou de la tomate") && shown("En attente") && shown("/images/d1.jpg"))
    }

    @Test
    fun deleteNeedsConfirmation() {
        open(R.string.history_title)
        waitFor("Tomato___Late_blight")
        // The first delete icon belongs to d1, and the final assertion checks that d1 is the one
        // removed.
        val deleteFirst = { compose.onAllNodesWithContentDescription(str(R.string.history_delete))[0].performClick() }

        deleteFirst()
        waitFor(str(R.string.history_delete_confirm))
        // Cancel closes the dialog and leaves both the list and the stored d1 untouched.
        click(str(R.string.cancel))
        waitGone(str(R.string.history_delete_confirm))
        assertTrue(shown("Tomato___Late_blight") && shown("Potato___Early_blight"))
        assertNotNull(runBlocking { container.diagnosticRepository.getDiagnosticById("d1") })

        deleteFirst()
        waitFor(str(R.string.history_delete_confirm))
        // Requiring a click action as well as the delete text picks out the dialog's confirm
        // button.
        compose.onNode(hasText(str(R.string.history_delete)) and hasClickAction()).performClick()
        waitGone("Tomato___Late_blight")
        assertTrue(shown("Potato___Early_blight"))
        assertNull(runBlocking { container.diagnosticRepository.getDiagnosticById("d1") })
    }

    /**
     * USER owns the session, and LANGUAGES is keyed by test method name.
     */
    private companion object {
        const val USER = "u1"
        const val OTHER = "u2"
        val LANGUAGES = mapOf(
            "catalogueFallsBackToFrenchAndCardExpandsToTreatments" to "ha",
            "catalogueInAppLanguageNarrowsBySearchAndPlant" to "en"
        )
    }
}
