/*
 * Checks that DeviceReporter merges the log type, the caller's extra map, facts about the device
 * and the values held in the stores into one JSON body, and posts it through the log API to
 * StubServerRule. The rule records each request it receives as a folder. The test reads that
 * request's body.json back and checks, field by field, what was sent and what was left out.
 */
package app.diagnostics

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.api.ApiFactory
import app.api.StubServerRule
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DeviceReporterTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun reportReachesLogServiceWithDeviceAndStoredValues() = runBlocking {
        val prefs = stub.prefs
        // All three stores read the rule's preferences, so the reporter sees the company, route
        // and login token held there; only the first two are expected in the body.
        val reporter = DeviceReporter(
            ApplicationProvider.getApplicationContext(), ApiFactory.createLogApi(),
            CompanyStore(prefs), CookiesRouteStore(prefs), LoginTokenStore(prefs)
        )
        reporter.sendReport("login", mapOf("is_success" to "true", "operation" to "ignored"))

        // Gson parses the body into a plain Map, so each field is compared as the string the
        // reporter wrote; single() fails the test unless exactly one request reached the rule.
        val sent = Gson().fromJson(File(stub.received().single(), "body.json").readText(), Map::class.java)
        assertEquals("login", sent["operation"]) // the log type wins over an "operation" in extra
        assertEquals("true", sent["is_success"])
        assertEquals(listOf("FO", "acme.qa", "r1"), listOf(sent["app"], sent["company"], sent["route"]))
        assertFalse("the login token stays on the device", sent.containsKey("fo_token"))
        assertEquals("Não", sent["camera"])
        assertEquals("35", sent["android_sdk"])
    }
}
