package com.example.agripredict.ui

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.MainActivity
import com.example.agripredict.R
import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.domain.usecase.OfflineRegisterUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The parcel jobs, driven through MainActivity's screens by a logged-in user. */
@RunWith(RobolectricTestRunner::class)
class ParcelleScreensTest {
    private val app get() = ApplicationProvider.getApplicationContext<AgriPredictApplication>()
    private val container get() = app.container
    private lateinit var userId: String

    private val loggedIn = object : ExternalResource() {
        override fun before() = runBlocking {
            // A WorkManager of its own, as the manifest's start-up provider would give.
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
            val result = container.offlineRegisterUseCase.execute("awa", "Awa Issa", "1234")
            userId = (result as OfflineRegisterUseCase.Result.Success).user.id
            container.sessionPreferences.saveSession(userId, "Awa Issa")
        }

        override fun after() = WorkManagerImpl.setDelegate(null)
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(loggedIn).around(compose)

    private fun str(id: Int) = app.getString(id)

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Clicks in the parcel form, which scrolls. */
    private fun clickInForm(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun type(label: Int, value: String) {
        compose.onNodeWithText(str(label), substring = true).performScrollTo().performTextClearance()
        compose.onNodeWithText(str(label), substring = true).performTextInput(value)
    }

    private fun parcels() = runBlocking { container.database.parcelleDao().getByUserId(userId) }

    @Test
    fun addRefusesEmptyNameAndFillsPlacesFromSuggestions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 13.5; longitude = 2.1; time = 1L }
        )
        waitFor(str(R.string.parcelle_title))
        click(str(R.string.parcelle_title))
        click(str(R.string.parcelle_add))
        clickInForm(str(R.string.parcelle_save))
        waitFor(str(R.string.field_required))
        assertTrue(parcels().isEmpty())

        type(R.string.parcelle_name, "Champ nord")
        type(R.string.parcelle_commune, "kol")
        clickInForm("Kollo")
        type(R.string.parcelle_village, "Nia")
        waitFor("Niamey III")
        assertTrue(compose.onAllNodesWithText("Niamey V").fetchSemanticsNodes().isEmpty())
        clickInForm(str(R.string.parcelle_more_suggestions))
        clickInForm("Niamey V")
        compose.onNodeWithContentDescription(str(R.string.parcelle_take_position)).performScrollTo().performClick()
        waitFor("13.50000, 2.10000")
        clickInForm(str(R.string.parcelle_save))
        waitFor("Niamey V, Kollo")

        val parcel = parcels().single()
        assertEquals(listOf("Champ nord", "Kollo", "Niamey V", ""), listOf(parcel.nomParcelle, parcel.commune, parcel.village, parcel.ville))
        assertEquals(13.5 to 2.1, parcel.latitude to parcel.longitude)
    }

    @Test
    fun editThenDeleteAfterConfirming() {
        runBlocking {
            container.database.parcelleDao()
                .insert(ParcelleEntity("p1", "Champ sud", "Say", "", "", 13.1, 2.2, userId))
        }
        waitFor(str(R.string.parcelle_title))
        click(str(R.string.parcelle_title))
        waitFor("Champ sud")
        compose.onNodeWithContentDescription(str(R.string.profile_edit)).performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasSetTextAction() and hasText("Champ sud")).fetchSemanticsNodes().isNotEmpty()
        }
        type(R.string.parcelle_name, "Champ est")
        clickInForm(str(R.string.parcelle_clear_location))
        clickInForm(str(R.string.parcelle_save))
        // Back on the list once saved (a wait on the UI also lets the main looper run).
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        assertEquals(
            ParcelleEntity("p1", "Champ est", "Say", "", "", null, null, userId),
            parcels().single()
        )

        compose.onNodeWithContentDescription(str(R.string.action_delete)).performClick()
        click(str(R.string.action_cancel))
        compose.onNodeWithText(str(R.string.parcelle_delete_title)).assertDoesNotExist()
        compose.onNodeWithContentDescription(str(R.string.action_delete)).performClick()
        waitFor(str(R.string.parcelle_delete_title))
        click(str(R.string.action_delete))
        compose.waitUntil(10_000) {
            parcels().isEmpty() && compose.onAllNodesWithText("Champ est").fetchSemanticsNodes().isEmpty()
        }
    }
}
