/*
 * Holds the id of one entry in a pay order; it is Serializable like the info object that contains
 * it.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.io.Serializable;

/**
 * A pay method in a password-free payment's order: its id.
 */
public class DefaultPaySequence implements Serializable {
    public String id;
}
