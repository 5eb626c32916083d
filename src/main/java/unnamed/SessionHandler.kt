/*
 * Base for non-retryable, asynchronous tasks that report check flags through the inherited report
 * method while sharing a ScanStateHolder. dispatch first stores the holder's current state id back
 * into it. It then sends a report with the flags, adds a second report carrying the state id when
 * the flags show a failure, and stores the id again with a label when the flags contain a marker.
 * Each label, and KEY, comes from decoding a byte array with the companion's private decrypt and
 * interning the result.
 */
package unnamed

import java.nio.charset.StandardCharsets

abstract class SessionHandler(
    reporter: SecurityReporter,
    @JvmField val store: ScanStateHolder
) : BaseTask(reporter) {
    /**
     * Both overrides return a fixed false, and subclasses inherit these values unless they
     * override again.
     */
    override fun isRetryable(): Boolean = false
    override fun isSynchronous(): Boolean = false

    // Stores the current state id, reports the flags and, depending on them, the id and a marked state id.
    fun dispatch(f: CheckFlags) {
        // This step runs before any report, so the store is updated even if a later report call
        // throws.
        store.setStateId(store.state.id)
        // The label is decoded again on every call, and intern makes these repeated decodes share
        // one String instance.
        report(String(byteArrayOf().also { decrypt(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(), f)
        if (f.hasFailure()) {
            // This second report is sent only when hasFailure is true, and otherwise just the
            // flags report goes out.
            report(String(byteArrayOf().also { decrypt(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(), store.state.id)
        }
        if (f.containsMarker()) {
            // The two-argument setStateId attaches a decoded label to the same state id.
            store.setStateId(store.state.id, String(byteArrayOf().also { decrypt(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern())
        }
    }

    companion object {
        @JvmField
        val KEY: String = String(byteArrayOf().also { decrypt(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern()

        // Decodes data in place: whole little-endian words are XORed with the key word,
        // the remaining bytes with the key bytes at the same positions.
        private fun decrypt(data: ByteArray, key: ByteArray) {
            val wordEnd = data.size - data.size % 4
            var offset = 0
            while (offset < wordEnd) {
                val keyWord = (key[offset + 3].toInt() shl 24) or
                    ((key[offset + 2].toInt() and 0xff) shl 16) or
                    ((key[offset + 1].toInt() and 0xff) shl 8) or
                    (key[offset].toInt() and 0xff)
                val dataWord = (data[offset + 3].toInt() shl 24) or
                    ((data[offset + 2].toInt() and 0xff) shl 16) or
                    ((data[offset + 1].toInt() and 0xff) shl 8) or
                    (data[offset].toInt() and 0xff)
                // Unlike NativeBridge.decrypt, the constant is added to the data word before the
                // XOR rather than to the key word, so the two decoders give different results for
                // the same input.
                val result = keyWord xor (dataWord + 0x6271EDA4)
                data[offset] = result.toByte()
                data[offset + 1] = (result ushr 8).toByte()
                data[offset + 2] = (result ushr 16).toByte()
                data[offset + 3] = (result ushr 24).toByte()
                offset += 4
            }
            var remaining = data.size % 4
            while (remaining > 0) {
                // Tail bytes are XORed one at a time with the key byte at the same index, so the
                // key must be at least data.size long.
                val index = data.size - remaining
                if (key[index].toDouble() < Double.NaN) {
                    key[index] = (key[index] * 2).toByte()
                }
                data[index] = (data[index].toInt() xor key[index].toInt()).toByte()
                remaining--
            }
        }
    }

}
