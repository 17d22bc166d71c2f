package com.torledex.cryptoprefs.wrappers

import android.util.Base64

import com.torledex.cryptoprefs.interfaces.Wrapper

import java.security.MessageDigest

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts with AES under a key made from the password in auth.second. The same text always
 * encrypts to the same Base64 text, since CryptoWrapper looks keys up by their encrypted form.
 */
class PrefsEncrypter(auth: Pair<String, String?>) : Wrapper {

    private val key = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest((auth.second ?: "").toByteArray(Charsets.UTF_8)), "AES"
    )

    override fun encrypt(text: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    override fun decrypt(text: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key)
        return String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    private companion object {
        const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    }
}
