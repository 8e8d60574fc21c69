/*
 * Keeps values in shared preferences only in encrypted form and reads them back by decrypting the
 * stored string and then parsing it.
 */
package com.valrimex.app.keystore

import com.valrimex.app.utils.prefs.SharedPreferencesManager

class KeyStoreWrapper(private val preferenceManager: SharedPreferencesManager,
                      private val encryptionManager: EncryptionManager = EncryptionManager()) {

    /**
     * Only String data is written. Other types, or a null from encrypt, are skipped without
     * notice, so booleans and numbers must be passed as text such as "true".
     */
    fun set(data: Any, key: String) {
        (data as? String)?.let { stringData ->
            encryptionManager.encrypt(stringData)?.let{ encryptedData ->
                preferenceManager.putString(key, encryptedData)
            }
        }
    }

    fun getString(key: String) = preferenceManager.getString(key)?.let { encryptedData ->
            encryptionManager.decrypt(encryptedData)
        }

    /**
     * Any decrypted text other than "true" (any case) gives false; a missing key or a failed
     * decryption gives null.
     */
    fun getBoolean(key: String) = preferenceManager.getString(key)?.let { encryptedData ->
            encryptionManager.decrypt(encryptedData)?.toBoolean()
        }

    fun getInt(key: String) = preferenceManager.getString(key)?.let { encryptedData ->
            encryptionManager.decrypt(encryptedData)?.toIntOrNull()
        }

    fun getFloat(key: String) = preferenceManager.getString(key)?.let { encryptedData ->
            encryptionManager.decrypt(encryptedData)?.toFloatOrNull()
        }

    fun removeObject(key: String) {
        preferenceManager.remove(key)
    }
}
