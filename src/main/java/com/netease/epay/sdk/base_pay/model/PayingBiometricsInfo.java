/*
 * A plain holder: three flags and a map from state key to that state's text and button label. A
 * key with no entry gives null from the map.
 */
package com.netease.epay.sdk.base_pay.model;

import java.util.Map;

/**
 * Fingerprint pay after a payment: where it may be opened (on the result page, while paying, in
 * a dialog) and the texts for each state ("FINGER_PRINT_PAYING_OPEN", "FINGER_PRINT_OPEN_FAIL",
 * "FINGER_PRINT_OPEN_SUCCESS").
 */
public class PayingBiometricsInfo {
    public boolean paySuccessOpen;
    public boolean payingOpen;
    public boolean showOpenDialog;
    public Map<String, BioStatusInfo> bioTextMap;

    public static class BioStatusInfo {
        public String bioText;
        public String buttonText;
    }
}
