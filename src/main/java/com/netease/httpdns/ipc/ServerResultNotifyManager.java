/*
 * Shares DNSServer results between processes through an IPC observable client registered with
 * ResultNotifyService's shared controller. register creates the client with a listener that passes
 * each received server to ServerCacheManager. Only a successful save tells HttpDnsRequestManager
 * that the server request succeeded. notifyServerAddress is a no-op until register has run, and
 * unregister keeps the client reference after removing it from the controller.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import ipc.observable.ObservableClient;
import ipc.observable.listener.ObservableListener;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.util.S;

/**
 * 服务器结果通知管理器
 *
 */
public class ServerResultNotifyManager {

    /**
     * 服务器结果通知服务
     */
    private ObservableClient<DNSServer> serverResultNotifyService;

    /**
     * 处理结果回调
     *
     * @param server 解析结果
     */
    private void handleServerResult(DNSServer server) {
        // The boolean from saveDnsServer gates the success signal, so a server the cache does not
        // save does not count as a completed request.
        if (ServerCacheManager.getInstance().saveDnsServer(server)) {
            HttpDnsRequestManager.getInstance().serverRequestSuccess();
        }
    }

    /**
     * 获取服务器结果通知服务
     *
     * @return 返回结果通知服务
     */
    public ObservableClient<DNSServer> getServerResultNotifyService() {
        return serverResultNotifyService;
    }

    /**
     * 通知服务器结果
     *
     * @param server 服务器结果模型实体
     */
    public void notifyServerAddress(DNSServer server) {
        // Before register this is a silent no-op.
        if (null != serverResultNotifyService) {
            serverResultNotifyService.sendOrDispatch(server);
        }
    }

    /**
     * 注册服务器解析结果服务
     *
     * @throws Exception 异常
     */
    public void register() throws Exception {
        // Each call replaces the client reference; the earlier client is unregistered only if
        // unregister ran first, as ResultNotifyService.start arranges through destroy.
        serverResultNotifyService = new ObservableClient<DNSServer>(S.Service.SUID_IPC_OBSERVABLE_SERVER_ADDRESS);
        // 注册一个监听器
        serverResultNotifyService.addListener(new ObservableListener<DNSServer>() {

            // Runs for every received server, regardless of its source route.
            @Override
            public void onReceive(DNSServer dnsServer, IPCRoute source) {
                if (S.LOG.isEnabled()) {
                    S.LOG.debug("[ServerResultNotifyManager]onReceive");
                }
                // 处理ServerHandler请求
                handleServerResult(dnsServer);
            }
        });
        // 注册服务
        ResultNotifyService.getInstance().getElteZoController().register(serverResultNotifyService);
    }

    /**
     * 反注册
     *
     * @throws Exception 异常
     */
    public void unregister() throws Exception {
        if (serverResultNotifyService != null) {
            ResultNotifyService.getInstance().getElteZoController().unregister(serverResultNotifyService);
        }
    }

}
