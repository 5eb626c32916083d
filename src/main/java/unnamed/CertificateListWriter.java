package unnamed;

import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateListWriter extends CertificateInfo {

    public final String name;
    public final List<X509Certificate> certificates;

    public CertificateListWriter(String name, List<X509Certificate> certificates) {
        this.name = name;
        this.certificates = certificates;
    }

    @Override
    public void onJsonReceived(JSONObject jsonObject) throws JSONException {
        if (this.certificates != null) {
            JSONArray array = new JSONArray();
            for (X509Certificate cert : this.certificates) {
                if (cert != null) {
                    array.put(certificateToJson(cert));
                }
            }
            jsonObject.put(this.name, array);
        }
    }
}
