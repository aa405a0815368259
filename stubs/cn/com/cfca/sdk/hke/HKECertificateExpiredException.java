// Stand-in for the CFCA HKE key SDK (cn.com.cfca.sdk.hke), which no registry serves: the SDK's
// error for an expired certificate. Called members only.
package cn.com.cfca.sdk.hke;

public class HKECertificateExpiredException extends HKEException {
    public HKECertificateExpiredException(String message) {
        super(message);
    }
}
