// Stand-in for the CFCA HKE key SDK (cn.com.cfca.sdk.hke), which no registry serves: a certificate
// as the SDK describes it, read from an X.509 certificate. Called members only.
package cn.com.cfca.sdk.hke.data;

import java.security.cert.X509Certificate;
import java.util.Date;

public class CFCACertificate {
    private final X509Certificate certificate;

    public CFCACertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public String getSerialNumber() {
        return certificate.getSerialNumber().toString(16);
    }

    public String getIssuerDN() {
        return certificate.getIssuerX500Principal().getName();
    }

    public String getSubjectDN() {
        return certificate.getSubjectX500Principal().getName();
    }

    public String getSubjectCN() {
        for (String part : getSubjectDN().split(",")) {
            if (part.startsWith("CN=")) {
                return part.substring(3);
            }
        }
        return null;
    }

    public Date getNotBefore() {
        return certificate.getNotBefore();
    }

    public Date getNotAfter() {
        return certificate.getNotAfter();
    }
}
