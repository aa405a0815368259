// Stand-in for the CFCA HKE key SDK (cn.com.cfca.sdk.hke), which no registry serves: an error of
// the SDK (see HKEApi). Called members only.
package cn.com.cfca.sdk.hke;

public class HKEException extends Exception {
    public HKEException(String message) {
        super(message);
    }
}
