/*
 * Lets each test script the app's network. answers maps the last path segment, with the query
 * removed, to a canned MockResponse, so the backend and the search API are served from one map;
 * unmatched paths get 404. Every request is kept in requests for body() to read. before() resets
 * shared singletons, installs default answers and starts the server; after() closes any launched
 * activity and stops the server. Tests that want a signed-in start call signedIn before launch.
 */
package com.velneno.donkey

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.stripe.android.paymentsheet.PaymentSheet
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's backend and the search API answered by one MockWebServer on the port that surefire's
 * donkey.*.url properties name, keyed by the last part of the path; the app launched from
 * MainActivity as Android would.
 */
class AppRule : ExternalResource() {
    /**
     * Concurrent because the dispatcher reads it on server threads while the test thread adds or
     * edits entries mid-test.
     */
    val answers = ConcurrentHashMap<String, MockResponse>()
    /**
     * Copy-on-write, so the test thread can search the list while server threads keep appending.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val server = MockWebServer()
    private var scenario: ActivityScenario<MainActivity>? = null
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Replaces any earlier answer under that name. For example, answer("q.php", "", 500) makes the
     * next search fail with status 500.
     */
    fun answer(name: String, json: String, code: Int = 200) {
        answers[name] = MockResponse().setResponseCode(code).setBody(json)
    }

    /**
     * Takes the latest request whose path, with the query removed, ends with name, and throws if
     * there is none. readUtf8 drains the body buffer, so each request's body can be read only
     * once.
     */
    fun body(name: String) = requests.last { it.path!!.substringBefore('?').endsWith(name) }.body.readUtf8()

    override fun before() {
        // AndroidViewModelFactory keeps the first test's Application; each test needs its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // Cleared so a value left by an earlier test does not carry into this one.
        PaymentSheet.nextResult = null
        // The defaults let the app start quietly: no update, no trial or subscription, and empty
        // top lists. Tests override them with answer().
        answer("check-version", """{"requiresUpdate":false,"hasUpdate":false,"latestVersion":"1.0.0",
            "minimumVersion":"1.0.0","downloadUrl":"https://example.com/app.apk","message":"Up to date"}""")
        answer("register-device", """{"trialUsed":false,"hasActiveSubscription":false}""")
        answer("data_top100_207.json", "[]")
        answer("data_top100_205.json", "[]")
        // The key is the segment after the last slash. For example, "/q.php?q=lantern" gives
        // "q.php", and "/precompiled/data_top100_207.json" gives "data_top100_207.json".
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                return answers[request.path!!.substringBefore('?').substringAfterLast('/')]
                    ?: MockResponse().setResponseCode(404)
            }
        }
        // A fixed port, so the app's configured URLs reach it; start fails if another process
        // holds the port.
        server.start(18089)
    }

    override fun after() {
        scenario?.close()
        server.shutdown()
    }

    /** Stores a login as AuthManager does, so the app starts behind the sign-in. */
    fun signedIn(email: String = "ann@example.com") {
        // commit writes synchronously, so the values are stored before launch reads them.
        app.getSharedPreferences("donkey_auth", 0).edit().putString("user_id", "u1")
            .putString("email", email).putString("auth_token", "t").putBoolean("is_logged_in", true).commit()
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }

    /**
     * onActivity runs its block on the main thread before returning, so activity is set; it fails
     * if launch was not called first.
     */
    fun activity(): MainActivity {
        lateinit var activity: MainActivity
        scenario!!.onActivity { activity = it }
        return activity
    }
}

/**
 * Polls for up to 10 seconds for any node with the text, or containing it when substring is true,
 * and throws on timeout.
 */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) = waitUntil(10_000) {
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
}
