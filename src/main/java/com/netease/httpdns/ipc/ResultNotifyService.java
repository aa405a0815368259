/*
 * Process-wide singleton that owns the ServiceKeeperController used for IPC and the three helpers
 * built on it: server result broadcasting, domain result broadcasting and cross-process locks.
 * start tears down any earlier registrations, starts the controller, creates fresh managers and
 * registers each one; destroy unregisters them and destroys the controller. The notify, release
 * and try methods forward to the managers and do nothing until start has created them, so before
 * that nothing is sent and no lock callback fires.
 */
package com.netease.httpdns.ipc;

import app.cache.CacheEntry;
import com.netease.android.extension.callback.ReleaseCallback;
import com.netease.android.extension.callback.ResultCallback;
import com.netease.android.extension.servicekeeper.controller.DefaultServiceKeeperController;
import com.netease.android.extension.servicekeeper.controller.ServiceKeeperController;
import com.netease.android.extension.util.ObjectUtils;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.util.S;

/**
 * 结果通知服务
 *
 */
public class ResultNotifyService {

    /**
     * 服务实例对象
     */
    private static ResultNotifyService instance = null;

    /**
     * 进程间通信 Service Controller CacheEntry
     */
    private static CacheEntry<ServiceKeeperController> elteZoControllerLazy =
            new CacheEntry<ServiceKeeperController>(new ResultCallback<ServiceKeeperController>() {
                @Override
                public ServiceKeeperController call() {
                    // 实例化一个ServiceKeeper控制器
                    return new DefaultServiceKeeperController(HttpDnsService.getInstance().getContext().getApplicationContext(), "SCOPE_UNIQUE_ID_HTTP_DNS_SDK");
                }
            });

    /*
     * 结果通知管理器
     */
    private ServerResultNotifyManager serverResultNotifyManager;
    /**
     * The manager fields stay null until start and are not cleared afterwards, not even by
     * destroy.
     */
    private DomainResultNotifyManager domainResultNotifyManager;
    private LockManager lockManager;

    /**
     * 获取服务实例
     *
     * @return 返回发布订阅模式的服务实例
     */
    public static ResultNotifyService getInstance() {
        // Double-checked creation: the class lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (ResultNotifyService.class) {
                if (instance == null) {
                    instance = new ResultNotifyService();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁服务
     */
    public void destroy() {
        // All steps share one try block, so an exception from an earlier unregister skips the
        // remaining steps, including the controller's destroy; the error is logged and not thrown.
        try {
            if (serverResultNotifyManager != null) {
                serverResultNotifyManager.unregister();
            }
            if (domainResultNotifyManager != null) {
                domainResultNotifyManager.unregister();
            }
            if (lockManager != null) {
                lockManager.destroy();
            }
            elteZoControllerLazy.get().destroy();
        } catch (Exception e) {
            S.LOG.error("[ResultNotifyService]destroy error : " + e.getMessage());
        }
    }

    /**
     * 获取ServiceKeeperController
     *
     * @return ServiceKeeper控制器
     */
    public ServiceKeeperController getElteZoController() {
        return elteZoControllerLazy.get();
    }

    /**
     * 通知域名解析结果
     *
     * @param domain 域名实体
     */
    public void notifyDomainResult(DomainInfo domain) {
        // Both the manager and the argument must be non-null, so a null DomainInfo is dropped
        // here.
        if (ObjectUtils.allNotNull(domainResultNotifyManager, domain)) {
            domainResultNotifyManager.notifyDomainInfo(domain);
        }
    }

    /**
     * 通知服务器解析结果
     *
     * @param server 解析的服务器地址实体
     */
    public void notifyServerResult(DNSServer server) {
        if (ObjectUtils.allNotNull(serverResultNotifyManager, server)) {
            serverResultNotifyManager.notifyServerAddress(server);
        }
    }

    /**
     * 释放锁服务
     *
     * @param suid 域名
     */
    public void release(String suid) {
        if (lockManager != null) {
            lockManager.release(suid);
        }
    }

    /**
     * 开始服务
     */
    public void start() {
        // Order matters: destroy unregisters the previous clients from the controller before the
        // controller is restarted and new managers replace the old references. Calling start again
        // is therefore a full restart.
        if (S.LOG.isEnabled()) {
            S.LOG.debug("[ResultNotifyService]start");
        }
        // 销毁
        destroy();
        // 重新开始服务
        elteZoControllerLazy.get().start();
        // 结果通知相关的服务
        serverResultNotifyManager = new ServerResultNotifyManager();
        domainResultNotifyManager = new DomainResultNotifyManager();
        lockManager = new LockManager();

        //注册服务
        try {
            // Registration goes server, then domain, then lock. If one throws, the later ones are
            // skipped, but every manager field is already set, so forwarding calls still reach the
            // unregistered managers.
            serverResultNotifyManager.register();
            domainResultNotifyManager.register();
            lockManager.start();
        } catch (Exception e) {
            S.LOG.error("[ResultNotifyService]start error : " + e.getMessage());
        }
    }

    /**
     * 尝试域名解析锁
     *  @param domainName 域名
     * @param timeout 超时时间
     * @param onGet 拿锁回调
     * @param onMissed 失锁回调
     */
    public void tryDomainRequest(String domainName, int timeout, ReleaseCallback onGet, ReleaseCallback onMissed) {
        // When lockManager is null, neither onGet nor onMissed is ever called.
        if (lockManager != null) {
            lockManager.tryDomainRequest(domainName, timeout, onGet, onMissed);
        }
    }

    /**
     * 尝试服务器地址解析锁
     *  @param timeout 超时时间
     * @param onGet 拿锁回调
     * @param onMissed 失锁回调
     */
    public void tryServerRequest(int timeout, ReleaseCallback onGet, ReleaseCallback onMissed) {
        if (lockManager != null) {
            lockManager.tryServerRequest(timeout, onGet, onMissed);
        }
    }

}
