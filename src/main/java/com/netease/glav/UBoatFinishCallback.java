/*
 * GameEngine fires this when a round ends by collision or by reaching the time limit.
 */
package com.netease.glav;

public interface UBoatFinishCallback {

    void onFinish();

}
