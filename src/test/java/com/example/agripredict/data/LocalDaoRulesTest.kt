/*
 * Checks rules that the DAOs enforce on the application's real database. These are the per-disease
 * language fallback, the count of unread push alerts, cloud status stored with no earlier row, and
 * cascading deletion from a user. Each test uses the application container's database and closes
 * it afterwards.
 */
package com.example.agripredict.data

import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.data.local.entity.AlerteEntity
import com.example.agripredict.data.local.entity.MaladieEntity
import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.sync.SyncStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDaoRulesTest {
    private val container = (RuntimeEnvironment.getApplication() as AgriPredictApplication).container
    private val db = container.database

    @After
    fun closeDatabase() = db.close()

    private fun user(id: String) =
        UserEntity(id = id, nomPrenom = "Nom $id", username = id, telephone = null, pinHash = "h")

    private fun parcel(id: String, userId: String) =
        ParcelleEntity(id, "Champ $id", "Say", "Kollo", "Niamey", null, null, userId)

    @Test
    fun maladieFallsBackPerDisease() = runBlocking {
        // Disease 1 has a Hausa row and disease 2 only a French one, so the fallback is chosen per
        // disease rather than for the whole list.
        val dao = db.maladieDao()
        dao.insertAll(listOf(
            MaladieEntity(1, "fr", "Mildiou", "Phytophthora", "fr 1"),
            MaladieEntity(1, "ha", "Mildiou ha", "Phytophthora", "ha 1"),
            MaladieEntity(2, "fr", "Rouille", "Puccinia", "fr 2"),
        ))

        // The preferred language wins when it exists, the fallback is used when it does not, and
        // an unknown id gives null.
        assertEquals("ha", dao.getByIdWithFallback(1, "ha", "fr")!!.languageCode)
        assertEquals("fr", dao.getByIdWithFallback(2, "ha", "fr")!!.languageCode)
        assertNull(dao.getByIdWithFallback(3, "ha", "fr"))
    }

    @Test
    fun unreadPushCountDropsWhenAlertIsRead() = runBlocking {
        val dao = container.alerteDao
        // The push flag and the SMS flag are always opposite here, and the read flag is the last
        // argument.
        fun alert(id: String, push: Boolean, read: Boolean) = AlerteEntity(
            id, "Mildiou signalé", "Say", 0.8f, 1_000L, null, null, SyncStatus.SYNCED, push, !push, null, read
        )
        dao.insertAll(listOf(alert("p1", true, false), alert("p2", true, false), alert("p3", true, true), alert("s1", false, false)))
        // Only unread push alerts count: p1 and p2. p3 is read, and s1 is an SMS alert.
        assertEquals(2, dao.observeUnreadPushCount().first())

        dao.markAsRead("p1")
        assertEquals(1, dao.observeUnreadPushCount().first())
        assertTrue(dao.getById("p1")!!.isRead)
    }

    @Test
    fun cloudStatusIsStoredWithoutAnEarlierStatusRow() = runBlocking {
        // The DAO is empty at this point, so the update has to create the status row.
        db.syncStatusDao().updateCloudStatus(canSync = true, linked = true, cloudUuid = "c1")

        val status = db.syncStatusDao().get()!!
        assertTrue(status.canSyncToCloud && status.linkedToCloud)
        assertEquals("c1", status.cloudUuid)
    }

    @Test
    fun deletingUserDeletesParcelsAndDiagnoses() = runBlocking {
        db.userDao().insert(user("u1"))
        db.userDao().insert(user("u2"))
        db.parcelleDao().insert(parcel("p1", "u1"))
        db.parcelleDao().insert(parcel("p2", "u2"))
        // The diagnosis is tied to user u1 and parcel p1, so deleting u1 should also remove it.
        container.saveDiagnosticUseCase(
            DiagnosticResult("d1", "u1", 1_000L, "p1", "Potato___Early_blight", 0.9f, "v1", "")
        )

        // Deleting u1 removes its parcel, diagnosis and prediction, while u2's parcel stays.
        db.userDao().delete(db.userDao().getById("u1")!!)

        assertEquals(0, db.parcelleDao().countByUser("u1"))
        assertEquals(1, db.parcelleDao().countByUser("u2"))
        assertNull(db.diagnosticDao().getById("d1"))
        assertTrue(db.predictionDao().getAll().isEmpty())
    }
}
