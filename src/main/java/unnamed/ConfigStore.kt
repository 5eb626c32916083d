/*
 * Loads an app verification config and keeps a single shared store of it. loadStore builds the
 * store once, under a lock, from loadConfig. loadConfig chooses between a saved preference payload
 * and a bundled asset by comparing their versions. Both sources are JSON wrapping an encrypted
 * body: parseVerified decrypts the body, splits off a trailing eight-byte verification block,
 * checks it, decodes the config and requires its version to match the wrapper's. The getters read
 * the current payload, which runCommand can replace with a newly verified config and then save.
 */
package unnamed

import android.content.Context
import java.nio.charset.StandardCharsets
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

// Decodes a protected string: each byte is XORed with the key byte at the same position.
private fun decodeString(data: ByteArray, key: ByteArray): String {
    // Decodes in place, so the caller's array is overwritten; key must be at least as long as
    // data, or key[i] throws ArrayIndexOutOfBoundsException.
    for (i in data.indices) {
        data[i] = (data[i].toInt() xor key[i].toInt()).toByte()
    }
    // intern returns the pooled instance, so equal decoded strings share one object.
    return String(data, StandardCharsets.UTF_8).intern()
}

/**
 * payload is mutable and nullable; every getter returns null while it is null.
 */
class ConfigStore(var payload: AppVerificationConfig?) : StringListProvider,
    ResultCallback {

    companion object {
        /**
         * Volatile lets the unlocked first read in loadStore see a fully published store built by
         * another thread.
         */
        @Volatile
        private var instance: ConfigStore? = null
        @JvmField
        val primaryText: String = decodeString(byteArrayOf(), byteArrayOf())
        @JvmField
        val secondaryText: String = decodeString(byteArrayOf(), byteArrayOf())
        @JvmField
        val tertiaryText: String = decodeString(byteArrayOf(), byteArrayOf())
        @JvmField
        val quaternaryText: String = decodeString(byteArrayOf(), byteArrayOf())

        fun loadStore(context: Context): ConfigStore? {
            try {
                // The second null check inside synchronized stops two racing threads from both
                // building a store.
                return instance ?: synchronized(this) {
                    instance ?: ConfigStore(loadConfig(context)).also { instance = it }
                }
            } catch (e: Exception) {
                decodeString(byteArrayOf(), byteArrayOf())
                val logKey = decodeString(byteArrayOf(), byteArrayOf()) + e
            }
            return null
        }

        @Throws(ConfigException::class)
        fun loadConfig(context: Context): AppVerificationConfig {
            val storedPayload = ConfigCryptoHelper.loadPreference(
                context,
                decodeString(byteArrayOf(), byteArrayOf())
            )
            val assetJson = ConfigCryptoHelper.readAsset(
                context,
                decodeString(byteArrayOf(), byteArrayOf()),
                decodeString(byteArrayOf(), byteArrayOf())
            )
            // The asset is parsed first, so a malformed asset throws out of loadConfig even when a
            // stored payload exists.
            val assetData = Json.decodeFromString<VersionedData>(assetJson)

            // A stored config that differs from the bundled asset is used unless the asset is newer
            if (!storedPayload.isNullOrEmpty() && assetJson != storedPayload) {
                try {
                    decodeString(byteArrayOf(), byteArrayOf())
                    decodeString(byteArrayOf(), byteArrayOf())
                    val storedData = Json.decodeFromString<VersionedData>(storedPayload)
                    // When the asset is not newer, the stored data is verified and returned; if
                    // that verification throws, the catch below clears the vault and execution
                    // falls through to the asset path.
                    if (!ConfigCryptoHelper.isVersionGreater(
                            assetData.versionRaw,
                            storedData.versionRaw
                        )
                    ) {
                        return parseVerified(storedData.data, storedData.versionRaw)
                    }
                    decodeString(byteArrayOf(), byteArrayOf())
                    decodeString(byteArrayOf(), byteArrayOf())
                    PreferenceVault.clearPrimary()
                    PreferenceVault.clearSecondary()
                } catch (e: Exception) {
                    PreferenceVault.clearPrimary()
                    PreferenceVault.clearSecondary()
                    decodeString(byteArrayOf(), byteArrayOf())
                    decodeString(byteArrayOf(), byteArrayOf())
                }
                // Writing the asset JSON as the stored payload makes the next load see them equal
                // and skip this branch.
                ConfigCryptoHelper.savePreference(
                    context,
                    assetJson,
                    decodeString(byteArrayOf(), byteArrayOf())
                )
            }
            return parseVerified(assetData.data, assetData.versionRaw)
        }

        @Throws(ConfigException::class)
        fun parseVerified(encoded: String, expectedVersion: String): AppVerificationConfig {
            val rawBytes = ConfigCryptoHelper.decryptPayload(encoded)
            // The last 8 bytes hold two 4-byte verification fields
            val splitIndex = rawBytes.size - 8
            val configJson = String(rawBytes.copyOfRange(0, splitIndex), Charsets.UTF_8)

            // Text starting with a fixed marker is rejected before verification; the second check
            // only selects which message the exception carries.
            if (configJson.startsWith(decodeString(byteArrayOf(), byteArrayOf()))) {
                if (configJson.contains(decodeString(byteArrayOf(), byteArrayOf()))) {
                    throw ConfigException(decodeString(byteArrayOf(), byteArrayOf()))
                }
                throw ConfigException(decodeString(byteArrayOf(), byteArrayOf()))
            }

            val checksum = rawBytes.copyOfRange(splitIndex, rawBytes.size - 4)
            val signature = rawBytes.copyOfRange(rawBytes.size - 4, rawBytes.size)
            // Verification runs on the decrypted text before it is decoded as JSON.
            ConfigCryptoHelper.verifyChecksum(configJson, checksum, signature)

            val config = Json.decodeFromString<AppVerificationConfig>(configJson)
            // The version inside the decrypted config must equal the outer wrapper's version, or
            // the caller's code in runCommand.
            checkVersion(config, expectedVersion)
            return config
        }

        @Throws(ConfigException::class)
        fun checkVersion(config: AppVerificationConfig, expected: String) {
            if (config.version != expected) {
                throw ConfigException(decodeString(byteArrayOf(), byteArrayOf()))
            }
        }
    }

    /**
     * Each getter reads payload at call time, so it reflects any replacement made by runCommand.
     */
    override fun getPackageNamesList(): List<String>? = payload?.packageNamesList
    override fun getKeys(): List<String>? = payload?.keys
    override fun getVersion(): String? = payload?.version
    override fun getValues(): List<String>? = payload?.values
    override fun getGroups(): List<List<String>>? = payload?.permissions

    @Throws(ConfigException::class)
    override fun runCommand(data: String, code: String, context: Context) {
        // code serves as the expected version; payload is assigned only after parseVerified
        // succeeds, so a failure leaves it unchanged and nothing is saved.
        val parsed = Json.decodeFromString<VersionedData>(data)
        payload = parseVerified(parsed.data, code)
        decodeString(byteArrayOf(), byteArrayOf())
        decodeString(byteArrayOf(), byteArrayOf())
        // The raw wrapper JSON is saved, the same form loadConfig reads back as the stored
        // payload.
        ConfigCryptoHelper.savePreference(
            context,
            data,
            decodeString(byteArrayOf(), byteArrayOf())
        )
        decodeString(byteArrayOf(), byteArrayOf())
        decodeString(byteArrayOf(), byteArrayOf())
    }
}
