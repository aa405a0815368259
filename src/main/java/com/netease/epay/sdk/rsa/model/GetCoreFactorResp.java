/*
 * Plain holder whose identity indexes sit in a nested CoreFactor. coreFactor is null until a reply
 * sets it, so readers check it before reaching the indexes.
 */
package com.netease.epay.sdk.rsa.model;

/**
 * get_core_factor.htm: the indexes of the user's identity the CFCA key SDK asks its server for a
 * random with (YZTVerify), and the identity index the certificate status is kept under.
 */
public class GetCoreFactorResp {
    public CoreFactor coreFactor;

    public static class CoreFactor {
        public String trueNameIndex;
        public String idType;
        public String identityNoIndex;
        public String phoneNoIndex;
        public String deviceId;
    }
}
