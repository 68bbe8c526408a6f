/*
 * A JUnit rule. before sets up Firebase, a temp folder, the server on a free port, the system
 * property and the preferences; after clears the property, stops the server and deletes the
 * folder, in that order.
 */
package app.api

import StubServer
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Files
import org.junit.rules.ExternalResource

/**
 * Starts the stand-in server (stubs/server) on loopback for one test, points the app's hosts at it
 * through fo.server, and stores the company, route cookie and login token as the app does.
 */
class StubServerRule : ExternalResource() {
    /**
     * The temp folder the server writes into; received lists the entries in its received
     * subfolder.
     */
    lateinit var folder: File
    private lateinit var server: HttpServer

    /**
     * Read fresh on every access from the same "fo" preferences file.
     */
    val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("fo", Context.MODE_PRIVATE)

    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // What the manifest's FirebaseInitProvider does when the app starts (Crashlytics records the failures).
        // Crashlytics ends the JVM on an uncaught exception when no default handler is set (Firebase
        // Sessions' lifecycle client throws one on Robolectric, once an activity runs): print it instead.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        // Firebase is initialised once per process, so later tests find the app already there.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
        folder = Files.createTempDirectory("stub").toFile()
        // Port 0 lets the system pick a free port, which is read back below.
        server = StubServer.start(0, folder.toPath())
        System.setProperty(ApiFactory.SERVER_PROPERTY, "http://127.0.0.1:${server.address.port}")
        // commit writes synchronously, so the values are in place before the test starts.
        prefs.edit().putString("company", "acme.qa").putString("cookies_route", "r1").putString("login-token", "t1").commit()
    }

    override fun after() {
        System.clearProperty(ApiFactory.SERVER_PROPERTY)
        server.stop(0)
        folder.deleteRecursively()
    }

    /** The folders of the requests received so far, in order. */
    fun received(): List<File> = File(folder, "received").listFiles().orEmpty().sortedBy { it.name }
}
