package com.valrimex.app.keystore

import android.util.Log
import com.valrimex.app.app.log
import net.idik.lib.cipher.so.encrypt.AESEncryptor

/**
 * open so encrypt and decrypt can be overridden, for example by a replacement passed into
 * KeyStoreWrapper.
 */
open class EncryptionManager {

    /** A native method that is implemented by the 'native-lib' native library, which is packaged with this application. */
    private external fun key(): String

    open fun encrypt(data: String): String? {
        return try {
            AESEncryptor.encrypt(key(), data)
        } catch (suppressedException: Throwable) {
            log.logException(suppressedException)
            log.error("EncryptionManager", "Encryption error: ${Log.getStackTraceString(suppressedException)}")
            // Any failure gives null instead of throwing, including a missing native key(), so
            // callers must handle null.
            null
        }
    }

    open fun decrypt(encodedData: String): String? {
        return try {
            AESEncryptor.decrypt(key(), encodedData)
        } catch (suppressedException: Throwable) {
            log.logException(suppressedException)
            log.error("EncryptionManager", "Decryption error: ${Log.getStackTraceString(suppressedException)}")
            null
        }
    }

    companion object {
        // Used to load the 'native-lib' library when the class is first used.
        init {
            // A load failure is only logged and the class still initializes; every key() call then
            // throws and encrypt/decrypt return null.
            try {
                System.loadLibrary("native-lib")
            } catch (suppressedException: Throwable) {
                log.logException(suppressedException)
                log.error("EncryptionManager", "loadLibrary${Log.getStackTraceString(suppressedException)}")
            }
        }
    }
}
