/*
 * Sets up a fake cloud for tests that talk to the backend. A MockWebServer stands in for the API.
 * The application's container is swapped for one whose base URL is that server, and Robolectric's
 * connectivity shadow reports a validated internet connection. CloudRule does all of this before
 * each test and undoes it after. seedUser fills that container's database and session, and routes
 * and json build the server's replies. Tests must read the container from the rule, because the
 * one the application built at start is replaced.
 */
package com.example.agripredict.cloud

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.data.local.entity.ParcelleEntity
import com.example.agripredict.data.local.entity.SyncStatusEntity
import com.example.agripredict.data.local.entity.UserEntity
import com.example.agripredict.di.AppContainer
import com.example.agripredict.domain.util.PinHasher
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Fixed ids shared by seeding and by assertions, so a test can predict the paths the app requests,
 * such as /api/farmers/USER_ID/push-token.
 */
const val USER_ID = "6f1c2a8e-3b7d-4c59-9e21-0a4b5c6d7e8f"
const val PARCEL_ID = "0b9d8c7a-6e5f-4a3b-8c2d-1e0f9a8b7c6d"
const val DEVICE_ID = "a3e1b2c4-5d6f-4a7b-8c9d-0e1f2a3b4c5d"

/**
 * A getter rather than a stored value, so each access returns the application Robolectric created
 * for the current test.
 */
val app: AgriPredictApplication get() = RuntimeEnvironment.getApplication() as AgriPredictApplication

/** The app's own container, pointed at [server] instead of BuildConfig.API_BASE_URL. */
fun installCloudContainer(server: MockWebServer): AppContainer {
    val container = AppContainer(app, server.url("/").toString())
    // The field is set by reflection with access checks turned off, so any later read of
    // app.container returns the new container.
    AgriPredictApplication::class.java.getDeclaredField("container").apply { isAccessible = true }.set(app, container)
    return container
}

/** Each test's fake cloud ([server]) and the app's container pointed at it, on a device that is online. */
class CloudRule : ExternalResource() {
    val server = MockWebServer()
    lateinit var container: AppContainer

    /**
     * The server must start before installCloudContainer reads its URL.
     */
    override fun before() {
        server.start()
        container = installCloudContainer(server)
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Both INTERNET and VALIDATED are set on the active network, so code that checks
        // connectivity treats the device as online and sends its requests to the server.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    override fun after() {
        server.shutdown()
        // The server is shut down first, and the rule's own database is closed afterwards.
        container.database.close()
    }
}

/** A logged-in local user with one parcel; linked to the cloud under its own id when [linked]. */
suspend fun seedUser(container: AppContainer, id: String = USER_ID, linked: Boolean = true) {
    // The PIN is stored only as PinHasher's hash, which is how the app stores it.
    container.database.userDao().insert(UserEntity(id, "Amadou Issa", "amadou", "+22790123456", PinHasher.hash("1234")))
    container.database.parcelleDao().insert(ParcelleEntity(PARCEL_ID, "Champ nord", "Niamey I", "Koira", "Niamey", null, null, id))
    container.sessionPreferences.saveSession(id, "Amadou Issa")
    // Only a linked user gets a sync status row; it allows cloud sync and sets cloudUuid to the
    // local id. An unlinked user has no row at all.
    if (linked) {
        container.database.syncStatusDao().insertOrUpdate(
            SyncStatusEntity(canSyncToCloud = true, deviceUuid = DEVICE_ID, linkedToCloud = true, cloudUuid = id)
        )
    }
}

fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code)
    .setHeader("Content-Type", "application/json").setBody(body)

/** Answers each request with the first route whose key is a prefix of its path (query left out). */
fun routes(vararg pairs: Pair<String, (RecordedRequest) -> MockResponse>) = object : Dispatcher() {
    // Only the encoded path is matched, so query strings never affect routing. Pairs are tried in
    // order, so a shorter key listed first also catches longer paths that start with it. A request
    // that matches nothing gets a 404.
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        return pairs.firstOrNull { path.startsWith(it.first) }?.second?.invoke(request)
            ?: MockResponse().setResponseCode(404)
    }
}
