package com.example.agripredict.cloud

import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.domain.usecase.ResetPinUseCase
import com.example.agripredict.domain.usecase.VerifyPhoneUseCase
import com.example.agripredict.domain.util.PinHasher
import com.example.agripredict.di.AppContainer
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountCloudTest {
    private val server = MockWebServer()
    private lateinit var container: AppContainer
    private val phone = "+22790123456"
    private val farmer = "9c8b7a6d-5e4f-4321-8765-43210fedcba9"

    @Before
    fun setUp() {
        server.start()
        container = installCloudContainer(server)
    }

    @After
    fun tearDown() {
        server.shutdown()
        container.database.close()
    }

    @Test
    fun phoneVerificationLinksAccountAndKeepsParcelsAndDiagnosesUnderFarmerUuid() = runBlocking {
        seedUser(container, linked = false)
        container.saveDiagnosticUseCase(DiagnosticResult("d-1", USER_ID, 1L, PARCEL_ID, "", 0f, "1.0.0", ""))
        server.enqueue(json("""{"message":"Code envoyé"}"""))
        server.enqueue(json("""{"success":true,"action":"new_account","token":"tk"}"""))
        server.enqueue(json("""{"farmer_uuid":"$farmer","message":"ok","is_new_account":true}"""))
        val useCase = container.verifyPhoneUseCase

        assertEquals(VerifyPhoneUseCase.Result.OtpSent, useCase.requestOtp(phone))
        val result = useCase.verifyAndLink(phone, "482913", DEVICE_ID, "Amadou Issa", USER_ID)

        assertEquals(VerifyPhoneUseCase.Result.NewAccountCreated(farmer, "Amadou Issa"), result)
        assertTrue(server.takeRequest().body.readUtf8().contains("\"phone_number\":\"$phone\""))
        assertTrue(server.takeRequest().body.readUtf8().contains("\"otp_code\":\"482913\""))
        assertTrue(server.takeRequest().body.readUtf8().contains("\"token\":\"tk\""))
        val db = container.database
        assertNull(db.userDao().getById(USER_ID))
        assertEquals("amadou", db.userDao().getById(farmer)!!.username)
        assertEquals(listOf(PARCEL_ID), db.parcelleDao().getByUserId(farmer).map { it.id })
        assertEquals(listOf("d-1"), db.diagnosticDao().getByUserId(farmer).map { it.id })
        val status = db.syncStatusDao().get()!!
        assertTrue(status.canSyncToCloud && status.linkedToCloud)
        assertEquals(farmer, status.cloudUuid)
        assertEquals(DEVICE_ID, status.deviceUuid)
    }

    @Test
    fun pinResetAsksTheServerAndRefusesAWrongCode() = runBlocking {
        seedUser(container, linked = false)
        server.enqueue(json("""{"success":false}"""))
        server.enqueue(json("""{"success":true,"action":"existing_account","token":"tk"}"""))
        val useCase = container.resetPinUseCase

        val refused = useCase.execute(phone, "000000", "5678", "5678")
        assertTrue(refused is ResetPinUseCase.Result.Error)
        assertTrue(PinHasher.verify("1234", container.database.userDao().getById(USER_ID)!!.pinHash))

        assertEquals(ResetPinUseCase.Result.Success, useCase.execute(phone, "482913", "5678", "5678"))
        assertTrue(PinHasher.verify("5678", container.database.userDao().getById(USER_ID)!!.pinHash))
        assertTrue(server.takeRequest().body.readUtf8().contains("\"otp_code\":\"000000\""))
        assertEquals("/api/auth/verify-otp", server.takeRequest().path)
    }
}
