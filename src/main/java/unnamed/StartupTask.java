/*
 * Runs startup work across the components held by ComponentRegistry. It attaches the network and
 * authentication clients to the context and resets the session store. When a key was loaded, it
 * refreshes preferences, then stores and verifies that key. Finally it starts push registration,
 * downloads and banner loading.
 */
package unnamed;

import android.content.Context;

public final class StartupTask implements Runnable {

    public final ComponentRegistry services;
    public final Context appContext;
    public final KeyHandle provider;

    public StartupTask(ComponentRegistry services, Context ctx) {
        this.services = services;
        this.appContext = ctx;
        // Loaded once, in the constructor, so a failure leaves provider null for every later run.
        this.provider = this.loadProvider();
    }

    @Override
    public void run() {
        services.networkClient.attach(this.appContext);
        services.authenticator.attach(this.appContext);
        services.sessionStore.reset(this.appContext);
        KeyGateTask helper = services.optionalHelper;
        if (helper != null) {
            helper.isKeyInvalid(helper.keyState.get());
        }

        if (this.provider != null) {
            services.preferences.refresh();
            helper = services.optionalHelper;
            if (helper != null) {
                helper.persistKey(this.provider);
                services.optionalHelper.verifyKey(this.provider);
            }
        }

        services.pushRegistrar.register(this.appContext);
        services.downloadQueue.start(this.appContext);
        services.bannerLoader.start(this.appContext);
    }

    public final KeyHandle loadProvider() {
        try {
            return KeyStoreFactory.createByApiLevel();
        } catch (ServiceException e) {
            // A ServiceException means there is no key handle, and run then skips the key steps.
            return null;
        }
    }
}
