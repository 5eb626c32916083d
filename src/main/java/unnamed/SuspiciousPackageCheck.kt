/*
 * Scans the installed packages and reports those that match a configured name list, whose APK hash
 * is in a configured list, that have been granted a whole configured permission group, or whose
 * installer is not recognised. check calls scanPackages, which hands the companion's
 * scanInstalledPackages to runScan. Each package that PreferenceVault does not skip goes through
 * checkPackage, and its checks record their findings in a JsonEntrySet for that package. Flagged
 * packages become SuspiciousAppInfo items carrying the key that checkPackage returned, while
 * packages with no finding are stored with their lastUpdateTime so later scans skip them. No scan
 * runs when settings is null.
 */
package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.zallador.talsec_security.security.api.SuspiciousAppInfo
import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * settings supplies four lists: getAliases for package names, getKeys for file hashes, getGroups
 * for permission groups and getValues for installer names. refreshPolicy only decides when the
 * stored scan results are cleared.
 */
class SuspiciousPackageCheck(
    reporter: SecurityReporter,
    scanState: ScanStateHolder,
    val settings: StringListProvider?,
    val refreshPolicy: SessionListener?,
) : ThreatCheckBase(reporter, scanState) {
    fun checkWhitelist(packageInfo: PackageInfo, entries: JsonEntrySet): Boolean {
        val whitelist = settings?.getAliases()
        if (whitelist.isNullOrEmpty()) return false

        // A match here counts as a finding: checkPackage then returns its first key, and the
        // package is reported. The recorded value is the list position, so with aliases [a, b] and
        // package b, the entry gets "1".
        val validationKey = whitelist.indexOf(packageInfo.packageName)

        return if (validationKey >= 0) {
            entries.addEntry(JsonPair(decodeString(byteArrayOf(), byteArrayOf()), validationKey.toString()))
            true
        } else {
            false
        }
    }

    fun computeFileHash(file: File): String? {
        return try {
            // The file is read in 8192-byte chunks so that large APKs are never loaded whole. Any
            // exception, such as an unreadable file or an unknown algorithm name, gives null, and
            // checkFileHash then treats the package as not matching.
            val digest = MessageDigest.getInstance(decodeString(byteArrayOf(), byteArrayOf()))
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    digest.update(buffer, 0, bytesRead)
                }
            }
            digest.digest().toHexString()
        } catch (e: Exception) {
            null
        }
    }

    fun scanPackages(context: Context) {
        // Without settings there are no lists to compare against, so nothing is scanned and
        // nothing is dispatched.
        if (settings == null) return
        val resultEntries = mutableSetOf<JsonEntrySet>()
        val threatList = mutableSetOf<SuspiciousAppInfo>()
        val manager = context.packageManager

        // The flags from runScan are passed on together with a snapshot of the threats that
        // scanInstalledPackages collected.
        val flags = runScan { scanInstalledPackages(manager, this, resultEntries, threatList) }
        dispatchResult(flags, threatList.toList())
    }

    fun isUnknownInstaller(source: String): Boolean {
        val androidStore = source == decodeString(byteArrayOf(), byteArrayOf())
        // A null settings or an installer name missing from getValues leaves knownStore false. The
        // installer is then unknown unless it equals the fixed store name.
        val knownStore = settings?.getValues()?.contains(source) == true

        return !(androidStore || knownStore)
    }

    fun isSystemPath(packageInfo: PackageInfo): Boolean {
        val sourcePath = packageInfo.applicationInfo?.sourceDir
        // A null applicationInfo or sourceDir makes both prefix tests false, so the package is not
        // treated as being on a system path.
        val isProtectedPartition = sourcePath?.startsWith(decodeString(byteArrayOf(), byteArrayOf())) == true
        val isVendorPartition = sourcePath?.startsWith(decodeString(byteArrayOf(), byteArrayOf())) == true

        return isProtectedPartition || isVendorPartition
    }

    fun checkPackage(
        packageManager: PackageManager,
        packageInfo: PackageInfo,
        entries: JsonEntrySet,
    ): String? {
        // The branches are tried in order and the first true one picks the key, so a name-list
        // match wins over a hash match. The permission branch reports only when the installer
        // check also flags the package. Each check can add entries to the set as it runs.
        return when {
            checkWhitelist(packageInfo, entries) -> decodeString(byteArrayOf(), byteArrayOf())
            checkFileHash(packageInfo, entries) -> decodeString(byteArrayOf(), byteArrayOf())
            checkPermissionGroups(packageInfo, entries) &&
                checkInstaller(packageManager, packageInfo, entries) -> decodeString(byteArrayOf(), byteArrayOf())

            checkInstaller(packageManager, packageInfo, entries) -> decodeString(byteArrayOf(), byteArrayOf())
            else -> null
        }
    }

    fun checkFileHash(packageInfo: PackageInfo, entries: JsonEntrySet): Boolean {
        val blacklistHashes = settings?.getKeys()
        if (blacklistHashes.isNullOrEmpty()) return false

        // Without a source path there is no file to hash, so the package cannot match.
        val sourcePath = packageInfo.applicationInfo?.sourceDir ?: return false
        val file = File(sourcePath)
        val fileHash = computeFileHash(file)

        return if (fileHash != null && blacklistHashes.contains(fileHash)) {
            entries.addEntry(JsonPair(decodeString(byteArrayOf(), byteArrayOf()), fileHash))
            true
        } else {
            false
        }
    }

    fun isSystemApp(packageInfo: PackageInfo): Boolean {
        val applicationInfo = packageInfo.applicationInfo
        // Either bit is enough, so an updated system app is excluded as well as a
        // factory-installed one.
        return applicationInfo != null &&
            applicationInfo.flags and
            (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
    }

    fun checkPermissionGroups(packageInfo: PackageInfo, entries: JsonEntrySet): Boolean {
        val permissions = packageInfo.requestedPermissions
        val runtimePermissions = packageInfo.requestedPermissionsFlags
        val criticalGroups = settings?.getGroups()

        if (criticalGroups.isNullOrEmpty() || permissions == null || runtimePermissions == null) return false

        // requestedPermissionsFlags runs parallel to requestedPermissions, so index i gives the
        // flags for permission i. Only permissions that have the GRANTED bit are kept.
        val requestedDangerous =
            permissions.filterIndexed { index, _ ->
                runtimePermissions[index] and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0
            }
                .toSet()

        // A group matches only if all of its permissions are granted. With {A, B, C} granted,
        // group [A, B] matches and [A, D] does not. The search stops at the first match, so at
        // most one group is recorded.
        return criticalGroups.any { requiredGroup ->
            if (requiredGroup.isEmpty()) return@any false
            if (requiredGroup.any { !requestedDangerous.contains(it) }) return@any false

            entries.addEntry(JsonStringList(decodeString(byteArrayOf(), byteArrayOf()), requiredGroup))
            true
        }
    }

    fun isExcluded(packageInfo: PackageInfo): Boolean {
        return isSystemApp(packageInfo) || isSystemPath(packageInfo)
    }

    override fun check(context: Context) {
        scanPackages(context)
    }

    /**
     * Each byte is formatted separately by formatByteHex and the parts are joined without a
     * separator.
     */
    fun ByteArray.toHexString(): String =
        this.joinToString("") { formatByteHex(it) }

    fun checkInstaller(
        packageManager: PackageManager,
        packageInfo: PackageInfo,
        entries: JsonEntrySet,
    ): Boolean {
        // System apps are never reported for their installer and get no entry.
        if (isExcluded(packageInfo)) return false

        val packageName = packageInfo.packageName
        val installerSource =
            try {
                // Versions before Android R only have the deprecated getInstallerPackageName.
                // Later versions use the initiating package from getInstallSourceInfo.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    @Suppress("DEPRECATION")
                    packageManager.getInstallerPackageName(packageName)
                        ?: decodeString(byteArrayOf(), byteArrayOf())
                } else {
                    packageManager.getInstallSourceInfo(packageName).initiatingPackageName
                        ?: decodeString(byteArrayOf(), byteArrayOf())
                }
            } catch (e: Exception) {
                // If the lookup fails, for example because the package is removed during the scan,
                // the same fixed fallback name is used as when the installer is null.
                decodeString(byteArrayOf(), byteArrayOf())
            }

        return if (isUnknownInstaller(installerSource)) {
            entries.addEntry(JsonPair(decodeString(byteArrayOf(), byteArrayOf()), installerSource))
            true
        } else {
            false
        }
    }

    private companion object {
        fun scanInstalledPackages(
            packageManager: PackageManager,
            controller: SuspiciousPackageCheck,
            resultEntries: MutableSet<JsonEntrySet>,
            threatList: MutableSet<SuspiciousAppInfo>,
        ): CheckFlags {
            val installedPackages =
                packageManager.getInstalledPackages(
                    PackageManager.GET_META_DATA or PackageManager.GET_PERMISSIONS,
                )

            // When refreshPolicy is ready, both stores are cleared, so every package is checked
            // again on this pass.
            if (controller.refreshPolicy?.isReady() == true) {
                PreferenceVault.instance.clearSecondary()
                PreferenceVault.instance.clearPrimary()
            }

            installedPackages.forEach { packageInfo ->
                val packageName = packageInfo.packageName
                val vault = PreferenceVault.instance
                // A package is examined only when the vault has no primary entry for its name and
                // the stored time differs from its current lastUpdateTime. An app update therefore
                // brings it back into the scan.
                if (!vault.containsPrimary(packageName) &&
                    !vault.equalsLong(packageName, packageInfo.lastUpdateTime)
                ) {
                    val entries = JsonEntrySet()
                    val validationKey =
                        controller.checkPackage(packageManager, packageInfo, entries)
                    if (validationKey != null) {
                        // Empty entry sets are not kept, but the package is still added to
                        // threatList.
                        if (entries.entries.isNotEmpty()) resultEntries.add(entries)
                        threatList.add(SuspiciousAppInfo(packageInfo, validationKey))
                    } else {
                        // Remember packages that passed so they are skipped until they are updated.
                        vault.putLong(packageName, packageInfo.lastUpdateTime)
                    }
                }
            }

            // dispatchEntries is called only when at least one flagged package produced entries.
            if (resultEntries.isNotEmpty()) {
                controller.dispatchEntries(resultEntries)
            }

            return CheckFlags(
                isThreat = threatList.isEmpty(),
                hasJailbreak = true,
                hasTamper = true,
            )
        }

        private fun formatByteHex(value: Byte): CharSequence =
            String.format(decodeString(byteArrayOf(), byteArrayOf()), value)

        private fun decodeString(data: ByteArray, key: ByteArray): String {
            // data is changed in place, so it must not be shared or decoded twice. The result is
            // interned, so equal strings share one instance.
            unscramble(data, key)
            return String(data, StandardCharsets.UTF_8).intern()
        }

        // Restores an obfuscated string in place: whole 4-byte blocks are combined with the key
        // as little-endian words, the remaining tail bytes are XORed with the key bytes.
        private fun unscramble(data: ByteArray, key: ByteArray) {
            // Only whole 4-byte blocks go through the word step. For a 10-byte array, blockEnd is
            // 8, giving two block passes, and bytes 8 and 9 are left for the tail loop. key must
            // be at least as long as data.
            val blockEnd = data.size - data.size % 4
            var offset = 0
            while (offset < blockEnd) {
                val keyByte2 = (key[offset + 2].toInt() and 0xff) shl 16
                // No mask is needed here because shifting left by 24 pushes the sign-extended
                // upper bits out of the 32-bit int. The same holds for data[offset + 3] below.
                val keyByte3 = key[offset + 3].toInt() shl 24
                val keyHigh = KeyWordPacker.pack(keyByte2, keyByte3, 1, keyByte2.inv() or keyByte3.inv())
                val keyWord =
                    keyHigh or
                        ((key[offset + 1].toInt() and 0xff) shl 8) or
                        (key[offset].toInt() and 0xff)
                val dataWord =
                    (data[offset + 3].toInt() shl 24) + 1651633572 +
                        ((data[offset + 2].toInt() and 0xff) shl 16) +
                        (data[offset].toInt() and 0xff) +
                        ((data[offset + 1].toInt() and 0xff) shl 8)
                val mixed = BlockMixer.mix(keyWord or dataWord, 2, keyWord, dataWord)
                // The mixed word is written back low byte first, the same little-endian order in
                // which it was read.
                data[offset] = mixed.toByte()
                data[offset + 1] = (mixed ushr 8).toByte()
                data[offset + 2] = (mixed ushr 16).toByte()
                data[offset + 3] = (mixed ushr 24).toByte()
                offset += 4
            }

            var remaining = data.size % 4
            // Each tail byte is XORed with the key byte at the same index.
            while (remaining >= 1) {
                val index = data.size - remaining
                data[index] = (data[index].toInt() xor key[index].toInt()).toByte()
                remaining--
            }
        }
    }
}
