/*
 * Contract through which a reporter reads limit values and callbacks and records state ids, events
 * and suspicious apps.
 */
package unnamed;

import com.zallador.talsec_security.security.api.SuspiciousAppInfo;

import java.util.ArrayList;

public interface ScanStateHolder {

    void setStateId(Integer eventId);
    void recordEvent(Integer reason, String message);
    AppConfig.LimitValues getState();
    ScanSession.Callbacks getCallback();
    void reportSuspiciousApps(String key, ArrayList<SuspiciousAppInfo> appsInfo);
}
