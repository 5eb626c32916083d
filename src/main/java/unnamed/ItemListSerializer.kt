/*
 * Turns a set of entries into a JSON array and stores that array under one key of the JSONObject
 * passed to the callback. A null set, null entries and entries whose toJson returns null are all
 * skipped, so the array can be empty but is still put. The key string comes from the companion
 * decoder, which rewrites its input array in place and then reads it as UTF-8.
 */
package unnamed

import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONObject

class ItemListSerializer(obj: Set<JsonEntrySet?>?) : JsonCallback {
    @JvmField
    val items: Set<JsonEntrySet?>? = obj

    /**
     * A new array is built on each call, and JSONObject.put replaces any earlier value under the
     * same key, so repeated calls overwrite the result rather than add to it.
     */
    override fun onJsonReceived(receivedObject: JSONObject) {
        val list = JSONArray()
        if (null != items) {
            for (subNode in items) {
                if (null != subNode) {
                    val node = subNode.toJson()
                    if (null != node) {
                        list.put(node)
                    }
                }
            }
        }
        receivedObject.put(decodeBytes(byteArrayOf(),byteArrayOf()), list)
    }

    companion object {
        private fun decodeBytes(input: ByteArray, key: ByteArray) : String {
            decodeInPlace(input, key)
            return String(input, StandardCharsets.UTF_8).intern()
        }

        // Whole little-endian words become key word XOR (data word + constant), the trailing bytes are XORed with the key bytes.
        @JvmStatic
        fun decodeInPlace(data: ByteArray, key: ByteArray) {
            // wordEnd rounds the length down to a multiple of four. For example, 7 bytes give one
            // word at offsets 0..3 and leave offsets 4..6 for the trailing loop. The key must be
            // at least as long as the data, or indexing throws.
            val wordEnd = data.size - data.size % 4
            var offset = 0
            while (offset < wordEnd) {
                val keyWord = (key[offset].toInt() and 0xff) or
                        ((key[offset + 1].toInt() and 0xff) shl 8) or
                        ((key[offset + 2].toInt() and 0xff) shl 16) or
                        (key[offset + 3].toInt() shl 24)
                val dataWord = (data[offset].toInt() and 0xff) or
                        ((data[offset + 1].toInt() and 0xff) shl 8) or
                        ((data[offset + 2].toInt() and 0xff) shl 16) or
                        (data[offset + 3].toInt() shl 24)
                val decoded = keyWord xor (dataWord + 0x6271EDA4)
                data[offset] = decoded.toByte()
                data[offset + 1] = (decoded ushr 8).toByte()
                data[offset + 2] = (decoded ushr 16).toByte()
                data[offset + 3] = (decoded ushr 24).toByte()
                offset += 4
            }
            // remaining counts down from size % 4, so index moves forward through the trailing
            // bytes.
            for (remaining in data.size % 4 downTo 1) {
                val index = data.size - remaining
                data[index] = (data[index].toInt() xor key[index].toInt()).toByte()
            }
        }
    }
}
