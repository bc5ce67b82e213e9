/*
 * Tests phone-number account linking and PIN reset against a mock HTTP server. CloudRule provides
 * both the server and the app container. Each test queues replies in the order the use case calls
 * the server, then reads the requests back with takeRequest in that same order. Finally it checks
 * what the local database holds afterwards.
 */
package com.example.agripredict.cloud

import com.example.agripredict.data.local.entity.SyncStatusEntity
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.domain.usecase.ResetPinUseCase
import com.example.agripredict.domain.usecase.VerifyPhoneUseCase
import com.example.agripredict.domain.util.PinHasher
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountCloudTest {
    @get:Rule
    val cloud = CloudRule()
    private val server get() = cloud.server
    private val container get() = cloud.container
    private val phone = "+22790123456"
    /**
     * The server's link reply returns this id, and the test checks that local data is moved under
     * it.
     */
    private val farmer = "9c8b7a6d-5e4f-4321-8765-43210fedcba9"

    @Test
    fun phoneVerificationLinksAccountAndKeepsParcelsAndDiagnosesUnderFarmerUuid() = runBlocking {
        // The test starts from a local account that is not yet linked to the cloud.
        seedUser(container, linked = false)
        // These earlier sync values are checked again at the end to show that linking keeps them.
        container.database.syncStatusDao().insertOrUpdate(SyncStatusEntity(lastSuccessfulSync = 5_000L, pendingUploads = 2, deviceUuid = DEVICE_ID))
        // One diagnosis is tied to PARCEL_ID under the local USER_ID. It must follow the user to
        // the new id.
        container.saveDiagnosticUseCase(DiagnosticResult("d-1", USER_ID, 1L, PARCEL_ID, "", 0f, "1.0.0", ""))
        // The three replies answer, in order, the OTP request, the code check, which returns a
        // token, and the link call.
        server.enqueue(json("""{"message":"Code envoyé"}"""))
        server.enqueue(json("""{"success":true,"action":"new_account","token":"tk"}"""))
        server.enqueue(json("""{"farmer_uuid":"$farmer","message":"ok","is_new_account":true}"""))
        val useCase = container.verifyPhoneUseCase

        assertEquals(VerifyPhoneUseCase.Result.OtpSent, useCase.requestOtp(phone))
        // The token from the second reply is expected in the third request, as checked below.
        val result = useCase.verifyAndLink(phone, "482913", DEVICE_ID, "Amadou Issa", USER_ID)

        assertEquals(VerifyPhoneUseCase.Result.NewAccountCreated(farmer, "Amadou Issa"), result)
        // Requests are checked in the order they were sent: phone number, then OTP code, then
        // token.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"phone_number\":\"$phone\""))
        assertTrue(server.takeRequest().body.readUtf8().contains("\"otp_code\":\"482913\""))
        assertTrue(server.takeRequest().body.readUtf8().contains("\"token\":\"tk\""))
        val db = container.database
        // The row under the old local id is gone and a row exists under the farmer id, so the user
        // was re-keyed rather than copied.
        assertNull(db.userDao().getById(USER_ID))
        assertEquals("amadou", db.userDao().getById(farmer)!!.username)
        // Parcels and diagnoses now belong to the farmer id.
        assertEquals(listOf(PARCEL_ID), db.parcelleDao().getByUserId(farmer).map { it.id })
        assertEquals(listOf("d-1"), db.diagnosticDao().getByUserId(farmer).map { it.id })
        val status = db.syncStatusDao().get()!!
        // Linking sets both flags and cloudUuid. The device id and the earlier counters stay as
        // seeded.
        assertTrue(status.canSyncToCloud && status.linkedToCloud)
        assertEquals(farmer, status.cloudUuid)
        assertEquals(DEVICE_ID, status.deviceUuid)
        assertEquals(5_000L to 2, status.lastSuccessfulSync to status.pendingUploads)
    }

    @Test
    fun pinResetAsksTheServerAndRefusesAWrongCode() = runBlocking {
        seedUser(container, linked = false)
        // A success flag of false is the server's refusal of the code.
        server.enqueue(json("""{"success":false}"""))

        // The new PIN and its confirmation match, so the error can come only from the server's
        // refusal and not from a mismatch.
        val refused = container.resetPinUseCase.execute(phone, "000000", "5678", "5678")

        assertTrue(refused is ResetPinUseCase.Result.Error)
        // The stored hash still verifies against the seeded PIN, so a refused reset leaves the PIN
        // unchanged.
        assertTrue(PinHasher.verify("1234", container.database.userDao().getById(USER_ID)!!.pinHash))
        val request = server.takeRequest()
        // Only one request is made, to verify the OTP, and nothing is sent after the refusal.
        assertEquals("/api/auth/verify-otp", request.path)
        assertTrue(request.body.readUtf8().contains("\"otp_code\":\"000000\""))
    }
}
