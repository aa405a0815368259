// Stand-in for the CFCA HKE key SDK (cn.com.cfca.sdk.hke), which no registry serves. The SDK keeps
// the user's key together with CFCA's key server: every step (the server's random, authentication,
// signing, the certificate's download) is a call to that server. No such server runs here, so each
// step fails with the SDK's error, as it does when the server cannot be reached. Called members only.
package cn.com.cfca.sdk.hke;

import android.content.Context;

import cn.com.cfca.sdk.hke.data.AuthenticateInfo;
import cn.com.cfca.sdk.hke.data.CFCACertificate;

public class HKEApi {
    private static final String NO_SERVER = "CFCA key server unreachable";

    private final Context context;

    public HKEApi(Context context) {
        this.context = context;
    }

    public String requestHKEServerRandom(String name, String identityType, String identityNo, String phoneNo, String deviceId) throws HKEException {
        throw new HKEException(NO_SERVER);
    }

    public AuthenticateInfo authenticateWithServerSignature(String serverSignature) throws HKEException {
        throw new HKEException(NO_SERVER);
    }

    public String signMessageWithBusinessMessage(String businessMessage, String serverSignature) throws HKEException {
        throw new HKEException(NO_SERVER);
    }

    public String sign(String data) throws HKEException {
        throw new HKEException(NO_SERVER);
    }

    public CFCACertificate downloadCertificate() throws HKEException {
        throw new HKEException(NO_SERVER);
    }
}
