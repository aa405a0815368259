// Stand-in for the payment SDK's crypto library (com.netease.epay.brick.crypto), which no registry
// serves: the session's encode factor, as its subclass CustomerDataBus carries it.
package com.netease.epay.brick.crypto;

public class CryptoFactor {
    public String sessionId;
    public int wordStart;
    public int wordEnd;
    public int mStart;
    public int mEnd;
    public int nStart;
    public int nEnd;

    /**
     * The factor: the part of the session id between wordStart and wordEnd, or the whole id when no
     * such part is set.
     */
    public String getFactor() {
        if (sessionId == null || wordEnd <= wordStart || wordEnd > sessionId.length() || wordStart < 0) {
            return sessionId;
        }
        return sessionId.substring(wordStart, wordEnd);
    }
}
