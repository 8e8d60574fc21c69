/* Stand-in for net.idik.lib.cipher.so.encrypt.AESEncryptor of the cipher.so library (not served):
 * real AES-256 in CBC mode with PKCS5 padding through javax.crypto. The AES key is the SHA-256 of
 * the key string; a random 16-byte IV is prepended to the cipher text and the whole is Base64. */
package net.idik.lib.cipher.so.encrypt

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESEncryptor {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_SIZE = 16

    private val random = SecureRandom()

    private fun secretKey(key: String) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")

    @JvmStatic
    fun encrypt(key: String, data: String): String {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), IvParameterSpec(iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8)))
    }

    /**
     * Throws when the text is not Base64, too short, or was encrypted with another key.
     */
    @JvmStatic
    fun decrypt(key: String, data: String): String {
        val bytes = Base64.getDecoder().decode(data)
        require(bytes.size > IV_SIZE) { "Encrypted data too short" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), IvParameterSpec(bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
    }
}
