package com.netease.mkey.ui;
