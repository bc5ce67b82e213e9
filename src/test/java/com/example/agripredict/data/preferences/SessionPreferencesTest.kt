/*
 * Tests SessionPreferences on its own, with a plain Application so the app's container is never
 * built. It covers knowledge base versions kept per language, with French mirrored to the key the
 * no-argument getter reads. It also covers how push zones are normalized and how the sync interval
 * and image size limit are clamped.
 */
package com.example.agripredict.data.preferences

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionPreferencesTest {

    private val preferences = SessionPreferences(ApplicationProvider.getApplicationContext())

    @Test
    fun knowledgeBaseVersionIsKeptPerLanguageWithFrenchMirroredAndDefault() = runBlocking {
        // Language codes are not case-sensitive: "HA" is written and "ha" is read. Nothing was
        // written for "en" or for the plain key, so both read null.
        preferences.setKnowledgeBaseVersion("HA", "ha-3")
        assertEquals("ha-3", preferences.getKnowledgeBaseVersion("ha"))
        assertNull(preferences.getKnowledgeBaseVersion("en"))
        assertNull(preferences.getKnowledgeBaseVersion())

        // Writing French also fills the plain key, so the getter with no argument now returns
        // fr-7.
        preferences.setKnowledgeBaseVersion("fr", "fr-7")
        assertEquals("fr-7", preferences.getKnowledgeBaseVersion())
        assertEquals("fr-7", preferences.getKnowledgeBaseVersion(""))

        // The plain key, written by the one-argument setter, is what French falls back to.
        preferences.setKnowledgeBaseVersion("fr-8")
        // The one-argument setter wrote the plain key last, so French read as "FR" now returns
        // fr-8.
        assertEquals("fr-8", preferences.getKnowledgeBaseVersion("FR"))
    }

    @Test
    fun pushZonesAreTrimmedLowercasedAndDeduplicated() = runBlocking {
        preferences.setPushSettings(
            SessionPreferences.PushSettings(false, 0.5f, listOf(" Niamey", "niamey", "", "Dosso "))
        )
        val settings = preferences.getPushSettings()
        assertEquals(listOf("niamey", "dosso"), settings.zones)
        assertEquals(false, settings.notificationsEnabled)
        assertEquals(0.5f, settings.minGravite)
    }

    @Test
    fun syncIntervalIsClampedToOneDayAndUploadLimitIsInBytes() = runBlocking {
        // The default is 60 minutes. Setting 0 gives 1, and setting 2000 gives 1440, one day.
        assertEquals(60, preferences.getSyncIntervalMinutes())
        preferences.setSyncIntervalMinutes(0)
        assertEquals(1, preferences.getSyncIntervalMinutes())
        preferences.setSyncIntervalMinutes(2000)
        assertEquals(1440, preferences.getSyncIntervalMinutes())

        // The default is 5 MB, which is 5,242,880 bytes. Setting 0 MB is raised to 1 MB (1,048,576
        // bytes). 3000 MB has no upper cap and gives 3,145,728,000 bytes, which is over Int's
        // range, hence the Long.
        assertEquals(5L * 1024 * 1024, preferences.getMaxImageUploadBytes())
        preferences.setMaxImageSizeMb(0)
        assertEquals(1024L * 1024, preferences.getMaxImageUploadBytes())
        preferences.setMaxImageSizeMb(3000)
        assertEquals(3000L * 1024 * 1024, preferences.getMaxImageUploadBytes())
    }
}
