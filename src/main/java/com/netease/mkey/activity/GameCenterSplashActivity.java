package com.netease.mkey.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.mkey.gamecenter.GameCenterActivity2;

/**
 * Entry of the game centre: hands on to its list.
 */
public class GameCenterSplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GameCenterActivity2.class));
        finish();
    }
}
