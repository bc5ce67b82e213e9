/*
 * Checks adding, editing and deleting parcels through MainActivity for a user logged in before the
 * activity starts. Each test drives the forms by their labels, then reads the stored parcels back
 * through parcels(), so the screen and the database must agree. The add test also grants fine
 * location and sets a last known GPS fix, so that taking the position fills in known coordinates.
 */
package com.example.agripredict.ui

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.example.agripredict.R
import com.example.agripredict.data.local.entity.ParcelleEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The parcel jobs, driven through MainActivity's screens by a logged-in user. */
@RunWith(RobolectricTestRunner::class)
class ParcelleScreensTest : ScreenTest() {
    /**
     * Set in beforeStart from logIn's result; parcels() filters by it.
     */
    private lateinit var userId: String

    override fun beforeStart(description: Description) {
        userId = logIn()
    }

    private fun parcels() = runBlocking { container.database.parcelleDao().getByUserId(userId) }

    @Test
    fun addRefusesEmptyNameAndFillsPlacesFromSuggestions() {
        // The grant and the fix are both in place before the position button is pressed. The
        // coordinates 13.5, 2.1 are later expected back, shown with five decimals.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 13.5; longitude = 2.1; time = 1L }
        )
        waitFor(str(R.string.parcelle_title))
        click(str(R.string.parcelle_title))
        click(str(R.string.parcelle_add))
        // Saving with an empty name shows the required-field error and stores nothing.
        click(str(R.string.parcelle_save))
        waitFor(str(R.string.field_required))
        assertTrue(parcels().isEmpty())

        type(R.string.parcelle_name, "Champ nord", partOfLabel = true)
        // Typing "kol" offers Kollo. "Nia" lists Niamey III at first, and Niamey V appears only
        // after asking for more suggestions.
        type(R.string.parcelle_commune, "kol", partOfLabel = true)
        click("Kollo")
        type(R.string.parcelle_village, "Nia", partOfLabel = true)
        waitFor("Niamey III")
        assertTrue(compose.onAllNodesWithText("Niamey V").fetchSemanticsNodes().isEmpty())
        click(str(R.string.parcelle_more_suggestions))
        click("Niamey V")
        compose.onNodeWithContentDescription(str(R.string.parcelle_take_position)).performScrollTo().performClick()
        waitFor("13.50000, 2.10000")
        click(str(R.string.parcelle_save))
        waitFor("Niamey V, Kollo")

        val parcel = parcels().single()
        // The town field is never filled, so it is stored as an empty string.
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
        // The form counts as loaded once a text field holds the parcel's current name.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasSetTextAction() and hasText("Champ sud")).fetchSemanticsNodes().isNotEmpty()
        }
        type(R.string.parcelle_name, "Champ est", partOfLabel = true)
        // Clearing the location stores null latitude and longitude, as the expected entity shows.
        click(str(R.string.parcelle_clear_location))
        click(str(R.string.parcelle_save))
        // Back on the list once saved (a wait on the UI also lets the main looper run).
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        assertEquals(
            ParcelleEntity("p1", "Champ est", "Say", "", "", null, null, userId),
            parcels().single()
        )

        compose.onNodeWithContentDescription(str(R.string.action_delete)).performClick()
        // Cancel must close the dialog without deleting; only the second delete request is
        // confirmed.
        click(str(R.string.action_cancel))
        compose.onNodeWithText(str(R.string.parcelle_delete_title)).assertDoesNotExist()
        compose.onNodeWithContentDescription(str(R.string.action_delete)).performClick()
        waitFor(str(R.string.parcelle_delete_title))
        click(str(R.string.action_delete))
        // Waits until the row is gone from the database and the name is gone from the screen.
        compose.waitUntil(10_000) { parcels().isEmpty() && !shown("Champ est") }
    }
}
