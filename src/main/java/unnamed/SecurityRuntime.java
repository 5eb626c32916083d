/*
 * Builds and runs a device-security runtime. The constructor wires together storage, device info,
 * an optional remote-update fetcher, a threat responder, a cryptogram generator, a vault reader, a
 * reporter, a tamper receiver and a component registry. runSecurityChecks starts tamper
 * observation and initializes components in groups, some on the calling thread and some on a
 * worker. It also loads the stored config on another thread and schedules a repeating startup
 * task. destroy cancels that schedule and tears down storage and the receiver, while the static
 * initializer loads a native library whose name decode produces.
 */
package unnamed;

import android.content.Context;
import android.view.InputEvent;

import com.zallador.talsec_security.security.api.CryptogramResult;
import com.zallador.talsec_security.security.api.RemoteConfigHandler;
import com.zallador.talsec_security.security.api.SecretVaultResult;
import com.zallador.talsec_security.security.api.TalsecWarning;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SecurityRuntime {

    /**
     * Delay in seconds between the end of one run of the refresh task and the start of the next.
     */
    public static final int REPORT_PERIOD_SECONDS = 180;
    /**
     * Delay in seconds before the refresh task first runs; with both constants at 180 the first
     * run comes three minutes after scheduling.
     */
    public static final int CHECK_PERIOD_SECONDS = 180;
    /**
     * Static, so every instance shares it: each scheduleRefresh call replaces it, and destroy
     * cancels only the future held at that moment.
     */
    public static ScheduledFuture<?> refreshFuture;

    public final AppConfig.TimeInfo timeInfo;

    public final Context appContext;

    public final DebugBroadcaster storage;
    public final SessionListener sessionListener;
    /**
     * Stays null until loadRemoteConfig finds a stored config with an update timeout or fetch
     * period; it is assigned on that background thread.
     */
    public SessionListener remoteFetcher = null;
    public final TamperReceiver integrityChecker;
    public final CryptogramGenerator cryptogramGenerator;
    public final VaultReader vault;
    public final SecurityReporter syncManager;
    public final ComponentRegistry hooks;
    public final AppConfig config;

    public SecurityRuntime(Context appContext, FlagBuffer flagBuffer, String deviceToken, AdConfig adConfig, AppConfig appConfig, RemoteConfigHandler remoteConfigHandler) {
        storage = new DebugBroadcaster(appContext);
        DeviceSecurityInfo deviceSecurityInfo = new DeviceSecurityInfo(appContext);
        ProviderHolder providerHolder = new ProviderHolder(deviceSecurityInfo, storage);
        ConfigPayload configPayload = new ConfigPayload(adConfig, deviceSecurityInfo, deviceToken != null);

        // A fetcher is built when a handler is passed or the host name is set; with neither,
        // sessionListener is null and every later use of it checks for null.
        if (remoteConfigHandler != null || StringTableDecoder.hostName != null) {
            // The built-in RemoteConfig is used only when no handler was passed and both host name
            // and timeout are set. With a host name but no timeout, the passed handler, which is
            // null in that case, goes to the fetcher.
            if (remoteConfigHandler == null && StringTableDecoder.hostName != null && StringTableDecoder.timeoutMillis != null) {
                sessionListener = new RemoteUpdateFetcher(new RemoteConfig(), appConfig, appContext);
            } else {
                sessionListener = new RemoteUpdateFetcher(remoteConfigHandler, appConfig, appContext);
            }
        } else {
            sessionListener = null;
        }

        // Built after sessionListener is chosen because it receives it; the same storage
        // broadcaster also goes to the provider holder and the tamper receiver.
        ThreatResponder killSwitch = new ThreatResponder(appContext, appConfig.getLimits(), sessionListener, storage);
        this.config = appConfig;
        this.appContext = appContext;
        this.timeInfo = appConfig.getTimeInfo();
        this.cryptogramGenerator = CryptogramGenerator.getInstance(appContext, appConfig, configPayload);
        this.vault = new VaultReader(appConfig);
        // Needs cryptogramGenerator, so the generator is obtained first; the reporter and the
        // threat responder then feed the timed monitor given to the tamper receiver.
        this.syncManager = new SecurityReporter(adConfig, providerHolder, deviceToken, appConfig, cryptogramGenerator);
        TimedSessionMonitor timedSessionMonitor = new TimedSessionMonitor(syncManager, killSwitch);

        this.integrityChecker = new TamperReceiver(appContext, timedSessionMonitor, storage);
        this.hooks = new ComponentRegistry(appContext, flagBuffer, syncManager, adConfig, appConfig, killSwitch);
    }

    public SecretVaultResult<Integer> getVaultCount() {
        return vault.getInteger();
    }


    /**
     * starts the checks, loads the remote config in background and schedules the periodic task
     */
    public void runSecurityChecks() {
        // Tamper observation starts first. Then the fetcher's onStop is called, the grace period
        // is checked, storage is prepared, supported components are initialized synchronously, and
        // a pending process kill is cancelled before the background work begins.
        integrityChecker.start(appContext);
        final SessionListener fetcher = sessionListener;
        if (fetcher != null) fetcher.onStop();
        TalsecWarning.INSTANCE.checkGracePeriod(timeInfo.getStartTime());
        storage.prepare();
        dispatchToEnabled(appContext);
        ProcessKiller.cancelKill();
        // Three asynchronous steps follow: config loading on its own thread, the scheduled task,
        // and a worker for the remaining components, so their completion order is not fixed.
        refreshInBackground(appContext);
        scheduleRefresh(appContext);
        startBackground(appContext);
    }

    public final void loadRemoteConfig(final Context context) {
        // The preference vault is initialized before the store loads; this runs on the thread
        // started by refreshInBackground.
        PreferenceVault.instance.init(context);
        final ConfigStore parkingSessionManager = ConfigStore.loader.load(context);
        // With no stored config nothing else happens: no fetcher is built and the registry's
        // session manager is not set here.
        if (parkingSessionManager != null) {
            if (config.getUpdateSettings().getUpdateTimeoutPeriodInMillis() != null || config.getUpdateSettings().getFetchPeriod() != null) {
                // This is a second fetcher, separate from sessionListener and driven by the update
                // settings; onStop is called on it immediately, as runSecurityChecks does for the
                // first.
                remoteFetcher = new RemoteUpdateFetcher(new RemoteConfigProvider(config.getUpdateSettings()), parkingSessionManager, context);
                remoteFetcher.onStop();
            }
            // remoteFetcher can still be null here when neither update setting is present, and the
            // registry receives that null.
            hooks.ensureSessionManager(parkingSessionManager, remoteFetcher);
            // Read back from the registry after ensureSessionManager, which may leave it null,
            // hence the check.
            final SessionManager sessionManager = hooks.sessionManager;
            if (sessionManager != null) {
                sessionManager.check(context);
            }
        }
    }

    public void pause() {
        // Each listener is read into a local once, so the null check and the call see the same
        // reference; remoteFetcher is null until loadRemoteConfig has built it.
        final SessionListener sessionListener = this.sessionListener;
        if (sessionListener != null) {
            sessionListener.onStart();
        }
        final SessionListener remoteFetcher = this.remoteFetcher;
        if (remoteFetcher != null) {
            remoteFetcher.onStart();
        }
    }

    public void stop() {
        hooks.rewardedLoader.stopLoading();
    }

    public final void notifyListeners() {
        // Initializes components that are neither supported nor enabled. Together with
        // dispatchToEnabled (supported) and signalReady (unsupported but enabled), each non-null
        // component is initialized once during runSecurityChecks, provided isSupported and
        // isEnabled answer the same on each call.
        for (BiometricSupport component : hooks.getComponents()) {
            if (component == null || component.isSupported() || component.isEnabled()) continue;
            component.initialize(appContext);
        }
        // Runs after the loop, so the download queue is processed only once these components are
        // initialized.
        hooks.downloadQueue.process(appContext);
    }

    public void startMonitoring() {
        hooks.interstitialLoader.startLoading();
    }

    public void destroy() {
        // Null before the first scheduleRefresh; cancel(true) also interrupts a run in progress.
        if (refreshFuture != null) {
            refreshFuture.cancel(true);
        }
        storage.clearAll();
        integrityChecker.unregister(appContext);
        integrityChecker.stopObserving();
    }

    public final void signalReady() {
        for (BiometricSupport component : hooks.getComponents()) {
            if (component == null || component.isSupported() || !component.isEnabled()) continue;
            component.initialize(appContext);
        }
        // The generator's ready latch is counted down only after the enabled components are
        // initialized; encrypt goes through the same generator's awaitCryptogram.
        cryptogramGenerator.getReadyLatch().countDown();
    }


    public void launchAsync() {
        // Unlike runSecurityChecks, this initializes every non-null component on one new thread,
        // without the supported/enabled split and without counting down the latch.
        TalsecWarning.INSTANCE.checkGracePeriod(timeInfo.getStartTime());
        new Thread(() -> {
            initializeComponents(appContext);
        }).start();
    }

    public final Runnable createRefreshTask(Context context) {
        return new StartupTask(hooks, context);
    }


    public final void refreshInBackground(Context context) {
        Thread loadRemoteConfigThread = new Thread(() -> {
            loadRemoteConfig(context);
        });
        loadRemoteConfigThread.start();

    }

    public final void scheduleRefresh(Context context) {
        Runnable runnable = createRefreshTask(context);
        // A new one-thread pool is created on each call. Because the delay is fixed, a slow run
        // pushes every later run back.
        refreshFuture = Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(runnable, CHECK_PERIOD_SECONDS, REPORT_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    public final void initializeComponents(Context context) {
        for (BiometricSupport component : hooks.getComponents()) {
            if (component == null) continue;
            component.initialize(context);
        }
    }

    public final void startBackground(Context context) {
        Thread startThread = new Thread(() -> {
            // signalReady runs first, so the generator's latch is released before the remaining
            // components are initialized and before device info is reported and the fetcher is
            // told it is ready.
            signalReady();
            notifyListeners();
            syncManager.reportDeviceInfo(context);
            if(sessionListener!=null){
                sessionListener.isReady();
            }
        });
        startThread.start();
    }

    public final void dispatchToEnabled(Context context) {
        for (BiometricSupport component : hooks.getComponents()) {
            if (component == null || !component.isSupported()) continue;
            component.initialize(context);
        }
    }

    public CryptogramResult encrypt(String payload) {
        return cryptogramGenerator.awaitCryptogram(payload);
    }

    public SecretVaultResult<String> getSecret(String content) {
        return vault.getString(content);
    }


    /**
     * passes the input event to the registry's input handler
     */
    public boolean handleInputEvent(InputEvent event) {
        // The grace period is checked on every input event, before the registry's handler produces
        // the return value.
        TalsecWarning.INSTANCE.checkGracePeriod(timeInfo.getStartTime());
        return hooks.inputHandler.handle(event);
    }

    /**
     * decodes {@code data} in place with {@code key}, four bytes at a time and then the remaining tail bytes
     */
    public static void decode(byte[] data, byte[] key) {
        // Works as a state machine: each loop pass derives a branch from state, and the cases
        // handle setup, one four-byte word, a tail byte, and a key byte. Case 769572960 is the
        // only exit.
        byte[] source = data;
        byte[] target = null;
        int state = -585497720;
        int tailPosition = 0;
        int wordOffset = 0;
        int nextTailPosition = 0;
        byte[] keyBytes = null;
        while (true) {
            int stateShifted = (state & 0x1000000) * (state | 0x1000000) + (state & 0xfeffffff) * (~state & 0x1000000);
            int stateHigh = state >>> 8;
            int stateMixed = ~((~stateHigh | 0xf1cb17fb | stateShifted) - (stateHigh & 0xf1cb17fb | stateShifted));
            int stateFolded = -1081514022 - (stateMixed & 2 | -10362931 - stateMixed);
            int branch = FlowState.next(stateFolded | 0xe67a7917, 2, stateFolded, -428181225);
            state = -1057239115;
            int flag = 1;
            switch (branch) {
                case -1819084085:
                    {
                        int length = target.length;
                        int negPosition = 0 - tailPosition;
                        int dataLength = target.length;
                        int position = 0 - negPosition;
                        // Reads target[length - t], with t being tailPosition, since (a & ~b) -
                        // (~a & b) equals a - b.
                        byte dataByte = target[(dataLength & ~position) - (~dataLength & position)];
                        int keyLength = target.length;
                        byte keyByte = keyBytes[(keyLength | negPosition) - (0x9bfb9859 & ~negPosition & keyLength) + ((negPosition | 0x9bfb9859) & keyLength)];
                        // The index (a|b)*2 - (a^b) equals a + b, so with b = -t it is length - t.
                        // The value 2*(k|d) - k - d equals k XOR d, so the tail byte is XORed with
                        // a key byte.
                        target[(length | negPosition) * 2 - (length ^ negPosition)] = (byte) ((byte) ((byte) ((byte) 2 * (byte) (keyByte | dataByte))
                                - (byte) keyByte) - (byte) dataByte);
                        // Steps the tail position down by one: t = 2 gives 4 - (3 | 2) = 1, and t
                        // = 1 gives 4 - (4 | 0) = 0.
                        nextTailPosition = 4 - (5 - tailPosition | tailPosition & 2);
                        long current = tailPosition;
                        long limit = 2;
                        // The comparison yields -1, 0 or 1, and >>> 31 & 1 keeps only the sign
                        // bit, so below is 1 exactly when current < limit; the same pattern recurs
                        // below.
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        break;
                    }
                case -1350640889:
                    {
                        int length = data.length;
                        int negRemainder = 0 - data.length % 4;
                        if ((length | negRemainder) - (0x3831aa16 & ~negRemainder & length) + ((negRemainder | 0x3831aa16) & length) <= 0) {
                            flag = 0;
                        }
                        state = flag != 0 ? -1469476344 : flag != 0 ? -897645243 : 1251644638;
                        // Setup binds the key and the data array and starts the word offset at 0.
                        keyBytes = key;
                        target = source;
                        wordOffset = 0;
                        continue;
                    }
                case -477594107:
                    {
                        int length = target.length;
                        int negPosition = 0 - tailPosition;
                        int keyIndex = (length | negPosition) - (0xe14783f0 & ~negPosition & length) + ((negPosition | 0xe14783f0) & length);
                        byte currentByte = keyBytes[keyIndex];
                        int otherLength = target.length;
                        // Reads keyBytes[length - t] by the same (a|b)*2 - (a^b) identity, with
                        // length taken from target.
                        byte otherByte = keyBytes[(negPosition | otherLength) * 2 - (otherLength ^ negPosition)];
                        int negated = (byte) 0 - (byte) currentByte;
                        int combined = negated | otherByte;
                        keyBytes[keyIndex] = (byte) ((byte) ((byte) combined - (byte) ((byte) 2 * (byte) negated))
                                + (byte) (otherByte ^ negated ^ combined));
                        continue;
                    }
                case 769572960:
                    return;
                case 783648904:
                    {
                        // For a word-aligned offset w, -1 - w has its low two bits set, so the OR
                        // gives -1 and index3 is w + 3. Likewise index2 is w + 2 and index1 is w +
                        // 1.
                        int index3 = wordOffset + 4 + (-1 - wordOffset | 0xfffffffc);
                        byte keyTop = (byte) keyBytes[index3];
                        int keyTopShifted = (keyTop & 0x1000000) * (keyTop | 0x1000000) + (keyTop & 0xfeffffff) * (~keyTop & 0x1000000);
                        int offsetBit = wordOffset & 2;
                        int index2 = wordOffset + 2 - offsetBit;
                        int keyByte2 = keyBytes[index2] & 0xff;
                        // Equals keyByte2 * 0x10000, because a value below 256 never has bit 16
                        // set; keyShifted1 is keyByte1 * 0x100 for the same reason.
                        int keyShifted2 = keyByte2 * (~keyByte2 & 0x10000);
                        int keyUpper = ~((0x1bdaa809 | ~keyShifted2 | keyTopShifted) - (keyShifted2 & 0x1bdaa809 | keyTopShifted));
                        int index1 = wordOffset + 1 - (wordOffset & 1);
                        int keyByte1 = keyBytes[index1] & 0xff;
                        int keyShifted1 = keyByte1 * (~keyByte1 & 0x100);
                        int keyPartial = ~((keyUpper | (~keyShifted1 | 0x4f34c9ef)) - (keyShifted1 & 0x4f34c9ef | keyUpper));
                        int keyByte0 = keyBytes[wordOffset] & 0xff;
                        int keyWord = ByteJoiner.join(keyPartial, keyByte0, 1, -1 - keyPartial | -1 - keyByte0);
                        byte dataTop = (byte) target[index3];
                        int dataTopShifted = (dataTop & 0x1000000) * (dataTop | 0x1000000) + (0xfeffffff & dataTop) * (~dataTop & 0x1000000);
                        int dataByte2 = target[index2] & 0xff;
                        int dataShifted2 = dataByte2 * (~dataByte2 & 0x10000);
                        int dataUpper = MaskMerger.merge(~dataTopShifted & 0x622bed86 & dataShifted2, dataShifted2, dataTopShifted, (0x622bed86 | dataTopShifted) & dataShifted2);
                        int dataByte1 = target[index1] & 0xff;
                        int dataShifted1 = dataByte1 * (~dataByte1 & 0x100);
                        int dataPartial = ~((dataUpper | (~dataShifted1 | 0x853f6546)) - (0x853f6546 & dataShifted1 | dataUpper));
                        int dataByte0 = target[wordOffset] & 0xff;
                        int dataWord = ByteJoiner.join(dataPartial, dataByte0, 1, -1 - dataPartial | -1 - dataByte0);
                        double keyValue = keyWord;
                        // Every comparison with NaN is false, so the ternary gives 1, 1 >>> 31 is
                        // 0, and keyMask equals keyWord.
                        int keyMask = keyWord << ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) >>> 31);
                        // a + b - 2(a & b) equals a XOR b, so the data word is XORed with the key
                        // word at the same offset and written back low byte first.
                        int result = keyMask + dataWord - (keyMask & dataWord) * 2;
                        target[wordOffset] = (byte) result;
                        target[index1] = (byte) (result >>> 8);
                        target[index2] = (byte) (result >>> 16);
                        target[index3] = (byte) (result >>> 24);
                        // With offsetBit 0 this is -11 - (-15 - w) = w + 4, the next word; for
                        // example, w = 8 gives 12.
                        wordOffset = -11 - (-15 - wordOffset | offsetBit);
                        int length = target.length;
                        int remainder = BlockMath.remainder(target.length, 4, 0, 0);
                        long current = wordOffset;
                        // When the remainder's bits lie among length's low bits, (length & ~r) and
                        // (length ^ r) are both length - r, so limit is length - r. For example,
                        // length 10 and remainder 2 give 16 - 8 = 8, the end of the whole words.
                        long limit = (length & ~remainder) * 2 - (length ^ remainder);
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        if (below != 0) {
                            state = -897645243;
                        } else {
                            state = 1251644638;
                        }
                        if (below != 0) {
                            state = -1469476344;
                        }
                        continue;
                    }
                case 1758587480:
                    {
                        int length = target.length;
                        int negPosition = 0 - nextTailPosition;
                        double keyValue = (byte) keyBytes[(length | negPosition) - (~negPosition & 0x310b7971 & length)
                                + ((0x310b7971 | negPosition) & length)];
                        if ((keyValue < Double.NaN ? -1 : keyValue == Double.NaN ? 0 : 1) <= -1) {
                            flag = 0;
                        }
                        if (flag != 0) {
                            state = -1057239115;
                        } else {
                            state = -897645243;
                        }
                        // tailPosition takes the stepped value here, which is how the length - t
                        // indices move forward through the tail.
                        tailPosition = nextTailPosition;
                        continue;
                    }
                case 2013813686:
                    {
                        // For example, length 10 leaves 2, and the tail steps then handle index 10
                        // - 2 = 8 and then 10 - 1 = 9.
                        nextTailPosition = target.length % 4;
                        long current = nextTailPosition;
                        long limit = 1;
                        int below = (current < limit ? -1 : current == limit ? 0 : 1) >>> 31 & 1;
                        state = below != 0 ? 2100390411 : -897645243;
                        if (below != 0) {
                            continue;
                        }
                        break;
                    }
                default:
                    state = -897645243;
                    continue;
            }
            state = -2079636786;
        }
    }

    static {
        // The library name is stored as encoded bytes and decoded in place with a key of the same
        // length. This happens once, at class initialization, and a loading failure makes that
        // initialization fail.
        byte[] libraryName = {-65, -25, -37, 113, -13, -66, 19, 13};
        decode(libraryName, new byte[]{-52, -126, -72, 4, -127, -41, 103, 116});
        Charset charset = StandardCharsets.UTF_8;
        // The decoded bytes are read as UTF-8 and interned, and that string is the name passed to
        // System.loadLibrary.
        System.loadLibrary(new String(libraryName, charset).intern());
    }
}
