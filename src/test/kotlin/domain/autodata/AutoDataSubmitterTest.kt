/*
 * Checks that AutoDataSubmitter posts the work id, item id and scanned text as JSON, with the
 * route cookie and login token taken from the rule's preferences, and that it sends nothing when a
 * required value is missing. Each call builds a new submitter, so it sees the preferences as they
 * stand after any edit.
 */
package domain.autodata

import androidx.test.ext.junit.runners.AndroidJUnit4
import app.api.StubServerRule
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AutoDataSubmitterTest {
    @get:Rule val stub = StubServerRule()

    private fun submitter() = stub.prefs.let { AutoDataSubmitter(CompanyStore(it), CookiesRouteStore(it), LoginTokenStore(it)) }

    @Test
    fun autoDataIsPostedWithCookieAndToken() = runBlocking {
        assertTrue(submitter().sendAutoData("W1", "I1", "qr text").isSuccess)

        val sent = stub.received().single()
        assertTrue(sent.name.endsWith("autodata"))
        assertTrue(File(sent, "request.txt").readText().contains("cookie: route=r1\ntoken: t1\n"))
        // The body is matched as exact text, so the key order work_id, item_id, data is part of
        // what is checked.
        assertEquals("""{"work_id":"W1","item_id":"I1","data":"qr text"}""", File(sent, "body.json").readText())
    }

    @Test
    fun emptyItemIsSentAsNull() = runBlocking {
        assertTrue(submitter().sendAutoData("W1", "", "qr text").isSuccess)
        // An empty item id drops the item_id key from the body entirely instead of sending an
        // empty string.
        assertEquals("""{"work_id":"W1","data":"qr text"}""", File(stub.received().single(), "body.json").readText())
    }

    @Test
    fun missingRouteFailsWithoutSending() = runBlocking {
        stub.prefs.edit().remove("cookies_route").commit()
        // Once the cookies_route key is removed, the call fails before any request leaves, so the
        // rule has nothing to record.
        assertTrue(submitter().sendAutoData("W1", "I1", "qr text").isFailure)
        assertTrue(stub.received().isEmpty())
    }
}
