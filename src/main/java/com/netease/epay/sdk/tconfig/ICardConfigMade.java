/*
 * Implementers expose their AddCardConfig through a single getter.
 */
package com.netease.epay.sdk.tconfig;

/**
 * A page of the add-card flow that carries the flow's configuration.
 */
public interface ICardConfigMade {
    AddCardConfig getConfig();
}
