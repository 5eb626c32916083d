/*
 * Pairs a DeviceSecurityInfo with an optional Callbacks listener and declares small callback
 * interfaces. The one-argument constructor leaves the listener null.
 */
package unnamed;

public class ProviderHolder {
    public final DeviceSecurityInfo provider;
    public final Callbacks listener;

    public ProviderHolder(DeviceSecurityInfo provider) {
        this(provider, null);
    }

    public ProviderHolder(DeviceSecurityInfo provider, Callbacks listener) {
        this.provider = provider;
        this.listener = listener;
    }

    public DeviceSecurityInfo getProvider() {
        return provider;
    }

    public Callbacks getListener() {
        return listener;
    }

    public interface Callbacks {

        String getTitle();

        /**
         * BaseAuthTask calls this with STATE_FAILED at the start of handleResult.
         */
        void setProgress(int progress);

        String getMessage();
    }

    public interface Reporter {

        void reset();

        void reportError(String content);
    }

    public interface Finishable {

        void finish();
    }
}
