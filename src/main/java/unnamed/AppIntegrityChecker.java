/*
 * Checks the running app's own package against configured expectations and folds the outcomes into
 * a CheckFlags result. runAllChecks reads a global setting, inspects the package signatures
 * through PackageManager, and compares Base64 digests of the signing certificates against
 * signatureConfig.getValues(). It also sends scrambled inputs with per-call random byte keys to
 * native routines on Natives.Ⰰ㦎. Findings are recorded through the inherited putValue,
 * putCertificate, putList, putHashList and logError. Every string key, digest algorithm name and
 * certificate type is produced at runtime by transformBytes. runCheckAsync, reached from
 * performCheck, schedules runAllChecks through the inherited execute.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Base64;

import com.zallador.talsec_security.security.Natives;
import com.zallador.talsec_security.security.api.MemoryRewrite;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Pair;
import kotlin.random.Random;

public final class AppIntegrityChecker extends SessionTaskBase {
    /**
     * Supplies the installer string through getVersion; checkInstaller treats a null result as
     * failure.
     */
    public final AppConfig installerProvider;
    /**
     * getValues holds the approved Base64 digests that every hash comparison here uses; getAliases
     * is both the list handed to the native signature call and the list isPackageAllowed rejects.
     */
    public final CommandSpec signatureConfig;

    /**
     * commandSpec becomes signatureConfig and appConfig becomes installerProvider; the reporter,
     * flags and state holder go to the superclass.
     */
    public AppIntegrityChecker(
            SecurityReporter securityReporter,
            FlagBuffer flags,
            ScanStateHolder stateHolder,
            CommandSpec commandSpec,
            AppConfig appConfig
    ) {
        super(securityReporter, flags, stateHolder);
        this.signatureConfig = commandSpec;
        this.installerProvider = appConfig;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    /**
     * Thin wrapper over PackageManager.getPackageInfo for this app's own package;
     * NameNotFoundException propagates to the caller.
     */
    public final PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        String pkgName = context.getPackageName();
        return context.getPackageManager().getPackageInfo(pkgName, flags);
    }

    /**
     * True only when the global setting is exactly 1; an absent setting reads as 0, so a missing
     * value counts as false.
     */
    public final boolean isPackageAllowedFor(Context context) {
        return this.getGlobalSettingInt(context) == 1;
    }

    /**
     * Maps NameNotFoundException to an empty array, which checkSignatureArray then handles as its
     * zero-signature case instead of failing.
     */
    public final Signature[] getSignaturesOrEmpty(Context context) {
        try {
            return this.fetchSignatures(context);
        } catch (PackageManager.NameNotFoundException e) {
            return new Signature[0];
        }
    }

    /**
     * Reads signatures with GET_SIGNATURES, the same source checkLegacySignatures uses on API
     * levels below 28.
     */
    public final Signature[] fetchSignatures(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        return context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                .signatures;
    }

    public final boolean checkNativeSignature(Context context) {
        // Two random single bytes per call act as keys: the alias list is scrambled with them
        // before the native call, and the same pair is needed to decode the reply, so they must
        // not change between those steps.
        byte key1 = Random.Default.nextBytes(1)[0];
        byte key2 = Random.Default.nextBytes(1)[0];
        String[] sigList = this.signatureConfig.getAliases();
        String[] scrambled = this.scrambleArray(sigList, key1, key2);
        byte[] data = Natives.Ⰰ㦎.h(context, scrambled, key1, key2);
        byte[] keyBytes = new byte[0];
        byte[] nonce = new byte[0];
        String expectedFlag;
        // transformBytes rewrites keyBytes and nonce in place, so the String must be built after
        // the call, never before.
        transformBytes(keyBytes, nonce);
        expectedFlag = new String(keyBytes, StandardCharsets.UTF_8).intern();
        // A null from decodeString is the failure case; any non-null value is stored under a
        // second decoded key and the check passes.
        String result = this.decodeString(data, key1, key2, expectedFlag);
        if (result != null) {
            byte[] keyBytes1 = new byte[0];
            byte[] nonce1 = new byte[0];
            transformBytes(keyBytes1, nonce1);
            String resultKey = new String(keyBytes1, StandardCharsets.UTF_8).intern();
            this.putValue(resultKey, result);
            return true;
        }
        return false;
    }
    /**
     * Same flow as checkNativeSignature, but it sends the approved digest values and decodes the
     * reply into a pair of a string and an X509Certificate.
     */
    public final boolean checkNativeCertificates(Context context) {
        byte key1 = Random.Default.nextBytes(1)[0];
        byte key2 = Random.Default.nextBytes(1)[0];
        String[] knownSigs = this.signatureConfig.getValues();
        String[] scrambled = this.scrambleArray(knownSigs, key1, key2);
        byte[] data = Natives.Ⰰ㦎.j(context, scrambled, key1, key2);
        byte[] keyBytes = new byte[0];
        byte[] nonce = new byte[0];
        String expectedFlag;
        transformBytes(keyBytes, nonce);
        expectedFlag = new String(keyBytes, StandardCharsets.UTF_8).intern();
        Pair<String, X509Certificate> result = this.decodePair(data, key1, key2, expectedFlag);
        // Each non-null part of the pair is stored on its own; a non-null pair passes even when
        // both of its parts are null.
        if (result != null) {
            if (result.component1() != null) {
                byte[] keyBytes1 = new byte[0];
                byte[] nonce1 = new byte[0];
                transformBytes(keyBytes1, nonce1);
                String keyStr = new String(keyBytes1, StandardCharsets.UTF_8).intern();
                this.putValue(keyStr, result.component1());
            }
            if (result.component2() != null) {
                byte[] keyBytes2 = new byte[0];
                byte[] nonce2 = new byte[0];
                transformBytes(keyBytes2, nonce2);
                String caKey = new String(keyBytes2, StandardCharsets.UTF_8).intern();
                this.putCertificate(caKey, result.component2());
            }
            return true;
        }
        return false;
    }
    /**
     * The installed APK path is scrambled with fresh random keys and sent to the native call,
     * whose reply decodes to an integer file descriptor; null means failure before any file is
     * read.
     */
    public final boolean checkApkZipCertificates(Context context) {
        byte key1 = Random.Default.nextBytes(1)[0];
        byte key2 = Random.Default.nextBytes(1)[0];
        String apkPath = context.getPackageResourcePath();
        String scrambled = this.scrambleString(apkPath, key1, key2);
        byte[] fdBytes = Natives.Ⰰ㦎.n(scrambled, key1, key2);
        byte[] flagBytes = new byte[0];
        byte[] nonce = new byte[0];
        String flag;
        transformBytes(flagBytes, nonce);
        flag = new String(flagBytes, StandardCharsets.UTF_8).intern();
        Integer fd = this.decodeFd(fdBytes, key1, key2, flag);
        if (fd == null) return false;
        // adoptFd gives ownership of the descriptor to the ParcelFileDescriptor, and
        // try-with-resources closes the zip stream first and then the descriptor.
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(fd);
             ZipInputStream zis = new ZipInputStream(new FileInputStream(pfd.getFileDescriptor()))) {
            // decoded and discarded
            byte[] skippedBytes = new byte[0];
            byte[] nonce2 = new byte[0];
            transformBytes(skippedBytes, nonce2);
            new String(skippedBytes, StandardCharsets.UTF_8).intern();
            ZipEntry entry;
            // Entries are visited in archive order; only names matching the decoded pattern are
            // parsed, and the first one whose digest is approved returns true at once.
            while ((entry = zis.getNextEntry()) != null) {
                byte[] regexBytes = new byte[0];
                byte[] regexNonce = new byte[0];
                transformBytes(regexBytes, regexNonce);
                String certRegex = new String(regexBytes, StandardCharsets.UTF_8).intern();
                if (entry.getName().matches(certRegex)) {
                    byte[] typeBytes = new byte[0];
                    byte[] nonce3 = new byte[0];
                    transformBytes(typeBytes, nonce3);
                    String certType = new String(typeBytes, StandardCharsets.UTF_8).intern();
                    CertificateFactory factory = CertificateFactory.getInstance(certType);
                    // generateCertificate reads from the zip stream positioned at the current
                    // entry, so it sees at most that entry's bytes.
                    X509Certificate cert = (X509Certificate) factory.generateCertificate(zis);
                    byte[] certDER = cert.getEncoded();
                    byte[] certDigest = computeDigest(certDER);
                    // Flag 2 is Base64.NO_WRAP, the same encoding encodeSignatureHash produces, so
                    // the string compares directly with the signatureConfig values.
                    String b64 = new String(Base64.encode(certDigest, 2), StandardCharsets.UTF_8);
                    String[] approved = this.signatureConfig.getValues();
                    boolean allowed = false;
                    for (String approvedVal : approved) {
                        if (approvedVal.equals(b64)) {
                            allowed = true;
                            break;
                        }
                    }
                    if (allowed) return true;
                }
            }
            // Reached when no matching entry had an approved digest, including when no entry name
            // matched at all.
            byte[] failKeyBytes = new byte[0];
            byte[] failKeyNonce = new byte[0];
            transformBytes(failKeyBytes, failKeyNonce);
            String failKey = new String(failKeyBytes, StandardCharsets.UTF_8).intern();
            byte[] failMsgArray = new byte[0];
            byte[] failMsgNonce = new byte[0];
            transformBytes(failMsgArray, failMsgNonce);
            String failMsg = new String(failMsgArray, StandardCharsets.UTF_8).intern();
            this.logError(failKey, failMsg);
            return false;
        } catch (Exception e) {
            byte[] errKeyBytes = new byte[0];
            byte[] errNonce = new byte[0];
            transformBytes(errKeyBytes, errNonce);
            String errKey = new String(errKeyBytes, StandardCharsets.UTF_8).intern();
            this.logError(errKey, e.getMessage());
            return false;
        }
    }
    /**
     * Every hash in sigList must equal some approved value. An empty sigList returns true, and an
     * empty approved list fails any non-empty sigList. Example: approved {A, B} with sigList [A,
     * C] fails at C.
     */
    public final boolean allSignaturesKnown(List<String> sigList) {
        for (String sig : sigList) {
            boolean found = false;
            for (String known : this.signatureConfig.getValues()) {
                if (sig.equals(known)) { found = true; break; }
            }
            if (!found) return false;
        }
        return true;
    }
    /**
     * Returns checkSignatureArray's result for the app's signatures: true for the missing,
     * multiple or single-untrusted cases.
     */
    public final boolean allSignaturesKnownFor(Context context) {
        Signature[] signatures = this.getSignaturesOrEmpty(context);
        return this.checkSignatureArray(signatures);
    }
    /**
     * Settings.Global.getInt returns the default 0 when the decoded setting name is absent or not
     * an integer.
     */
    public final int getGlobalSettingInt(Context context) {
        ContentResolver resolver = context.getContentResolver();
        byte[] keyBytes = new byte[0];
        byte[] nonce = new byte[0];
        transformBytes(keyBytes, nonce);
        String key = new String(keyBytes, StandardCharsets.UTF_8).intern();
        return Settings.Global.getInt(resolver, key, 0);
    }

    // Returns false when the package is in the configured list; otherwise records the package name and returns true.
    public final boolean isPackageAllowed(Context context, String currentPackage) {
        // Matching is exact and case-sensitive, via equals.
        String[] badPkgs = this.signatureConfig.getAliases();
        for (String bad : badPkgs) {
            if (bad.equals(currentPackage)) return false;
        }
        byte[] keyBytes = new byte[0];
        byte[] nonce = new byte[0];
        transformBytes(keyBytes, nonce);
        String packageKey = new String(keyBytes, StandardCharsets.UTF_8).intern();
        // The stored value is context.getPackageName(), not currentPackage; the two differ only
        // when a caller passes another name.
        this.putValue(packageKey, context.getPackageName());
        return true;
    }
    public final boolean checkInstaller() {
        // Any non-null value is stored and passes; only null fails.
        String installer = this.installerProvider.getVersion();
        if (installer != null) {
            byte[] keyBytes = new byte[0];
            byte[] nonce = new byte[0];
            transformBytes(keyBytes, nonce);
            String installerKey = new String(keyBytes, StandardCharsets.UTF_8).intern();
            this.putValue(installerKey, installer);
            return true;
        }
        return false;
    }
    public final boolean isPreOreoGlobalSettingEnabled(Context context) {
        // The SDK check comes first, so on API level 26 and above the setting is never read and
        // the result is false.
        return Build.VERSION.SDK_INT < 26 && this.isPackageAllowedFor(context);
    }
    public final boolean isCurrentPackageAllowed(Context context) {
        return this.isPackageAllowed(context, context.getPackageName());
    }
    /**
     * SigningInfo exists from API level 28, so newer devices take checkSigningInfo and older ones
     * the GET_SIGNATURES path. A missing package is logged and reported as a boxed false.
     */
    public final Boolean checkSigningAny(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                return this.checkSigningInfo(context);
            }
            return this.checkLegacySignatures(context);
        } catch (PackageManager.NameNotFoundException e) {
            byte[] keyBytes = new byte[0];
            byte[] nonce = new byte[0];
            transformBytes(keyBytes, nonce);
            String errKey = new String(keyBytes, StandardCharsets.UTF_8).intern();
            this.logError(errKey, e.getMessage());
            return false;
        }
    }

    public final boolean checkLegacySignatures(Context context) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                .signatures;

        // A null or empty array skips the comparison and falls through to the logged failure below
        // instead of passing.
        if (signatures != null && signatures.length != 0) {
            try {
                List<String> hashes = this.toHashList(signatures);
                // All hashes must be approved, so one unknown signer among several fails the
                // check; a mismatch stores both the hashes and the parsed certificates.
                if (!this.allSignaturesKnown(hashes)) {
                    String failKey = "";
                    this.logAndStoreMismatch(failKey, signatures, hashes);
                    return false;
                }
                return true;
            } catch (ErrorCodeException ex) {
                byte[] keyBytes = new byte[0];
                byte[] nonce = new byte[0];
                transformBytes(keyBytes, nonce);
                String errKey = new String(keyBytes, StandardCharsets.UTF_8).intern();
                this.logError(errKey, ex.getMessage());
                return false;
            }
        }
        byte[] keyBytes2 = new byte[0];
        byte[] nonce2 = new byte[0];
        transformBytes(keyBytes2, nonce2);
        String emptyErrKey = new String(keyBytes2, StandardCharsets.UTF_8).intern();
        byte[] msgBytes2 = new byte[0];
        byte[] msgNonce2 = new byte[0];
        transformBytes(msgBytes2, msgNonce2);
        String emptyErrMsg = new String(msgBytes2, StandardCharsets.UTF_8).intern();
        this.logError(emptyErrKey, emptyErrMsg);
        return false;
    }

    public final boolean checkSigningInfo(Context context) throws PackageManager.NameNotFoundException {
        String pkgName = context.getPackageName();
        SigningInfo signingInfo = context.getPackageManager()
                .getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo;

        // With several signers, every APK content signer must be approved, the same all-match rule
        // checkLegacySignatures applies.
        if (signingInfo.hasMultipleSigners()) {
            Signature[] sigs = signingInfo.getApkContentsSigners();
            if (sigs != null && sigs.length != 0) {
                try {
                    List<String> hashes = this.toHashList(sigs);
                    if (!this.allSignaturesKnown(hashes)) {
                        byte[] msgBytes = new byte[]{68};
                        byte[] tag = new byte[0];
                        transformBytes(msgBytes, tag);
                        String msg = new String(msgBytes, StandardCharsets.UTF_8).intern();
                        this.logAndStoreMismatch(msg, sigs, hashes);
                        return false;
                    }
                    return true;
                } catch (ErrorCodeException ex) {
                    byte[] keyBytes = new byte[0];
                    byte[] nonce = new byte[0];
                    transformBytes(keyBytes, nonce);
                    String errKey = new String(keyBytes, StandardCharsets.UTF_8).intern();
                    this.logError(errKey, ex.getMessage());
                    return false;
                }
            }
            byte[] key1Bytes = new byte[0];
            byte[] nonce1 = new byte[0];
            transformBytes(key1Bytes, nonce1);
            String emptyKey = new String(key1Bytes, StandardCharsets.UTF_8).intern();
            byte[] msg1Bytes = new byte[0];
            byte[] nonce2 = new byte[0];
            transformBytes(msg1Bytes, nonce2);
            String emptyMsg = new String(msg1Bytes, StandardCharsets.UTF_8).intern();
            this.logError(emptyKey, emptyMsg);
            return false;
        }

        // With a single signer, the signing certificate history is used instead; it can include
        // earlier rotated keys as well as the current one.
        Signature[] history = signingInfo.getSigningCertificateHistory();
        if (history == null || history.length == 0) {
            byte[] key1Bytes = new byte[0];
            byte[] nonce1 = new byte[0];
            transformBytes(key1Bytes, nonce1);
            String emptyKey = new String(key1Bytes, StandardCharsets.UTF_8).intern();
            byte[] msg1Bytes = new byte[0];
            byte[] nonce2 = new byte[0];
            transformBytes(msg1Bytes, nonce2);
            String emptyMsg = new String(msg1Bytes, StandardCharsets.UTF_8).intern();
            this.logError(emptyKey, emptyMsg);
            return false;
        }

        try {
            List<String> hashes = this.toHashList(history);
            // containsKnownSignature is an any-match, unlike the all-match used for multiple
            // signers. For example, history [old, current] passes if only old is approved.
            if (!this.containsKnownSignature(hashes)) {
                byte[] msgBytes = new byte[]{-57};
                byte[] tag = new byte[0];
                transformBytes(msgBytes, tag);
                String msg = new String(msgBytes, StandardCharsets.UTF_8).intern();
                this.logAndStoreMismatch(msg, history, hashes);
                return false;
            }
            return true;
        } catch (ErrorCodeException ex) {
            byte[] keyBytes = new byte[0];
            byte[] nonce = new byte[0];
            transformBytes(keyBytes, nonce);
            String errKey = new String(keyBytes, StandardCharsets.UTF_8).intern();
            this.logError(errKey, ex.getMessage());
            return false;
        }
    }

    /**
     * Returns true on the first hash equal to any approved value; an empty hash list returns
     * false.
     */
    public final boolean containsKnownSignature(List<String> hashes) {
        for (String h : hashes) {
            for (String known : this.signatureConfig.getValues()) {
                if (h.equals(known)) return true;
            }
        }
        return false;
    }
    /**
     * Turns a digest failure into false and records the error message with putValue, so
     * checkSignatureArray treats it like an untrusted signature.
     */
    public final boolean isSignatureTrustedSafe(Signature signature) {
        try {
            return this.isSignatureTrusted(signature);
        } catch (ErrorCodeException e) {
            byte[] keyBytes = new byte[0];
            byte[] nonce = new byte[0];
            transformBytes(keyBytes, nonce);
            String errorKey = new String(keyBytes, StandardCharsets.UTF_8).intern();
            this.putValue(errorKey, e.getMessage());
            return false;
        }
    }

    /**
     * Compares the signature's Base64 digest with each approved value by exact string equality.
     */
    public final boolean isSignatureTrusted(Signature signature) throws ErrorCodeException {
        String hash = this.encodeSignatureHash(signature);
        for (String known : this.signatureConfig.getValues()) {
            if (known.equals(hash)) return true;
        }
        return false;
    }

    // Returns true when there is no signature, more than one, or a single untrusted one.
    public final boolean checkSignatureArray(Signature[] signatures) {
        String code;
        String msg;
        // Zero signatures, as getSignaturesOrEmpty yields for a missing package, record a decoded
        // code and message and return true.
        if (signatures.length == 0) {
            byte[] codeBytes = new byte[0];
            byte[] msgBytes = new byte[0];
            transformBytes(codeBytes, msgBytes);
            code = new String(codeBytes, StandardCharsets.UTF_8).intern();
            msg = new String(msgBytes, StandardCharsets.UTF_8);
        } else if (signatures.length == 1) {
            // A single signature returns false only when it is trusted; otherwise its hash and
            // parsed certificate are recorded before true is returned.
            if (!this.isSignatureTrustedSafe(signatures[0])) {
                try {
                    byte[] keyBytes1 = new byte[0];
                    byte[] nonce1 = new byte[0];
                    transformBytes(keyBytes1, nonce1);
                    String key1Str = new String(keyBytes1, StandardCharsets.UTF_8).intern();
                    // encodeSignatureHash runs again here; if it or certificate parsing throws,
                    // the catch stores the error message instead, and any entry already stored
                    // stays.
                    this.putValue(key1Str, this.encodeSignatureHash(signatures[0]));
                    byte[] keyBytes2 = new byte[0];
                    byte[] nonce2 = new byte[0];
                    transformBytes(keyBytes2, nonce2);
                    String key2Str = new String(keyBytes2, StandardCharsets.UTF_8).intern();
                    this.putCertificate(key2Str, toCertificate(signatures[0]));
                } catch (Exception e) {
                    byte[] keyBytes3 = new byte[0];
                    byte[] nonce3 = new byte[0];
                    transformBytes(keyBytes3, nonce3);
                    String key3Str = new String(keyBytes3, StandardCharsets.UTF_8).intern();
                    this.putValue(key3Str, e.getMessage());
                }
                return true;
            }
            return false;
        } else {
            // More than one signature takes the same record-and-return-true path as none, with its
            // own decoded code and message.
            byte[] codeBytes = new byte[0];
            byte[] msgBytes = new byte[0];
            transformBytes(codeBytes, msgBytes);
            code = new String(codeBytes, StandardCharsets.UTF_8).intern();
            msg = new String(msgBytes, StandardCharsets.UTF_8);
        }
        this.putValue(code, msg.intern());
        return true;
    }

    public void runCheckAsync(final Context context) {
        // The lambda captures context, so runAllChecks later runs with this same Context whenever
        // the wrapped supplier is invoked.
        this.execute(this.wrapSupplier((BaseTask.ContextSupplier) () -> this.runAllChecks(context)));
    }
    /**
     * Checks run in a fixed order and each records its own findings, so all of them run even after
     * an earlier one has settled the outcome.
     */
    public final CheckFlags runAllChecks(Context context) {
        boolean oreoSourcesAllowed = this.isPreOreoGlobalSettingEnabled(context);
        // Only this result and the signature-array result are written to ConfigManager; the other
        // outcomes reach only CheckFlags.
        ConfigManager.set(PrefKeys.FieldSpec.KEY_UNKNOWN_SOURCES, oreoSourcesAllowed);

        Signature[] signatures = this.getSignaturesOrEmpty(context);
        boolean sigOk = this.checkSignatureArray(signatures);

        ConfigManager.set(PrefKeys.FieldSpec.KEY_NATIVE_CHECK, sigOk);
        boolean pkgAllowed = this.isPackageAllowed(context, context.getPackageName());

        boolean nativeOk = this.checkNativeSignature(context);

        boolean zipHeaderOk = this.checkNativeCertificates(context);

        boolean installerOk = this.checkInstaller();

        byte[] keyBytes = new byte[0];
        byte[] nonce = new byte[0];
        transformBytes(keyBytes, nonce);
        String keyStr = new String(keyBytes, StandardCharsets.UTF_8).intern();
        byte[] nonce2 = new byte[0];
        byte[] tagBytes = new byte[0];
        transformBytes(nonce2, tagBytes);
        String tagStr = new String(nonce2, StandardCharsets.UTF_8).intern();

        // checkSigningAny runs only when the two decoded strings are equal; otherwise signing is
        // treated as untrusted.
        boolean signingTrusted = keyStr.equals(tagStr) ? this.checkSigningAny(context).booleanValue() : false;
        // The first flag ends up set only when isPackageAllowed and checkSignatureArray both
        // return false. The second is set only when checkInstaller, checkNativeSignature and
        // checkNativeCertificates all return false. Example: a null installer with a successful
        // native signature check leaves the second flag false.
        pkgAllowed |= sigOk;
        installerOk |= nativeOk | zipHeaderOk;

        // Each CheckFlags argument is the negation of its combined boolean.
        return new CheckFlags(!pkgAllowed, !installerOk, !signingTrusted);
    }


    @Override
    public void performCheck(Context context) {
        this.runCheckAsync(context);
    }

    @Override
    public boolean isReady() {
        // An empty list from ConfigProvider makes this true, because allSignaturesKnown fails only
        // on an unmatched entry.
        return this.allSignaturesKnown(ConfigProvider.get().getKnownSignatures());
    }

    // Decodes an obfuscated string constant in place; the key array is modified as well.
    private static void transformBytes(byte[] data, byte[] key) {
        // input aliases data, and keyBuf later aliases key, so every write below changes the
        // caller's arrays.
        byte[] input = data;
        byte[] keyBuf = null;
        int tailIndex = 0;
        int blockIndex = 0;
        int remainder = 0;
        int state = -894652659;
        byte[] dataBuf = null;
        // Each pass derives a case value from state, and only the returning case leaves the loop;
        // writes to state pick the next step. Identities used throughout: (a ^ b) + (a & b) * 2 is
        // a + b, a + b - (a & b) is a | b, and a + b - 2 * (a & b) is a ^ b.
        while (true) {
            int stateMix = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateShift = state >>> 8;
            int stateOr = stateShift + stateMix - (stateShift & stateMix);
            int stateSum = (stateOr ^ 0x56e7650f) + (stateOr & 0x56e7650f) * 2;
            int flag = 1;
            switch (stateSum - 1434379843 + (~stateSum & 0x557ee643) * 2) {
                case -1970406716:
                    {
                        // Rewrites one key byte from two key bytes. By 2 * (a & ~b) - (a ^ b) = a
                        // - b with b the negated target, the new byte is previous plus target,
                        // modulo 256.
                        int length = dataBuf.length;
                        int negTail = 0 - tailIndex;
                        int invNegTail = ~negTail;
                        int targetIndex = (length | negTail) - (0x23ed3929 & invNegTail & length) + ((negTail | 0x23ed3929) & length);
                        byte target = keyBuf[targetIndex];
                        int sourceLength = dataBuf.length;
                        byte previous = keyBuf[(sourceLength ^ invNegTail) + (negTail | sourceLength) * 2 + 1];
                        int negTarget = (byte) 0 - (byte) target;
                        keyBuf[targetIndex] = (byte) ((byte) ((byte) 2 * (byte) (previous & ~negTarget)) - (byte) (previous ^ negTarget));
                        state = -34715366;
                        continue;
                    }
                case -1882653318:
                    {
                        // For blockIndex a multiple of four, blockIndex | 0xfffffffc is -4, so
                        // index3 is blockIndex + 3; in the same way index2 is blockIndex + 2.
                        // Example: blockIndex 8 gives index3 11 and index2 10.
                        int index3 = blockIndex - 1 - (blockIndex | 0xfffffffc);
                        byte keyByte3 = (byte) keyBuf[index3];
                        int keyPart3 = (keyByte3 & 0x1000000) * (keyByte3 | 0x1000000) + (keyByte3 & 0xfeffffff) * (~keyByte3 & 0x1000000);
                        int index2 = blockIndex + 3 + (-1 - blockIndex | 0xfffffffd);
                        int keyByte2 = keyBuf[index2] & 0xff;
                        int keyPart2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyHigh = ~((keyPart3 | (0x45bca602 | ~keyPart2)) - (keyPart2 & 0x45bca602 | keyPart3));
                        int index1 = NextByteIndex.of(0x29123d34 & blockIndex, blockIndex, 1, 0x29123d35 & blockIndex);
                        int keyByte1 = keyBuf[index1] & 0xff;
                        int keyMid = (~keyHigh & keyByte1 * (~keyByte1 & 0x100)) + keyHigh;
                        // keyWord uses key bytes at the same four positions as the data bytes
                        // below, so key must be at least as long as data.
                        int keyWord = keyMid - 1 - (~(keyBuf[blockIndex] & 0xff) | keyMid);
                        byte dataByte3 = (byte) dataBuf[index3];
                        int dataPart3 = (dataByte3 & 0x1000000) * (dataByte3 | 0x1000000) + (0xfeffffff & dataByte3) * (~dataByte3 & 0x1000000);
                        int dataByte2 = dataBuf[index2] & 0xff;
                        int dataPart2 = dataByte2 * (~dataByte2 & 0x10000);
                        int dataHigh = ~((dataPart3 | (~dataPart2 | 0xe56f6087)) - (dataPart2 & 0xe56f6087 | dataPart3));
                        int dataByte1 = dataBuf[index1] & 0xff;
                        int dataPart1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataByte0 = dataBuf[blockIndex] & 0xff;
                        int dataWord = (dataPart1 + dataHigh - (dataPart1 & dataHigh) & ~dataByte0) + dataByte0;
                        double keyWordValue = keyWord;
                        // Every comparison with NaN is false, so the ternary yields 1, and 1 >>>
                        // 31 is 0; the shift is by zero and shiftedKey equals keyWord.
                        int shiftedKey = keyWord << ((keyWordValue < Double.NaN ? -1 : keyWordValue == Double.NaN ? 0 : 1) >>> 31);
                        // mixed is shiftedKey XOR dataWord, by the identity noted at the top of
                        // the loop.
                        int mixed = shiftedKey + dataWord - (shiftedKey & dataWord) * 2;
                        int result = 659933421 - (mixed & 2 | -1983400303 - mixed);
                        // The result is written back low byte first: bits 0-7 at blockIndex, then
                        // 8-15 at index1, 16-23 at index2 and 24-31 at index3.
                        dataBuf[blockIndex] = (byte) result;
                        dataBuf[index1] = (byte) (result >>> 8);
                        dataBuf[index2] = (byte) (result >>> 16);
                        dataBuf[index3] = (byte) (result >>> 24);
                        // Equals blockIndex + 4, which advances to the next block.
                        blockIndex = (blockIndex ^ 4) + (blockIndex & 4) * 2;
                        int length = dataBuf.length;
                        int negRemainder = 0 - dataBuf.length % 4;
                        long position = blockIndex;
                        // blockLimit is length minus length % 4, so length 10 gives 8. hasMore is
                        // 1 only while blockIndex is below it, since -1 >>> 31 is 1 while 0 >>> 31
                        // and 1 >>> 31 are 0.
                        long blockLimit = (length ^ negRemainder) + (length & negRemainder) * 2;
                        int hasMore = (position < blockLimit ? -1 : position == blockLimit ? 0 : 1) >>> 31 & 1;
                        if (hasMore != 0) {
                            state = 196573321;
                        } else {
                            state = 145880015;
                        }
                        if (hasMore != 0) {
                            state = -826922365;
                        }
                        continue;
                    }
                case -625567707:
                    return;
                case 172635213:
                    {
                        int length = dataBuf.length;
                        int negRemainder = 0 - remainder;
                        // Reads keyBuf[length - remainder]; the NaN comparison that follows is
                        // always false, so flag stays 1.
                        double probe = (byte) keyBuf[(length ^ negRemainder) + (length & negRemainder) * 2];
                        if ((probe < Double.NaN ? -1 : probe == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -34715366;
                        } else {
                            state = 196573321;
                        }
                        // tailIndex starts at the number of leftover bytes after the full blocks
                        // and counts down from there.
                        tailIndex = remainder;
                        continue;
                    }
                case 614184219:
                    {
                        int length = dataBuf.length;
                        int negTail = 0 - tailIndex;
                        int tailOffset = TailOffset.of(negTail, -4, 1, length);
                        int dataLength = dataBuf.length;
                        // Both reads resolve to index length - tailIndex; for length 10 and
                        // tailIndex 2 that is index 8 in each buffer.
                        byte dataByte = dataBuf[(dataLength ^ negTail) + (dataLength & negTail) * 2];
                        int keyLength = dataBuf.length;
                        int tail = 0 - negTail;
                        byte keyByte = keyBuf[(~tail & keyLength) * 2 - (keyLength ^ tail)];
                        // The stored byte is keyByte XOR dataByte.
                        dataBuf[TailIndex.of(0, length & 2 | tailOffset, negTail * 3, 1)] = (byte) ((byte) ((byte) keyByte + (byte) dataByte)
                                - (byte) ((byte) 2 * (byte) (keyByte & dataByte)));
                        // The two constants are bitwise complements, and (c | t) + (~c | t) equals
                        // t - 1, so remainder becomes tailIndex - 1; for example, 3 becomes 2.
                        remainder = (0xebda5001 | tailIndex) + (0x1425affe | tailIndex);
                        long tailPosition = tailIndex;
                        long limit = 2;
                        int done = (tailPosition < limit ? -1 : tailPosition == limit ? 0 : 1) >>> 31 & 1;
                        state = done != 0 ? 196573321 : 1298988808;
                        if (done != 0) {
                            break;
                        }
                        continue;
                    }
                case 835516413:
                    {
                        int length = data.length;
                        // fullLength is data.length % 4, and the test computes data.length minus
                        // that, so inputs shorter than four bytes skip the block loop; length 3
                        // gives 0.
                        int fullLength = 0 - (0 - data.length % 4);
                        if ((length ^ fullLength) - (~length & fullLength) * 2 <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? 196573321 : 145880015;
                        if (flag != 0) {
                            state = -826922365;
                        }
                        keyBuf = key;
                        dataBuf = input;
                        blockIndex = 0;
                        continue;
                    }
                case 1888416065:
                    {
                        // A remainder of zero means there are no tail bytes, which ends the tail
                        // work.
                        remainder = dataBuf.length % 4;
                        long remaining = remainder;
                        long limit = 1;
                        int done = (remaining < limit ? -1 : remaining == limit ? 0 : 1) >>> 31 & 1;
                        state = done != 0 ? 196573321 : 1298988808;
                        if (done != 0) {
                            break;
                        }
                        continue;
                    }
                default:
                    // Any unrecognized case value sends the loop back to one fixed state.
                    state = 196573321;
                    continue;
            }
            state = -518432968;
        }
    }

    /**
     * The list keeps the order of sigArray; the first digest failure aborts the whole list with
     * ErrorCodeException.
     */
    public final List<String> toHashList(Signature[] sigArray) throws ErrorCodeException {
        ArrayList<String> hashes = new ArrayList<>();
        for (Signature sig : sigArray) {
            hashes.add(this.encodeSignatureHash(sig));
        }
        return hashes;
    }

    /**
     * Hashes the raw signature bytes and Base64-encodes the digest without line breaks, the format
     * the signatureConfig values use. Encoding must happen before rewriteWithRandomness receives
     * the digest buffer.
     */
    public final String encodeSignatureHash(Signature sig) throws ErrorCodeException {
        byte[] rawBytes = sig.toByteArray();
        byte[] digestBytes = computeDigest(rawBytes);
        String b64 = Base64.encodeToString(digestBytes, Base64.NO_WRAP);
        MemoryRewrite.rewriteWithRandomness(digestBytes);
        return b64;
    }

    /**
     * The algorithm name is decoded on every call; a missing algorithm becomes ErrorCodeException
     * with code -8884 and the original exception as its cause.
     */
    public static byte[] computeDigest(byte[] input) throws ErrorCodeException {
        try {
            byte[] algBytes = new byte[0];
            byte[] algNonce = new byte[0];
            transformBytes(algBytes, algNonce);
            String algorithm = new String(algBytes, StandardCharsets.UTF_8).intern();
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return digest.digest(input);
        } catch (NoSuchAlgorithmException e) {
            byte[] altBytes = new byte[0];
            byte[] altNonce = new byte[0];
            transformBytes(altBytes, altNonce);
            String errorMsg = new String(altBytes, StandardCharsets.UTF_8).intern();
            throw new ErrorCodeException(-8884, errorMsg, e);
        }
    }

    /**
     * The hash list is stored before any certificate is parsed, so a parse failure still leaves
     * the hashes recorded; each storage key is a decoded prefix followed by pkgName.
     */
    public final void logAndStoreMismatch(String pkgName, Signature[] signatures, List<String> hashList) {
        try {
            byte[] hashKeyBytes = new byte[0];
            byte[] nonce = new byte[0];
            transformBytes(hashKeyBytes, nonce);
            String hashKey = new String(hashKeyBytes, StandardCharsets.UTF_8).intern();
            this.putList(hashKey + pkgName, hashList);
            List<X509Certificate> certList = new ArrayList<>();
            for (Signature sig : signatures) {
                certList.add(toCertificate(sig));
            }
            byte[] certKeyBytes = new byte[0];
            byte[] certNonce = new byte[0];
            transformBytes(certKeyBytes, certNonce);
            String certKey = new String(certKeyBytes, StandardCharsets.UTF_8).intern();
            this.putHashList(certKey + pkgName, certList);
        } catch (Exception e) {
            byte[] errKeyBytes = new byte[0];
            byte[] errNonce = new byte[0];
            transformBytes(errKeyBytes, errNonce);
            String errKey = new String(errKeyBytes, StandardCharsets.UTF_8).intern();
            this.logError(errKey, e.getMessage());
        }
    }

    /**
     * Decodes the certificate type name on each call and parses the signature bytes as one
     * certificate; malformed bytes surface as CertificateException.
     */
    public static X509Certificate toCertificate(Signature sig) throws CertificateException {
        byte[] typeBytes = new byte[0];
        byte[] typeNonce = new byte[0];
        transformBytes(typeBytes, typeNonce);
        String certType = new String(typeBytes, StandardCharsets.UTF_8).intern();
        CertificateFactory cfInstance = CertificateFactory.getInstance(certType);
        byte[] sigBytes = sig.toByteArray();
        ByteArrayInputStream insidIs = new ByteArrayInputStream(sigBytes);
        return (X509Certificate) cfInstance.generateCertificate(insidIs);
    }
}
