package com.example.agripredict.data

import com.example.agripredict.TestApplication
import com.example.agripredict.data.local.entity.AlerteEntity
import com.example.agripredict.data.local.entity.MaladieEntity
import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.data.local.entity.TraitementEntity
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class LocalDaoRulesTest {
    private val container = (RuntimeEnvironment.getApplication() as TestApplication).container
    private val db = container.database

    @After
    fun closeDatabase() = db.close()

    private fun user(id: String) =
        UserEntity(id = id, nomPrenom = "Nom $id", username = id, telephone = null, pinHash = "h")

    private fun parcel(id: String, userId: String) =
        ParcelleEntity(id, "Champ $id", "Say", "Kollo", "Niamey", null, null, userId)

    @Test
    fun maladieFallsBackPerDiseaseAndForTheWholeList() = runBlocking {
        val dao = db.maladieDao()
        dao.insertAll(listOf(
            MaladieEntity(1, "fr", "Mildiou", "Phytophthora", "fr 1"),
            MaladieEntity(1, "ha", "Mildiou ha", "Phytophthora", "ha 1"),
            MaladieEntity(2, "fr", "Rouille", "Puccinia", "fr 2"),
        ))

        assertEquals("ha", dao.getByIdWithFallback(1, "ha", "fr")!!.languageCode)
        assertEquals("fr", dao.getByIdWithFallback(2, "ha", "fr")!!.languageCode)
        assertNull(dao.getByIdWithFallback(3, "ha", "fr"))
        assertEquals(listOf(1 to "ha"), dao.observeByLanguageWithFallback("ha", "fr").first().map { it.id to it.languageCode })
        assertEquals(listOf(1, 2), dao.observeByLanguageWithFallback("dje", "fr").first().map { it.id }.sorted())
    }

    @Test
    fun traitementsByDiseaseComeOnceEachInPreferredOrFallbackLanguage() = runBlocking {
        db.maladieDao().insertAll(listOf(MaladieEntity(1, "fr", "M", "S", "d"), MaladieEntity(1, "en", "M", "S", "d")))
        db.traitementDao().insertAll(listOf(
            TraitementEntity(10, "Fongicide", maladieId = 1, languageCode = "fr"),
            TraitementEntity(10, "Fungicide", maladieId = 1, languageCode = "en"),
            TraitementEntity(11, "Rotation", maladieId = 1, languageCode = "fr"),
        ))

        val treatments = db.traitementDao().getByMaladieIdWithFallback(1, "en", "fr")
        assertEquals(listOf("Fungicide", "Rotation"), treatments.map { it.titre })
        assertTrue(db.traitementDao().getByMaladieIdWithFallback(2, "en", "fr").isEmpty())
    }

    @Test
    fun unreadPushCountDropsWhenAlertIsRead() = runBlocking {
        val dao = container.alerteDao
        fun alert(id: String, push: Boolean, read: Boolean) = AlerteEntity(
            id, "Mildiou signalé", "Say", 0.8f, 1_000L, null, null, SyncStatus.SYNCED, push, !push, null, read
        )
        dao.insertAll(listOf(alert("p1", true, false), alert("p2", true, false), alert("p3", true, true), alert("s1", false, false)))
        assertEquals(2, dao.observeUnreadPushCount().first())

        dao.markAsRead("p1")
        assertEquals(1, dao.observeUnreadPushCount().first())
        assertTrue(dao.getById("p1")!!.isRead)
    }

    @Test
    fun parcelsMoveToAnotherUserAndAreCounted() = runBlocking {
        val userDao = db.userDao()
        val dao = db.parcelleDao()
        listOf("old", "new", "other").forEach { userDao.insert(user(it)) }
        dao.insert(parcel("p1", "old"))
        dao.insert(parcel("p2", "old"))
        dao.insert(parcel("p3", "other"))

        dao.updateUserId("old", "new")

        assertEquals(0, dao.countByUser("old"))
        assertEquals(2, dao.countByUser("new"))
        assertEquals(1, dao.countByUser("other"))
    }

    @Test
    fun deletingUserDeletesParcelsAndDiagnoses() = runBlocking {
        db.userDao().insert(user("u1"))
        db.userDao().insert(user("u2"))
        db.parcelleDao().insert(parcel("p1", "u1"))
        db.parcelleDao().insert(parcel("p2", "u2"))
        container.saveDiagnosticUseCase(
            DiagnosticResult("d1", "u1", 1_000L, "p1", "Potato___Early_blight", 0.9f, "v1", "")
        )

        db.userDao().delete(db.userDao().getById("u1")!!)

        assertEquals(0, db.parcelleDao().countByUser("u1"))
        assertEquals(1, db.parcelleDao().countByUser("u2"))
        assertNull(db.diagnosticDao().getById("d1"))
        assertTrue(db.predictionDao().getAll().isEmpty())
    }
}
