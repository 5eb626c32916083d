/*
 * Detects signs of a rooted device through three checks, run in order by the companion's
 * checkEnvironment: a search of the app's files directory path, a line scan of one text file, and
 * a masked, checksummed query to the native layer. Each check returns true on detection and calls
 * report with a label and a detail string. Once one check returns true, the later ones are
 * skipped. The combined outcome becomes CheckFlags, which runCheck times and passes to dispatch
 * whenever initialize is called.
 */
package unnamed

import android.content.Context
import com.zallador.talsec_security.security.Natives
import java.io.BufferedReader
import java.io.FileReader
import java.nio.charset.StandardCharsets
import kotlin.random.Random

internal class RootDetector2(
    reporter: SecurityReporter,
    holder: ScanStateHolder,
) : SessionHandler(reporter, holder) {

    fun runCheck(context: Context) {
        // The check runs synchronously inside timed, and dispatch receives the CheckFlags it
        // produces.
        dispatch(timed { checkEnvironment(this, context) })
    }

    /** Reads a text file line by line and reports the first indicator found in it. */
    fun scanIndicatorFile(): Boolean {
        return try {
            val path = String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern()
            // use closes the reader on every path, including when a read throws. Any exception,
            // such as a missing or unreadable file, is caught below and returns false.
            BufferedReader(FileReader(path)).use { reader ->
                val hit = reader.lineSequence().mapNotNull { line ->
                    indicators.firstOrNull { line.contains(it) }
                }.firstOrNull()

                hit?.let {
                    report(
                        String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
                        indicators.indexOf(it).toString(),
                    )
                }
                hit != null
            }
        } catch (e: Exception) {
            String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern()
            e.toString()
            false
        }
    }

    /** Checks whether the app's internal data path contains any of the indicators. */
    fun checkFilesDirPath(context: Context): Boolean {
        // Matching runs against the lowercased path, so an indicator with uppercase letters can
        // never match here.
        val path = context.filesDir.absolutePath.lowercase()

        val hit = indicators.any { path.contains(it) }
        if (hit) {
            report(
                String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
                path,
            )
        }
        return hit
    }

    /** Asks the native layer about [pkg] and validates its masked, checksummed reply. */
    fun verifyWithNatives(pkg: String): Boolean {
        val rnd = Random
        // Both bytes are drawn fresh on each call, so a reply only validates against this call's
        // bOuter and mask.
        val bOuter = rnd.nextBytes(1).first()
        val mask = rnd.nextBytes(1).first()
        val resp = Natives.p(pkg, bOuter, mask)
        val label = String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern()

        if (resp == null) {
            logResult(label, String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern())
            return false
        }

        // Each reply byte is unmasked with mask. Example: mask 0x5A and reply [0x5B, 0x4B] give
        // decoded [0x01, 0x11], which splits into payload [0x01] and checksum 0x11.
        val decoded = resp.map { (it.toInt() xor mask.toInt()).toByte() }
        val payload = decoded.dropLast(1).toByteArray()
        val checksum = decoded.last()

        // The guard starts at bOuter and XORs in every payload byte. With bOuter 0x10 and payload
        // [0x01], the guard is 0x11, which matches the checksum in the example above.
        var guard = bOuter
        if (resp.size != 1) {
            for (b in payload) guard = (guard.toInt() xor b.toInt()).toByte()
        }
        if (checksum != guard) {
            logResult(label, String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern())
            return false
        }

        when {
            payload.contentEquals(codeA) -> {
                logResult(label, String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern())
                return false
            }
            payload.contentEquals(codeB) -> {
                logResult(label, String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern())
                return false
            }
            // A payload equal to codeC returns false without logging anything.
            payload.contentEquals(codeC) -> return false
        }

        // Anything other than a single 0 or 1 byte is logged as unexpected.
        if (!(payload.size == 1 && (payload[0].toInt() == 0 || payload[0].toInt() == 1))) {
            logResult(label, String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern())
        }
        // Only a payload whose first byte is 1 counts as a detection. In the traced example this
        // path reports and returns true.
        if (payload[0].toInt() == 1) {
            report(
                String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
                String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
            )
            return true
        }
        return false
    }

    override fun initialize(context: Context) {
        runCheck(context)
    }

    companion object {
        /** Runs the path, file and native checks; the first flag is set only when none of them detects anything. */
        private fun checkEnvironment(root: RootDetector2, context: Context): CheckFlags {
            // The || short-circuits, so this order decides which checks run and which one reports.
            val detected = root.checkFilesDirPath(context) ||
                root.scanIndicatorFile() ||
                root.verifyWithNatives(context.packageName)

            // The first flag is false exactly when some check detected something. The other two
            // are always true.
            return CheckFlags(!detected, true, true)
        }

        /**
         * Decrypts [enc] in place with [key]: each whole 4-byte little-endian word is XORed with the
         * matching key word plus a constant, the remaining bytes are XORed with the key bytes.
         */
        private fun decodeString(
            enc: ByteArray,
            key: ByteArray,
        ) {
            // The key must be at least as long as enc, because key bytes are read at every data
            // index. Example: for 10 bytes, tail is 2, words are processed at offsets 0 and 4, and
            // bytes 8 and 9 are XORed singly.
            val tail = enc.size % 4
            var offset = 0
            while (offset < enc.size - tail) {
                // The top byte is left unmasked because shl 24 pushes its sign-extension bits out
                // of the Int anyway.
                val keyWord = (key[offset + 3].toInt() shl 24) or
                    ((key[offset + 2].toInt() and 0xff) shl 16) or
                    ((key[offset + 1].toInt() and 0xff) shl 8) or
                    (key[offset].toInt() and 0xff)
                val dataWord = (enc[offset + 3].toInt() shl 24) or
                    ((enc[offset + 2].toInt() and 0xff) shl 16) or
                    ((enc[offset + 1].toInt() and 0xff) shl 8) or
                    (enc[offset].toInt() and 0xff)
                // The addition wraps in 32-bit Int arithmetic, and the result is written back low
                // byte first.
                val value = dataWord xor (keyWord + 0xe715d017.toInt())
                enc[offset] = value.toByte()
                enc[offset + 1] = (value ushr 8).toByte()
                enc[offset + 2] = (value ushr 16).toByte()
                enc[offset + 3] = (value ushr 24).toByte()
                offset += 4
            }
            for (remaining in tail downTo 1) {
                val index = enc.size - remaining
                enc[index] = (key[index].toInt() xor enc[index].toInt()).toByte()
            }
        }

        @JvmField
        val indicators: List<String> = listOf(
            String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
            String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
            String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
            String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
            String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
            String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
            String(byteArrayOf().also { decodeString(it, byteArrayOf()) }, StandardCharsets.UTF_8).intern(),
        )
    }
}
