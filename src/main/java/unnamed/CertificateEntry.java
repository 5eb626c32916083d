/*
 * Holds one X509 certificate together with the JSON name it is stored under. When called back with
 * a JSON object, it converts the certificate through the inherited conversion and adds the result
 * under that name, doing nothing when the certificate is null.
 */
package unnamed;

import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateEntry extends CertificateInfo {

    public final X509Certificate certificate;
    public final String key;

    public CertificateEntry(String key, X509Certificate certificate) {
        this.key = key;
        this.certificate = certificate;
    }

    @Override
    public void onJsonReceived(JSONObject caller) throws JSONException {
        if (certificate != null) {
            JSONObject subJson = certificateToJson(certificate);
            caller.put(key, subJson);
        }
    }
}
