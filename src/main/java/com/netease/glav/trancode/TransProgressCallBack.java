package com.netease.glav.trancode;

/**
 * The transcoding's progress, 0 to 100.
 */
public interface TransProgressCallBack {

    void progress(int progress);
}
