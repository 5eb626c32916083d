package unnamed;

import android.content.Context;

/**
 * Process-wide singleton implementing {@link AdConfig}.
 */

public class AppSession implements AdConfig {

    public static volatile AppSession instance;

    public final CounterRegistry counters;
    public final String apiKey;
    public final EncryptedPrefs environment;
    public final String deviceId;
    public final String sessionToken;
    public final CommandSpec requestParams;
    public final TextProvider textProvider;

    public AppSession(String apiKey,
               EncryptedPrefs environment,
               String deviceId,
               CommandSpec requestParams,
               String sessionToken, TextProvider textProvider) {
        this.apiKey = apiKey;
        this.environment = environment;
        this.deviceId = deviceId;
        this.requestParams = requestParams;
        this.sessionToken = sessionToken;
        this.textProvider = textProvider;
        this.counters = new CounterRegistry();
    }

    /**
     * Returns the shared {@link AppSession} instance, creating it on the first call.
     * Later calls return the cached instance and ignore their arguments.
     *
     * @param sw source of the API key and the settings store
     * @param context context used for the package name and stored values
     * @param appLabel passed on to the {@link CommandSpec}
     * @return the singleton {@link AppSession}
     */
    public static AppSession getInstance(StoreHolder sw, Context context, AppConfig.NameLists appLabel) {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {

                    ClientInfoFactory clientInfo = ClientInfoFactory.factory.create(context);
                    String adId = InstallId.getInstanceId();
                    String apiKey = AdConfig.readApiKey(context);
                    String sessionToken = AdConfig.readSessionToken(context);

                    CommandSpec requestParams = new CommandSpec(context.getPackageName(), appLabel, apiKey, sessionToken);
                    instance = new AppSession(
                            sw.getDeviceStore().apiKey,
                            sw.getSettingsStore(),
                            adId,
                            requestParams,
                            sessionToken,
                            clientInfo
                    );
                }
            }
        }
        return instance;
    }

    @Override
    public CounterRegistry getCounters() {
        return counters;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public TextProvider getClientInfo() {
        return textProvider;
    }

    @Override
    public CommandSpec getRequestParams() {
        return requestParams;
    }

    @Override
    public String getEnvironment() {
        return environment.getValue();
    }

    @Override
    public String getSessionToken() {
        return sessionToken;
    }

}
