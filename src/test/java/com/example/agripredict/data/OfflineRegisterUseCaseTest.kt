package com.example.agripredict.data

import com.example.agripredict.TestApplication
import com.example.agripredict.domain.usecase.OfflineRegisterUseCase
import com.example.agripredict.domain.util.PinHasher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class OfflineRegisterUseCaseTest {
    private val container = (RuntimeEnvironment.getApplication() as TestApplication).container

    @After
    fun closeDatabase() = container.database.close()

    @Test
    fun registersAccountWithHashedPin() = runBlocking {
        val result = container.offlineRegisterUseCase.execute(" amadou ", "Amadou Issa", "1234")

        val user = (result as OfflineRegisterUseCase.Result.Success).user
        val stored = container.database.userDao().getByUsername("amadou")!!
        assertEquals(user.id, stored.id)
        assertEquals("Amadou Issa", stored.nomPrenom)
        assertNotEquals("1234", stored.pinHash)
        assertTrue(PinHasher.verify("1234", stored.pinHash))
    }

    @Test
    fun refusesInvalidOrTakenUsername() = runBlocking {
        val useCase = container.offlineRegisterUseCase
        container.offlineRegisterUseCase.execute("amadou", "Amadou Issa", "1234")

        for (username in listOf("ama dou", "am", "amadou")) {
            val result = useCase.execute(username, "Autre Nom", "5678")
            assertTrue(username, result is OfflineRegisterUseCase.Result.Error)
        }
        assertEquals(1, container.database.userDao().countByUsername("amadou"))
        assertEquals(null, container.database.userDao().getByUsername("ama dou"))
    }
}
