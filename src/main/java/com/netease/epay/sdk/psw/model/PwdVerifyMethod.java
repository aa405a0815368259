/*
 * Plain reply model; resultList keeps the server's order, and the first entry leads.
 */
package com.netease.epay.sdk.psw.model;

import java.util.ArrayList;

/**
 * The ways the server offers to prove who one is before a forgotten password is set again, first
 * the one to lead ("AUTHCODE_CARDINFO": SMS code and card, "IDENTITYINFO_FACEDETECT": name, ID
 * number and face).
 */
public class PwdVerifyMethod {
    public ArrayList<String> resultList;
}
