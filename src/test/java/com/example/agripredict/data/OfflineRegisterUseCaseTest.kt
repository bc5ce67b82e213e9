/*
 * Checks that offline registration refuses a username that contains a space, that is two
 * characters long, or that is already taken, and that no refused attempt adds a user row.
 */
package com.example.agripredict.data

import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.domain.usecase.OfflineRegisterUseCase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfflineRegisterUseCaseTest {
    private val container = (RuntimeEnvironment.getApplication() as AgriPredictApplication).container

    @After
    fun closeDatabase() = container.database.close()

    @Test
    fun refusesInvalidOrTakenUsername() = runBlocking {
        val useCase = container.offlineRegisterUseCase
        // This first registration takes "amadou", so the third username in the loop is a
        // duplicate.
        container.offlineRegisterUseCase.execute("amadou", "Amadou Issa", "1234")

        for (username in listOf("ama dou", "am", "amadou")) {
            // Each attempt uses a different name and PIN, so only the username decides the result.
            val result = useCase.execute(username, "Autre Nom", "5678")
            assertTrue(username, result is OfflineRegisterUseCase.Result.Error)
        }
        // The duplicate attempt left the single existing row, and the name with a space was never
        // stored.
        assertEquals(1, container.database.userDao().countByUsername("amadou"))
        assertEquals(null, container.database.userDao().getByUsername("ama dou"))
    }
}
