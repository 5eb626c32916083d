/*
 * Builds and holds the set of device and app checkers used by a security report, handing each one
 * the shared SecurityReporter, ScanStateHolder and, for several of them, the same FlagBuffer. The
 * constructor creates every checker up front, and the keyguard-based KeyGateTask is created only
 * when the platform check yields a KeyguardChecker. Callers then either fetch single checkers
 * through the getters or take the whole fixed-order list from getComponents. The
 * suspicious-package check is different: it is created later and at most once through
 * ensureSessionManager, and it is not part of that list.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ComponentRegistry {
    public final SessionStore sessionStore;
    public final RemoteConfigRefresher rewardedLoader;
    public final InstalledPermissionMonitor permissionMonitor;
    public final VpnStateChecker bannerLoader;
    public final DeviceStateCollector downloadQueue;
    public final CacheRefresher interstitialLoader;
    public final DeveloperSettingsMonitor pushRegistrar;
    public final RootDetector networkClient;
    public final EmulatorDetector dataStore;
    public final AntiDebugChecker authenticator;
    public final AppIntegrityChecker appIntegrityChecker;
    public final RootDetector2 settingsStore;
    /**
     * Not final, but the constructor always assigns it a ModeChecker; it reads null only if code
     * assigns null to this field later.
     */
    public ModeChecker preferences = null;
    /**
     * Stays null when KeyguardChecker.create returns null, so getKeyGateTask and the list from
     * getComponents can hold null here.
     */
    public KeyGateTask optionalHelper = null;
    public final RootCheck2 cacheManager;
    public final SecureKeyManager keyManager;
    public final RootCheck rootCheck;
    public final ScanStateHolder logger;
    public final SecurityReporter config;
    /**
     * Null until ensureSessionManager succeeds with a non-null provider.
     */
    public SuspiciousPackageCheck sessionManager = null;

    public ComponentRegistry(
            Context context,
            FlagBuffer flagBuffer,
            SecurityReporter config,
            ReportData reportData,
            AppConfig appConfig, ScanStateHolder logger) {
        this.config = config;
        this.logger = logger;
        // May be null; the check further down decides whether optionalHelper is created.
        KeyguardChecker tmpKeyguardChecker = KeyguardChecker.create(context);
        // This is the only checker given its own SecurePrefs2 wrapper over the context.
        this.networkClient = new RootDetector(config, flagBuffer, logger, new SecurePrefs2(context));
        this.authenticator = new AntiDebugChecker(config, flagBuffer, logger);
        this.dataStore = new EmulatorDetector(config, flagBuffer, logger);
        this.sessionStore = new SessionStore(config, flagBuffer, logger);
        this.appIntegrityChecker = new AppIntegrityChecker(config, flagBuffer, logger, reportData.getIntegrityData(), appConfig);
        this.rootCheck = new RootCheck(config, flagBuffer, logger, reportData.getIntegrityData());
        this.permissionMonitor = new InstalledPermissionMonitor(config, context);
        this.keyManager = new SecureKeyManager(config, logger, context, reportData.getKeyData());
        this.preferences = new ModeChecker(context, flagBuffer, logger);
        this.cacheManager = new RootCheck2(config, logger);

        if (tmpKeyguardChecker != null) {
            this.optionalHelper = new KeyGateTask(tmpKeyguardChecker, flagBuffer, logger);
        }
        this.pushRegistrar = new DeveloperSettingsMonitor(config, logger);
        this.downloadQueue = new DeviceStateCollector(config, logger);
        this.bannerLoader = new VpnStateChecker(config, logger);
        // This line and the next each build a new SecurePrefs, so whether both loaders end up
        // sharing one CounterStore depends on getInstance.
        this.interstitialLoader = new CacheRefresher(config, logger, CounterStore.getInstance(new SecurePrefs(context)));
        this.rewardedLoader = new RemoteConfigRefresher(config, logger, CounterStore.getInstance(new SecurePrefs(context)));
        this.settingsStore = new RootDetector2(config, logger);
    }

    public SessionStore getSessionStore() {
        return sessionStore;
    }

    public RemoteConfigRefresher getRewardedLoader() {
        return rewardedLoader;
    }

    public InstalledPermissionMonitor getPermissionChecker() {
        return permissionMonitor;
    }

    public ModeChecker getModeChecker() {
        return preferences;
    }

    public RootDetector getNetworkClient() {
        return networkClient;
    }

    /**
     * Returns a new mutable list on every call, so callers may add or remove entries without
     * touching the registry. All 17 entries must be assignable to BiometricSupport. The order is
     * fixed, and optionalHelper may be a null entry. sessionManager is not included.
     */
    public List<BiometricSupport> getComponents() {
        return new ArrayList<>(Arrays.asList(
                appIntegrityChecker,
                authenticator,
                rootCheck,
                dataStore,
                networkClient,
                sessionStore,
                cacheManager,
                preferences,
                optionalHelper,
                keyManager,
                permissionMonitor,
                pushRegistrar,
                downloadQueue,
                bannerLoader,
                interstitialLoader,
                rewardedLoader,
                settingsStore
        ));
    }

    public void ensureSessionManager(
            StringListProvider suspiciousPackageListProvider,
            SessionListener reporter
    ) {
        // Creates the check at most once, and later calls do nothing once it exists. A null
        // provider leaves sessionManager null, so a later call with a real provider can still
        // create it; the reporter is passed on as given, even if null.
        if (sessionManager == null && suspiciousPackageListProvider != null) {
            this.sessionManager = new SuspiciousPackageCheck(config, logger, suspiciousPackageListProvider, reporter);
        }
    }

    public RootDetector2 getSettingsStore() {
        return settingsStore;
    }

    public CacheRefresher getInterstitialLoader() {
        return interstitialLoader;
    }

    public AntiDebugChecker getAuthenticator() {
        return authenticator;
    }

    public VpnStateChecker getBannerLoader() {
        return bannerLoader;
    }

    public DeveloperSettingsMonitor getPushRegistrar() {
        return pushRegistrar;
    }

    public SuspiciousPackageCheck getPackageCheck() {
        return sessionManager;
    }

    public KeyGateTask getKeyGateTask() {
        return optionalHelper;
    }

    public DeviceStateCollector getDownloadQueue() {
        return downloadQueue;
    }
}
