/*
 * Reads and writes UTF-8 text in the app's private files directory, SharedPreferences and assets,
 * compares dotted version strings, checks a CRC32 checksum, and unwraps a nested Base64/JSON
 * payload. In decryptPayload, the input is Base64-decoded and two JSON layers are parsed into four
 * byte arrays. Those arrays go to FullNatives.y, and its result is XORed with xorKey by
 * xorDecrypt. Message, field-name and separator strings come from decodeString, which XORs a byte
 * array in place with a key and interns the UTF-8 result. Parsing and check failures are reported
 * as DataException, while writeFile and readFile swallow exceptions instead.
 */
package unnamed

import android.content.Context
import android.util.Base64
import com.zallador.talsec_security.security.FullNatives
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.util.zip.CRC32
import org.json.JSONException
import org.json.JSONObject

// A lightweight utility used for reading/writing files, SharedPreferences and
// assets and for verifying CRC checksums. It also provides helpers for decoding
// Base64 payloads.
@Suppress("UNUSED")
object ConfigCryptoHelper {

    /**
     * Runs once, on first access to the object, so the native library is loaded before any method
     * reaches the native call in decryptPayload.
     */
    init {
        System.loadLibrary(decodeString(byteArrayOf(), byteArrayOf()))
    }

    // Mask applied to the output of the native decryption
    @JvmField
    val xorKey: ByteArray = "XOR_KEY_PLACEHOLDER".toByteArray(Charsets.UTF_8)

    /**
     * FileOutputStream without append truncates any existing file of that name, and any exception
     * is discarded, so callers get no signal that the write failed.
     */
    fun writeFile(context: Context, data: String, filename: String) {
        try {
            val file = File(context.filesDir, filename)
            FileOutputStream(file).use {
                it.write(data.toByteArray(Charsets.UTF_8))
            }
        } catch (_: Exception) {
            // Suppressed
        }
    }

    /**
     * Returns null both when the file is missing and when reading throws, so callers cannot tell
     * the two cases apart.
     */
    fun readFile(context: Context, filename: String): String? {
        return try {
            val file = File(context.filesDir, filename)
            if (!file.exists()) return null
            file.inputStream().use { it.reader(Charsets.UTF_8).readText() }
        } catch (_: Exception) {
            null
        }
    }

    // Returns true if the first three numeric parts of current are greater than those of latest
    @JvmStatic
    fun isVersionGreater(current: String?, latest: String?): Boolean {
        if (current == null || latest == null) {
            // Only the last of these messages is used
            decodeString(byteArrayOf(), byteArrayOf())
            decodeString(byteArrayOf(), byteArrayOf())
            throw DataException(decodeString(byteArrayOf(), byteArrayOf()))
        }

        // Message built but not used
        decodeString(byteArrayOf(), byteArrayOf())
        val message = decodeString(byteArrayOf(), byteArrayOf()) + latest + decodeString(byteArrayOf(), byteArrayOf()) + current

        // Each string is split on its own separator, and parts beyond the third are ignored by the
        // loop below.
        val cParts = current.split(decodeString(byteArrayOf(-28), byteArrayOf()))
        val nParts = latest.split(decodeString(byteArrayOf(85), byteArrayOf()))

        // A string with fewer than three parts is rejected rather than padded, so a two-part
        // version always throws.
        if (cParts.size < 3 || nParts.size < 3) {
            decodeString(byteArrayOf(), byteArrayOf())
            decodeString(byteArrayOf(), byteArrayOf())
            throw DataException(decodeString(byteArrayOf(), byteArrayOf()))
        }

        // Parts are compared as integers, not text: for [1,10,0] against [1,9,5], index 0 ties and
        // index 1 gives 10 > 9, so the result is true.
        for (i in 0..2) {
            // toIntOrNull yields null for non-digit parts and for values outside Int range, and
            // either case throws with the whole string appended.
            val currentPart = cParts[i].toIntOrNull()
            if (currentPart == null) {
                val error = DataException(decodeString(byteArrayOf(), byteArrayOf()) + current)
                decodeString(byteArrayOf(), byteArrayOf())
                val detail = decodeString(byteArrayOf(), byteArrayOf()) + current
                throw error
            }
            val latestPart = nParts[i].toIntOrNull()
            if (latestPart == null) {
                val error = DataException(decodeString(byteArrayOf(), byteArrayOf()) + latest)
                decodeString(byteArrayOf(), byteArrayOf())
                val detail = decodeString(byteArrayOf(), byteArrayOf()) + latest
                throw error
            }
            if (currentPart > latestPart) return true
            if (currentPart < latestPart) return false
        }
        // Reached only when all three parts are equal, so equal versions do not count as greater.
        return false
    }

    @JvmStatic
    fun loadPreference(context: Context, key: String): String? {
        // The key names both the preferences file and the entry, and a missing entry returns the
        // empty default rather than null.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE)
            .getString(key, "")
    }

    @JvmStatic
    fun savePreference(context: Context, data: String, key: String) {
        val editor = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit()
        editor.putString(key, data)
        // apply updates the in-memory preferences at once and writes to disk asynchronously,
        // reporting no error.
        editor.apply()
    }

    @JvmStatic
    @Throws(DataException::class)
    fun decryptPayload(input: String): ByteArray {
        return try {
            // The outer JSON holds two Base64 fields, and the first decodes to an inner JSON
            // holding two more. The raw inner bytes are passed on together with the decoded inner
            // fields.
            val outerBytes = decodeBase64(input)
            val parts = JSONObject(outerBytes.toString(Charsets.UTF_8))
            val cipher = decodeBase64(parts.getString(decodeString(byteArrayOf(89), byteArrayOf())))
            val sig = decodeBase64(parts.getString(decodeString(byteArrayOf(102), byteArrayOf())))
            
            val int = JSONObject(cipher.toString(Charsets.UTF_8))
            val ct = decodeBase64(int.getString(decodeString(byteArrayOf(21), byteArrayOf())))
            val tag = decodeBase64(int.getString(decodeString(byteArrayOf(-113), byteArrayOf())))
            
            // If the native call returns null or an empty array, xorDecrypt throws DataException.
            xorDecrypt(FullNatives.y(cipher, sig, ct, tag))
        } catch (e: JSONException) {
            throw DataException(decodeString(byteArrayOf(), byteArrayOf()), e)
        } catch (e: IllegalArgumentException) {
            throw DataException(decodeString(byteArrayOf(), byteArrayOf()), e)
        }
    }

    @JvmStatic
    @Throws(DataException::class)
    fun readAsset(context: Context, assetsName: String, fallback: String): String {
        val useAssetsName = decodeString(byteArrayOf(), byteArrayOf()).equals(decodeString(byteArrayOf(), byteArrayOf()), ignoreCase = true)
        return try {
            val target = if (useAssetsName) assetsName else fallback
            
            // Any failure, including a missing asset, becomes DataException with the original
            // exception as cause.
            context.assets.open(target).use { it.reader(Charsets.UTF_8).readText() }
        } catch (e: Exception) {
            throw DataException(decodeString(byteArrayOf(), byteArrayOf()), e)
        }
    }

    @JvmStatic
    @Throws(DataException::class)
    fun verifyChecksum(data: String?, key: ByteArray, expectedHash: ByteArray?) {
        if (expectedHash == null || data == null) throw DataException(decodeString(byteArrayOf(), byteArrayOf()))

        try {
            val crc = CRC32()
            // The CRC covers the data bytes followed by the key bytes, so swapping the order
            // changes the value.
            crc.update(data.toByteArray(Charsets.UTF_8))
            crc.update(key)

            // Only the first four bytes of expectedHash are used, filling the low half of a
            // little-endian long so it matches CRC32's unsigned 32-bit value. For example, 78 56
            // 34 12 (hex) gives 0x12345678, and fewer than four bytes makes arraycopy throw.
            val expectedLong = ByteBuffer.allocate(8).apply {
                order(ByteOrder.LITTLE_ENDIAN)
                val paddedHash = ByteArray(8)
                System.arraycopy(expectedHash, 0, paddedHash, 0, 4)
                put(paddedHash)
                flip()
            }.long

            if (crc.value != expectedLong) {
                throw DataException(decodeString(byteArrayOf(), byteArrayOf()))
            }
        } catch (e: Exception) {
            throw DataException(decodeString(byteArrayOf(), byteArrayOf()))
        }
    }

    fun xorDecrypt(data: ByteArray?): ByteArray {
        if (data.isNullOrEmpty()) {
            throw DataException(decodeString(byteArrayOf(), byteArrayOf()))
        }

        // The key repeats cyclically. With the 19-byte xorKey, index 20 is XORed with xorKey[1],
        // and the output length equals the input length.
        return data.mapIndexed { index, byte -> 
            (byte.toInt() xor xorKey[index % xorKey.size].toInt()).toByte() 
        }.toByteArray()
    }

    fun decodeBase64(input: String): ByteArray {
        // Uses the standard alphabet because URL_SAFE is not set, and malformed input throws
        // IllegalArgumentException.
        return Base64.decode(input, Base64.NO_WRAP)
    }

    // XORs each byte of data in place with the key byte at the same index
    @JvmStatic
    fun decodeBytes(data: ByteArray, key: ByteArray) {
        // The loop runs over data's length, so key must be at least that long, and key bytes past
        // it are ignored.
        for (i in data.indices) {
            data[i] = (data[i].toInt() xor key[i].toInt()).toByte()
        }
    }

    // Decodes an encoded string constant
    private fun decodeString(data: ByteArray, key: ByteArray): String {
        // The passed array is changed in place, so the caller's bytes afterwards hold the decoded
        // form.
        decodeBytes(data, key)
        return String(data, StandardCharsets.UTF_8).intern()
    }
}
