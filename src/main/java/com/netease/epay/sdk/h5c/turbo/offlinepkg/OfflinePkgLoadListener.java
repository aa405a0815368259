/*
 * Callback for the offline package update, told of each ready package, of a batch of packages, and
 * once when the downloads end.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import java.util.List;

/**
 * Hears of the offline packages as the update makes them ready, and of the end of the downloads.
 */
public interface OfflinePkgLoadListener {
    void loadPackage(OfflinePkgInfo pkg);

    void loadPackages(List<OfflinePkgInfo> pkgs);

    void onCompleteDownload();
}
