// Stand-in for the payment SDK's repackaged BouncyCastle provider ("EpayBC"), which no registry serves: the real
// BouncyCastle (bcprov-jdk18on) under the SDK's provider name.
package org.bouncycastle.jce.provider;

import java.security.Provider;
import java.util.Map;

/**
 * BouncyCastle's provider under the payment SDK's own name ("EpayBC"), so that the SDK's
 * certificate keys (SM2/SM3) come from it and not from whatever "BC" the device has.
 */
public class EpayBCProvider extends Provider {
    public static final String PROVIDER_NAME = "EpayBC";

    public EpayBCProvider() {
        super(PROVIDER_NAME, "1.82", "BouncyCastle Security Provider (payment SDK)");
        BouncyCastleProvider bc = new BouncyCastleProvider();
        for (Map.Entry<Object, Object> entry : bc.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
}
