/*
 * Plain holder with a single public id field and no logic, filled in from a server reply.
 */
package com.netease.epay.sdk.base.model;

/**
 * A pay method in an auto-renewal's default order: its id.
 */
public class DefaultPaySequence {
    public String id;
}
