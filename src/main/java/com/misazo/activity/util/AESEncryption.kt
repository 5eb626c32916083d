package com.misazo.activity.util

import android.util.Base64
import com.misazo.activity.BuildConfig
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES/CBC for the account id handed to in-app billing, so the store never sees it in plain text. */
object AESEncryption {
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(BuildConfig.APPLICATION_ID.toByteArray()), "AES")

    /** A new random 16-byte IV on every read. */
    val randomIV: ByteArray
        get() = ByteArray(16).also { SecureRandom().nextBytes(it) }

    /** The IV and the cipher text, Base64 (URL-safe, no padding), joined by a dot. */
    fun encryptInappAccountId(accountId: String, iv: ByteArray): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        return Base64.encodeToString(iv, flags) + "." + Base64.encodeToString(cipher.doFinal(accountId.toByteArray()), flags)
    }
}
