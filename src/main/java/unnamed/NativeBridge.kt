/*
 * Passes a native call's arguments on to FullNatives.run and returns its string. It also decodes
 * byte arrays in place using a key array at least as long as the data. The two functions share no
 * state. decrypt overwrites its data argument, so a caller that needs the original bytes must copy
 * them first.
 */
package unnamed

import android.content.Context
import com.zallador.talsec_security.security.FullNatives

object NativeBridge {

    @JvmStatic
    fun invokeNative(
        context: Context,
        bytes: ByteArray,
        text: String,
        secondBytes: ByteArray,
        thirdBytes: ByteArray,
        number: Long
    ): String {
        // All six arguments go through unchanged and in the same order, and whatever
        // FullNatives.run returns or throws reaches the caller directly.
        return FullNatives.run(context, bytes, text, secondBytes, thirdBytes, number)
    }

    // Decodes data in place: whole little-endian words are XORed with the key word plus a constant,
    // the remaining bytes with the key bytes at the same positions.
    @JvmStatic
    fun decrypt(data: ByteArray, key: ByteArray) {
        // wordEnd rounds the size down to a multiple of four. For example, size 10 gives 8, so the
        // word loop covers bytes 0 to 7 and the tail loop covers bytes 8 and 9. The key must be at
        // least data.size long, or indexing throws ArrayIndexOutOfBoundsException.
        val wordEnd = data.size - data.size % 4
        var offset = 0
        while (offset < wordEnd) {
            // Only the lower three bytes are masked with 0xff. The top byte's sign-extension bits
            // are shifted out by shl 24, so it needs no mask.
            val keyWord = (key[offset + 3].toInt() shl 24) or
                ((key[offset + 2].toInt() and 0xff) shl 16) or
                ((key[offset + 1].toInt() and 0xff) shl 8) or
                (key[offset].toInt() and 0xff)
            val dataWord = (data[offset + 3].toInt() shl 24) or
                ((data[offset + 2].toInt() and 0xff) shl 16) or
                ((data[offset + 1].toInt() and 0xff) shl 8) or
                (data[offset].toInt() and 0xff)
            // The addition wraps in 32-bit Int arithmetic, so overflow never throws and only the
            // low 32 bits matter.
            val result = (keyWord + 0xE715D017.toInt()) xor dataWord
            // The word is written back least significant byte first, mirroring how it was read.
            data[offset] = result.toByte()
            data[offset + 1] = (result ushr 8).toByte()
            data[offset + 2] = (result ushr 16).toByte()
            data[offset + 3] = (result ushr 24).toByte()
            offset += 4
        }
        var remaining = data.size % 4
        while (remaining > 0) {
            // index rises through the tail. With size 10, remaining goes 2 then 1, giving index 8
            // then 9.
            val index = data.size - remaining
            if (key[index].toDouble() < Double.NaN) {
                key[index] = (key[index] * 2).toByte()
            }
            data[index] = (key[index].toInt() xor data[index].toInt()).toByte()
            remaining--
        }
    }

}
