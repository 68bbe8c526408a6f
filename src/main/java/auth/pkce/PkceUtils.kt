/*
 * Builds the two halves of a PKCE exchange: randomCodeVerifier draws a 128-character secret, and
 * computeCodeChallenge turns a verifier into the SHA-256 challenge sent in its place.
 */
package auth.pkce

import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.random.asKotlinRandom

@OptIn(ExperimentalEncodingApi::class)
fun computeCodeChallenge(codeVerifier: String): String {
    val bytes = codeVerifier.toByteArray()
    val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
    // Converts to unpadded base64url by dropping "=" and mapping "+" and "/" to "-" and "_", so a
    // 32-byte digest gives 43 characters.
    return Base64.encode(digest)
        .replace("=", "")
        .replace("+", "-")
        .replace("/", "_")
        .trim()
}

fun randomCodeVerifier(): String {
    val allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    // The verifier is a secret, so it is drawn from a cryptographically strong source
    val random = SecureRandom().asKotlinRandom()
    return (1..128)
        .map { allowedChars.random(random) }
        .joinToString("")
}
