/*
 * Shares resolved DomainInfo entries between processes through an IPC observable client keyed by a
 * fixed service id. register must run before notifyDomainInfo does anything: it creates the
 * client, adds a listener that writes each received entry into DomainCacheManager, and registers
 * the client with ResultNotifyService's shared controller. unregister removes the client from the
 * controller but keeps the reference.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import ipc.observable.ObservableClient;
import ipc.observable.listener.ObservableListener;
import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.util.S;

/**
 * 域名结果通知管理器
 *
 */
public class DomainResultNotifyManager {

    /**
     * 域名结果通知服务
     */
    private ObservableClient<DomainInfo> domainResultNotifyService;

    /**
     * 获取域名结果通知服务
     *
     * @return 返回通服务
     */
    public ObservableClient<DomainInfo> getDomainResultNotifyService() {
        return domainResultNotifyService;
    }

    /**
     * 通知域名结果
     *
     * @param domain 模型实体
     */
    public void notifyDomainInfo(DomainInfo domain) {
        // Before register this is a silent no-op.
        if (null != domainResultNotifyService) {
            domainResultNotifyService.sendOrDispatch(domain);
        }
    }

    /**
     * 注册服务
     *
     * @throws Exception 异常
     */
    public void register() throws Exception {
        // Each call builds a new client and drops the old reference without unregistering it;
        // ResultNotifyService.start unregisters the previous client through destroy before calling
        // this.
        domainResultNotifyService = new ObservableClient<DomainInfo>(S.Service.SUID_IPC_OBSERVABLE_DOMAINN_INFO);
        // 注册一个监听器
        domainResultNotifyService.addListener(new ObservableListener<DomainInfo>() {

            // Every received entry, whatever its source route, overwrites the domain cache.
            @Override
            public void onReceive(DomainInfo domain, IPCRoute source) {
                if (S.LOG.isEnabled()) {
                    S.LOG.debug("[DomainResultNotifyManager]onReceive");
                }
                // 设置域名缓存
                DomainCacheManager.setDomainCache(domain);
            }
        });
        // 注册服务
        ResultNotifyService.getInstance().getElteZoController().register(domainResultNotifyService);
    }

    /**
     * 反注册
     *
     * @throws Exception 异常
     */
    public void unregister() throws Exception {
        if (domainResultNotifyService != null) {
            ResultNotifyService.getInstance().getElteZoController().unregister(domainResultNotifyService);
        }
    }

}
