/*
 * Tests the diagnostic repository on the application's own Room database under Robolectric. It
 * covers saving through saveDiagnosticUseCase, querying by sync status, history order, deletion
 * along with the image file, and cleanup by age and status. Every diagnosis belongs to user u1, so
 * each test inserts that user before saving. The database is closed after each test.
 */
package com.example.agripredict.data

import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.sync.SyncStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiagnosticRepositoryTest {
    private val app = RuntimeEnvironment.getApplication() as AgriPredictApplication
    private val container = app.container
    private val repository = container.diagnosticRepository

    @After
    fun closeDatabase() = container.database.close()

    /**
     * Only id, date and image path vary between diagnoses; the user, label, confidence and
     * maladieId are fixed.
     */
    private fun diagnosis(id: String, date: Long, imagePath: String = "") = DiagnosticResult(
        id = id, userId = "u1", date = date, parcelleId = null,
        label = "Tomato___Late_blight", confidence = 0.87f, modelVersion = "v2",
        imagePath = imagePath, maladieId = 18
    )

    /**
     * Diagnoses point at this user row, so it must exist before any diagnosis is saved.
     */
    private suspend fun addUser() = container.database.userDao()
        .insert(UserEntity(id = "u1", nomPrenom = "Awa", username = "awa", telephone = null, pinHash = "h"))

    @Test
    fun savedDiagnosisIsReadBackByStatusAndAfterStatusUpdate() = runBlocking {
        addUser()
        val image = File(app.filesDir, "leaf.jpg").apply { writeText("jpeg") }
        container.saveDiagnosticUseCase(diagnosis("d1", 1_000L, image.path))

        // A freshly saved diagnosis is PENDING.
        val pending = repository.getBySyncStatus(SyncStatus.PENDING).single()
        assertEquals("d1" to image.path, pending.id to pending.imagePath)

        repository.updateSyncStatus("d1", SyncStatus.SYNCED)
        assertTrue(repository.getBySyncStatus(SyncStatus.PENDING).isEmpty())
        // Changing the status leaves the rest of the result unchanged, so the record read before
        // the update equals the one read after.
        assertEquals(pending, repository.getBySyncStatus(SyncStatus.SYNCED).single())
    }

    @Test
    fun historyObservesFindsAndDeletesWithImageFile() = runBlocking {
        addUser()
        val image = File(app.filesDir, "leaf.jpg").apply { writeText("jpeg") }
        container.saveDiagnosticUseCase(diagnosis("old", 1_000L))
        container.saveDiagnosticUseCase(diagnosis("new", 2_000L, image.path))

        // History is newest first: date 2000 comes before date 1000.
        assertEquals(listOf("new", "old"), repository.observeDiagnostics("u1").first().map { it.id })
        assertEquals(image.path, repository.getDiagnosticById("new")!!.imagePath)

        // Deleting removes the file on disk and the image row. The other diagnosis keeps its
        // single prediction row.
        repository.deleteDiagnostic("new")
        assertNull(repository.getDiagnosticById("new"))
        assertFalse(image.exists())
        assertTrue(container.database.imageDao().getAll().isEmpty())
        assertEquals(1, container.database.predictionDao().getAll().size)
        assertEquals(listOf("old"), repository.observeDiagnostics("u1").first().map { it.id })
    }

    @Test
    fun cleanupDeletesOnlyOldSyncedOrFailedInBatches() = runBlocking {
        addUser()
        val dao = container.database.diagnosticDao()
        val now = System.currentTimeMillis()
        // 40 days in milliseconds is 3,456,000,000. That is more than Int can hold, so the
        // arithmetic starts from a Long.
        val oldChange = now - 40L * 24 * 60 * 60 * 1000
        listOf("s1", "s2", "s3", "recent", "f1", "pending").forEach {
            container.saveDiagnosticUseCase(diagnosis(it, 1_000L))
        }
        // The DAO's third argument sets the change time, so rows can be aged without waiting.
        listOf("s1", "s2", "s3").forEach { dao.updateSyncStatus(it, SyncStatus.SYNCED, oldChange) }
        dao.updateSyncStatus("recent", SyncStatus.SYNCED, now)
        dao.updateSyncStatus("f1", SyncStatus.FAILED, oldChange)
        dao.updateSyncStatus("pending", SyncStatus.PENDING, oldChange)

        // With 30 days of retention, s1 to s3 (40 days old) are deleted, and the count of 3 is
        // over batchSize 2, so cleanup runs batch after batch until none are left. "recent" is too
        // new to delete, and "pending" is not synced.
        assertEquals(3, repository.cleanupOldSyncedDiagnostics(retentionDays = 30, batchSize = 2))
        // f1 is only 40 days old, which is under 60 days of retention, so nothing is deleted. At
        // 30 days it is deleted.
        assertEquals(0, repository.cleanupOldFailedDiagnostics(retentionDays = 60, batchSize = 2))
        assertEquals(1, repository.cleanupOldFailedDiagnostics(retentionDays = 30, batchSize = 2))
        assertEquals(listOf("pending", "recent"), dao.getByUserId("u1").map { it.id }.sorted())
        // Predictions go with their diagnoses, so only the two kept diagnoses still have one.
        assertEquals(2, container.database.predictionDao().getAll().size)
    }
}
