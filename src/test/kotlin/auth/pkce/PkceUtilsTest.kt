/*
 * Checks the PKCE helpers: computeCodeChallenge against a known verifier and challenge pair, and
 * randomCodeVerifier for its length, its alphabet and the fact that two calls differ.
 */
package auth.pkce

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PkceUtilsTest {

    @Test
    fun challengeIsUnpaddedUrlSafeSha256() {
        // The example of RFC 7636, appendix B.
        assertEquals(
            "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
            computeCodeChallenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk")
        )
    }

    @Test
    fun verifierHas128AlphanumericCharactersAndVaries() {
        val verifier = randomCodeVerifier()
        assertTrue(verifier.matches(Regex("[A-Za-z0-9]{128}")))
        // Two random 128-character verifiers matching by chance is practically impossible, so a
        // match here points to a fixed or reused value.
        assertNotEquals(verifier, randomCodeVerifier())
    }
}
