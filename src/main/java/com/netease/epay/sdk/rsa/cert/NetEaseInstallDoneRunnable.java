/*
 * Reports progress 20 to the owning progress callback first. It then signs with the service,
 * context, data and callback saved on that callback's outer install request.
 */
package com.netease.epay.sdk.rsa.cert;

/**
 * 网易证书安装成功后：恢复支付文案，再签名
 */
class NetEaseInstallDoneRunnable implements Runnable {

    final NetEaseInstallProgressCallback outer;

    NetEaseInstallDoneRunnable(NetEaseInstallProgressCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.onProgress(20);
        NetEaseSignWithInstallCallback install = outer.outer;
        install.impl.sign(install.context, install.data, install.callback);
    }
}
