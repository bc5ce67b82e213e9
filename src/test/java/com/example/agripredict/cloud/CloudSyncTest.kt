/*
 * Tests cloud sync against a mock server. It covers a full SyncWorker run, conditional update
 * checks with ETags, upload failure handling, the uplink use case, and push preferences. Each test
 * seeds data through the app container. It then sets server replies either as a queue or as path
 * routes, runs the code, and checks both the requests the server received and the state that was
 * stored. Uploads and replies are matched by order or by path, so adding a call in the code under
 * test changes what each test must queue.
 */
package com.example.agripredict.cloud

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.agripredict.data.local.entity.ExpertEntity
import com.example.agripredict.data.local.entity.MaladieEntity
import com.example.agripredict.data.local.entity.TraitementEntity
import com.example.agripredict.data.remote.dto.push.UpdatePushPreferenceRequest
import com.example.agripredict.domain.model.DiagnosticResult
import com.example.agripredict.domain.usecase.UplinkSyncUseCase
import com.example.agripredict.sync.SyncStatus
import com.example.agripredict.sync.SyncWorker
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    @get:Rule
    val cloud = CloudRule()
    private val server get() = cloud.server
    private val container get() = cloud.container

    /**
     * Writes a gradient JPEG of the given size into the app's files directory. Green rises with x
     * and blue with y. For example, x = 32 on a width of 64 gives green 32 * 255 / 64 = 127.
     */
    private fun jpeg(width: Int, height: Int): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) {
            image.setRGB(x, y, (x * 255 / width) shl 8 or (y * 255 / height))
        }
        return File.createTempFile("leaf", ".jpg", app.filesDir).also { ImageIO.write(image, "jpg", it) }
    }

    /**
     * Saves a diagnosis with a random id, a fixed label and 0.9 confidence, linked to PARCEL_ID
     * unless told otherwise. It returns the id for later lookups.
     */
    private suspend fun saveDiagnosis(date: Long, image: String, parcelleId: String? = PARCEL_ID): String {
        val id = UUID.randomUUID().toString()
        container.saveDiagnosticUseCase(
            DiagnosticResult(id, USER_ID, date, parcelleId, "Tomato___Late_blight", 0.9f, "1.0.0", image)
        )
        return id
    }

    /**
     * The !! fails the test if the diagnosis row is missing.
     */
    private suspend fun statusOf(id: String) = container.database.diagnosticDao().getById(id)!!.syncStatus

    /**
     * Builds a knowledge base for one language: version "v-<language>", disease 18 and one
     * treatment linked to it. Names end with the language code, so each language's stored copy can
     * be told apart.
     */
    private fun kb(language: String) = """{"version":"v-$language",
        "maladies":[{"id":18,"nomCommun":"Mildiou $language","nomScientifique":"Phytophthora infestans","description":"d"}],
        "traitements":[{"id":1,"titre":"Cuivre $language","description":"d","dosage":"3 g/L","maladieId":18}]}"""

    @Test
    fun syncWorkerUploadsProfileAndDiagnosisThenAppliesUpdates() = runBlocking {
        seedUser(container)
        // The 2000 x 1500 image is large enough that the upload is expected to shrink it.
        val diagnosisId = saveDiagnosis(1_000L, jpeg(2000, 1500).path)
        // This old expert should be replaced by the downloaded list, as checked near the end.
        container.database.expertDao().insert(ExpertEntity("old", "Ancien", "-", "+227", "Tahoua"))
        // The upload path is listed before /api/farmers/$USER_ID, which is a prefix of it. The
        // knowledge-base route answers with the language named in the last path segment.
        server.dispatcher = routes(
            "/api/farmers/$USER_ID/diagnostics/upload" to { _ -> json("""{"success":true,"diagnosticId":"cloud-1"}""") },
            "/api/farmers/$USER_ID" to { _ -> json("""{"message":"ok"}""") },
            "/api/sync/check-updates" to { _ ->
                json("""{"hasUpdate":true,"languageCode":"fr","knowledgeBaseVersion":"v-fr",
                    "languageVersions":{"fr":"v-fr","en":"v-en","ha":"v-ha","dje":"v-dje"}}""")
            },
            "/api/sync/download-updates" to { _ ->
                json("""{"knowledgeBase":${kb("fr")},"appConfig":{"maxImageSizeMb":8,"syncIntervalMinutes":30},
                    "experts":[{"id":"e1","nom":"Aïssa","specialite":"Maraîchage","telephone":"+22790000001","commune":"Niamey"}]}""")
            },
            "/api/knowledge-base/" to { r -> json(kb(r.requestUrl!!.pathSegments.last())) }
        )
        // Robolectric starts no manifest provider, so WorkManager is initialised as its start-up provider would.
        WorkManager.initialize(app, Configuration.Builder().build())
        // syncNow enqueues unique work, which is looked up by name on the next lines. single fails
        // unless exactly one entry exists.
        SyncWorker.syncNow(app)
        val workManager = WorkManager.getInstance(app)
        val work = workManager.getWorkInfosForUniqueWork("AgriPredict_SyncWorker_immediate").get().single()
        // WorkManager starts workers on the main looper and reports their state there.
        var info: WorkInfo = work
        // The observer keeps the latest non-null WorkInfo so the loop below can see the worker
        // finish.
        workManager.getWorkInfoByIdLiveData(work.id).observeForever { if (it != null) info = it }
        // This cast holds only in Robolectric's paused looper mode.
        val mainLooper = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
        val deadline = System.currentTimeMillis() + 15_000
        // poll waits up to 1 s for a posted message, and idle runs everything that is due. The
        // loop ends when the work finishes or after 15 s, and in that case the state assertion
        // below fails.
        while (!info.state.isFinished && System.currentTimeMillis() < deadline) {
            mainLooper.poll(1_000)
            mainLooper.idle()
        }

        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertEquals(SyncStatus.SYNCED, statusOf(diagnosisId))
        // A zero timeout makes takeRequest return null once no requests remain, which ends the
        // sequence. Earlier requests are read and dropped. first throws if no upload was recorded.
        val upload = generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }
            .first { it.path!!.endsWith("/upload") }
        val body = upload.body.readByteArray()
        // JPEG data starts with the bytes FF D8. Everything before them in the body is request
        // framing, so decoding starts at that offset.
        val jpegStart = body.indices.first { body[it] == 0xFF.toByte() && body[it + 1] == 0xD8.toByte() }
        val sent = ImageIO.read(ByteArrayInputStream(body, jpegStart, body.size - jpegStart))
        // The 2000 x 1500 source arrives as 1024 x 768, the same 4:3 ratio.
        assertEquals(1024 to 768, sent.width to sent.height)
        // The temporary compressed_ files are removed from the cache after the upload.
        assertTrue(app.cacheDir.listFiles()!!.none { it.name.startsWith("compressed_") })
        // All four languages listed in languageVersions are fetched through the knowledge-base
        // route, not only the fr base from download-updates.
        for (language in listOf("fr", "en", "ha", "dje")) {
            assertEquals("v-$language", container.sessionPreferences.getKnowledgeBaseVersion(language))
            val maladie = container.database.maladieDao().getByIdWithFallback(18, language, language)!!
            assertEquals("Mildiou $language", maladie.nomCommun)
        }
        assertEquals(listOf("e1"), container.database.expertDao().getAll().map { it.id })
        // Values from appConfig in download-updates are saved into the session preferences.
        assertEquals(8, container.sessionPreferences.getMaxImageSizeMb())
        assertEquals(30, container.sessionPreferences.getSyncIntervalMinutes())
        assertTrue(container.database.syncStatusDao().get()!!.lastSuccessfulSync != null)
    }

    @Test
    fun checkForUpdatesSendsStoredEtagAndTreats304AsNoUpdate() = runBlocking {
        // Every language starts at version v1 with one disease and one treatment.
        for (language in listOf("fr", "en", "ha", "dje")) {
            container.database.maladieDao().insert(MaladieEntity(18, language, "m", "s", "d"))
            container.database.traitementDao().insert(TraitementEntity(1, "t", maladieId = 18, languageCode = language))
            container.sessionPreferences.setKnowledgeBaseVersion(language, "v1")
        }
        // hasUpdate is false, but en is listed at v2 while v1 is stored, and the first check still
        // returns true. The ETag from this reply is saved.
        server.enqueue(
            json("""{"hasUpdate":false,"languageCode":"fr","knowledgeBaseVersion":"v1","languageVersions":{"fr":"v1","en":"v2"}}""")
                .setHeader("ETag", "\"e1\"")
        )
        // A 304 has no body. The second check must treat it as no update.
        server.enqueue(MockResponse().setResponseCode(304))

        assertTrue(container.syncRepository.checkForUpdates())
        assertFalse(container.syncRepository.checkForUpdates())

        // The first request has no stored ETag to send. The second sends the saved one in
        // If-None-Match.
        assertEquals(null, server.takeRequest().getHeader("If-None-Match"))
        assertEquals("\"e1\"", server.takeRequest().getHeader("If-None-Match"))
        assertEquals("\"e1\"", container.sessionPreferences.getUpdatesCheckEtag())
    }

    @Test
    fun uploadFailuresAreFailedWhenPermanentAndPendingWhenTransient() = runBlocking {
        seedUser(container)
        // The four diagnoses differ only in how they fail. Their dates 1 to 4 fix the order in
        // which they are saved.
        val clientError = saveDiagnosis(1L, jpeg(64, 48).path)
        val serverError = saveDiagnosis(2L, jpeg(64, 48).path)
        val missingImage = saveDiagnosis(3L, File(app.filesDir, "gone.jpg").path)
        val noParcel = saveDiagnosis(4L, jpeg(64, 48).path, parcelleId = null)
        // Only two replies are queued. The test relies on the 400 reaching the first upload and
        // the 503 the second.
        server.enqueue(json("""{"message":"invalide"}""", 400))
        server.enqueue(json("""{"message":"indisponible"}""", 503))

        // The method returns false when any upload fails.
        assertFalse(container.syncRepository.syncPendingDiagnostics())

        // A 400 marks the diagnosis FAILED, while a 503 and a missing image file leave it PENDING
        // for a later retry. A diagnosis with no parcel is FAILED without any request, as
        // requestCount 2 shows.
        assertEquals(SyncStatus.FAILED, statusOf(clientError))
        assertEquals(SyncStatus.PENDING, statusOf(serverError))
        assertEquals(SyncStatus.PENDING, statusOf(missingImage))
        assertEquals(SyncStatus.FAILED, statusOf(noParcel))
        assertEquals(2, server.requestCount)
    }

    @Test
    fun uplinkSyncUseCaseSendsProfileAndPendingDiagnosesAsJson() = runBlocking {
        seedUser(container)
        // An empty image path leads to the JSON upload checked below instead of an image upload.
        val id = saveDiagnosis(1L, "")
        // The profile update is answered first, then the diagnosis upload, in that order.
        server.enqueue(json("""{"message":"ok"}"""))
        server.enqueue(json("""{"success":true,"diagnosticId":"cloud-9"}"""))
        assertEquals(1, container.uplinkSyncUseCase.getPendingCount())

        val result = container.uplinkSyncUseCase.execute()

        assertEquals(UplinkSyncUseCase.Result.Success(1, 1), result)
        assertEquals(0, container.uplinkSyncUseCase.getPendingCount())
        // The cloud id from the upload reply is stored on the local diagnosis.
        assertEquals("cloud-9", container.database.diagnosticDao().getById(id)!!.cloudId)
        assertEquals("/api/farmers/$USER_ID", server.takeRequest().path)
        val upload = server.takeRequest().body.readUtf8()
        // Passing the body as the message shows it when the assertion fails.
        assertTrue(upload, upload.contains("\"id\":\"$id\"") && upload.contains("\"label\":\"Tomato___Late_blight\""))
    }

    @Test
    fun pushPreferencesAreReadAndUpdatedForTheLinkedFarmer() = runBlocking {
        // Before any user is seeded, the call returns null.
        assertEquals(null, container.syncRepository.getPushPreferences())
        seedUser(container)
        server.enqueue(json("""{"farmerId":"$USER_ID","notificationsEnabled":true,"minGravite":0.5}"""))
        server.enqueue(json("""{"farmerId":"$USER_ID","notificationsEnabled":false,"minGravite":0.8,"zones":["Niamey"]}"""))

        assertEquals(0.5f, container.syncRepository.getPushPreferences()!!.minGravite)
        // The reply echoes the new values, and the update reports true.
        assertTrue(container.syncRepository.updatePushPreferences(UpdatePushPreferenceRequest(false, 0.8f, listOf("Niamey"))))

        assertEquals("/api/farmers/$USER_ID/push-preferences", server.takeRequest().path)
        val update = server.takeRequest()
        // The update is sent as a PUT with the zones list in the JSON body.
        assertEquals("PUT", update.method)
        assertTrue(update.body.readUtf8().contains("\"zones\":[\"Niamey\"]"))
    }
}
