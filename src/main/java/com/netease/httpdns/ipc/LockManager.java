/*
 * Takes and releases named cross-process locks through a LockClient registered with
 * ResultNotifyService's shared controller. Lock names combine the package name, a DOMAIN_LOCK or
 * SERVER_LOCK tag, the current network type and, for domains, the domain, so each network type has
 * its own lock. start must run first, because the try methods use lockService without a null
 * check, while release and destroy skip when it is absent. tryLockAutoRelease turns the
 * asynchronous boolean result into a call of either the acquired or the missed callback.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.callback.BooleanCallback;
import com.netease.android.extension.callback.ReleaseCallback;
import ipc.exception.IpcException;
import ipc.lock.LockClient;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.util.NetworkUtil;
import com.netease.httpdns.util.S;

/**
 * 锁管理器
 *
 */
public class LockManager {

    /**
     * 锁服务
     */
    private LockClient lockService;

    /**
     * 尝试锁自动释放
     *
     * @param timeout         超时时间
     * @param nFuncGetLock    拿锁回调
     * @param nFuncNoGetLock  失锁回调
     * @param lockName        锁名称
     */
    private void tryLockAutoRelease(int timeout, final ReleaseCallback nFuncGetLock, final ReleaseCallback nFuncNoGetLock, final String lockName) {
        // If tryLock throws IpcException, the acquired callback runs anyway, so the caller
        // proceeds as if it held the lock.
        try {
            lockService.tryLock(lockName, timeout, new BooleanCallback() {
                @Override
                public void call(boolean result) {
                    if (result) {
                        //拿到锁
                        nFuncGetLock.call();
                    } else {
                        //失锁
                        if (S.LOG.isEnabled()) {
                            S.LOG.info("[LockManager]tryLockAutoRelease, lock missed");
                        }
                        nFuncNoGetLock.call();
                    }
                }
            });
        } catch (IpcException e) {
            if (S.LOG.isEnabled()) {
                S.LOG.debug("[LockManager]release error : " + e.getMessage());
            }
            nFuncGetLock.call();
        }
    }

    /**
     * 销毁
     *
     * @throws Exception 异常
     */
    public void destroy() throws Exception {
        // Unregisters the client from the controller but keeps the reference.
        if (lockService != null) {
            ResultNotifyService.getInstance().getElteZoController().unregister(lockService);
        }
    }

    /**
     * 释放锁
     *
     * @param suid   域名
     */
    public void release(final String suid) {
        String networkType = NetworkUtil.getNetworkType();
        // The name matches the one tryDomainRequest built for the same suid only if the network
        // type has not changed in between; e.g. package p, type n and domain d give
        // "p.DOMAIN_LOCK.n-d".
        final String currentNetworkTypeDomainLockName = HttpDnsService.getInstance().getContext().getPackageName() + ".DOMAIN_LOCK." + networkType + "-" + suid;
        if (lockService != null) {
            // The callback only logs, and nothing else waits on it.
            lockService.release(currentNetworkTypeDomainLockName, new ReleaseCallback() {

                @Override
                public void call() {
                    if (S.LOG.isEnabled()) {
                        S.LOG.info("[LockManager]release, lock : " + currentNetworkTypeDomainLockName);
                    }
                }
            });
        }
    }

    /**
     * 开始服务
     *
     * @throws Exception 异常
     */
    public void start() throws Exception {
        // Each start creates a new client; the earlier client is unregistered only through
        // destroy.
        lockService = new LockClient(S.Service.SUID_IPC_LOCK_HTTP_DNS);
        ResultNotifyService.getInstance().getElteZoController().register(lockService);
    }

    /**
     * 尝试域名请求
     *  @param domainName 域名
     * @param timeout 超时时间
     * @param onGet 拿锁回调
     * @param onMissed 失锁回调
     */
    public void tryDomainRequest(String domainName, int timeout, final ReleaseCallback onGet, final ReleaseCallback onMissed) {
        String networkType = NetworkUtil.getNetworkType();
        String currentNetworkTypeDomainLockName = HttpDnsService.getInstance().getContext().getPackageName() + ".DOMAIN_LOCK." + networkType + "-" + domainName;
        tryLockAutoRelease(timeout, onGet, onMissed, currentNetworkTypeDomainLockName);
    }

    /**
     * 尝试服务器请求
     *  @param timeout 超时时间
     * @param onGet 拿锁回调
     * @param onMissed 失锁回调
     */
    public void tryServerRequest(int timeout, final ReleaseCallback onGet, final ReleaseCallback onMissed) {
        String networkType = NetworkUtil.getNetworkType();
        // One server lock per package and network type, e.g. "p.SERVER_LOCK.n", shared by every
        // server-address request on that network type.
        String currentNetworkTypeServerLockName = HttpDnsService.getInstance().getContext().getPackageName() + ".SERVER_LOCK." + networkType;
        tryLockAutoRelease(timeout, onGet, onMissed, currentNetworkTypeServerLockName);
    }

}
