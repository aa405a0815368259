/*
 * Callback that a card page implements to receive the new card's quick pay id.
 */
package com.netease.epay.sdk.base_card.biz;

/**
 * A card page that sets the short payment password once a card is added (the new card's quick pay
 * id, or null).
 */
public interface IShortPwdConfig {
    void setShortPwd(String quickPayId);
}
