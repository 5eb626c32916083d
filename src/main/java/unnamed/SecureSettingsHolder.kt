/*
 * Abstract task that writes a CheckFlags result into shared scan state. applyState sets progress
 * and the state id on the session, stores the enabled flag in the FlagBuffer, applies options,
 * then adds events only when the flags call for them.
 */
package unnamed

import java.nio.charset.StandardCharsets

abstract class SecureSettingsHolder(
    engine: SecurityReporter,
    val settings: FlagBuffer,
    val session: ScanStateHolder
) : BaseTask(engine) {

    fun applyState(state: CheckFlags) {
        session.apply {
            callback?.setProgress(DEFAULT_LEVEL)
            // Inside apply, this.state is the session's state, not the CheckFlags parameter, and
            // its id tags both events below.
            setStateId(this.state.id)

            // The enabled flag uses the same containsMarker test that gates recordEvent below.
            this@SecureSettingsHolder.setEnabled(state.containsMarker())

            this@SecureSettingsHolder.applyOptions(decode(byteArrayOf(), byteArrayOf()), state)
            if (state.hasFailure()) {
                this@SecureSettingsHolder.addEvent(decode(byteArrayOf(), byteArrayOf()), this.state.id)
            }
            if (state.containsMarker()) {
                recordEvent(this.state.id, decode(byteArrayOf(), byteArrayOf()))
            }
        }
    }

    /**
     * The answer follows the session's current state id.
     */
    override fun isActive(): Boolean = isLocked(session.state.id)

    fun setEnabled(flag: Boolean) {
        settings.updateFlag(PrefKeys.FieldSpec.ENABLED_FLAG, flag)
    }

    companion object {
        const val DEFAULT_LEVEL = 4

        @JvmField
        val textConstantOne = decode(byteArrayOf(), byteArrayOf())

        @JvmField
        val textConstantTwo = decode(byteArrayOf(), byteArrayOf())

        // XORs each data byte in place with the key byte at the same index, then reads it as UTF-8
        private fun decode(data: ByteArray, key: ByteArray): String {
            for (i in data.indices) {
                // The key must be at least as long as the data, or indexing throws.
                data[i] = (data[i].toInt() xor key[i].toInt()).toByte()
            }
            return String(data, StandardCharsets.UTF_8).intern()
        }
    }

    override val isLocked: Boolean
        get() {
            return false
        }
}
