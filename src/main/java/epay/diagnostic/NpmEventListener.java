/*
 * Builds one NpmInfo timing record per OkHttp call from its event callbacks and hands finished
 * records to the worker. callStart creates the record only while the worker is running and stores
 * it in a concurrent map keyed by call.hashCode(). Each intermediate event looks the record up,
 * stamps its phase with System.currentTimeMillis(), and does nothing if there is no record.
 * callEnd and callFailed remove the record, so later events for that call are ignored. callEnd
 * always dispatches it; callFailed dispatches it only when an exception is supplied.
 */
package epay.diagnostic;

import com.netease.epay.sdk.base.npm.NpmInfo;
import com.netease.epay.sdk.base.util.LogUtil;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * EventListener监听
 */
public class NpmEventListener extends EventListener {

    /**
     * Pending records keyed by the call's hashCode, held from callStart until callEnd or
     * callFailed. It is a concurrent map because events of different calls may arrive on different
     * threads.
     */
    private Map pendingInfos;
    /**
     * Receives finished records; its running state also decides in callStart whether a call is
     * tracked at all.
     */
    private NpmWorker dispatcher;

    public NpmEventListener(NpmWorker dispatcher) {
        pendingInfos = new ConcurrentHashMap();
        this.dispatcher = dispatcher;
    }

    @Override
    public void callEnd(Call call) {
        // remove rather than get takes the record out of the map, so it is dispatched at most once
        // and completed calls do not stay in the map.
        NpmInfo info = (NpmInfo) pendingInfos.remove(call.hashCode());
        if (info != null) {
            info.callEnd = System.currentTimeMillis();
            if (dispatcher != null) {
                dispatcher.dispatch(info);
            }
        } else {
            // Reached, for example, when callStart skipped this call because the worker was not
            // yet running.
            LogUtil.d("callEnd not found call npmInfo");
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        NpmInfo info = (NpmInfo) pendingInfos.remove(call.hashCode());
        if (info != null) {
            info.callFailed = System.currentTimeMillis();
            // A failed call with a null exception is still removed from the map but is not
            // dispatched.
            if (ioe != null) {
                info.callFailIOException = ioe.toString();
                if (dispatcher != null) {
                    dispatcher.dispatch(info);
                }
            }
        } else {
            LogUtil.d("callFailed not found call npmInfo, ioe : " + ioe.toString());
        }
    }

    @Override
    public void callStart(Call call) {
        // While the worker is stopped, no record is created, so every later event for this call
        // finds nothing and callEnd only logs.
        if (!dispatcher.isRunning()) {
            return;
        }
        if (call == null) {
            return;
        }
        NpmInfo info = new NpmInfo();
        // url
        if (call.request() != null && call.request().url() != null) {
            // The URL is captured once here. NpmMonitor later matches observers against this
            // string, and a null url is delivered to no observer.
            info.url = call.request().url().toString();
        }
        info.callStart = System.currentTimeMillis();
        // Registered under the same call.hashCode() key that every later callback uses to find
        // this record.
        pendingInfos.put(call.hashCode(), info);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
            Protocol protocol) {
        // Address, proxy and protocol are overwritten on each connect event, so the latest
        // attempt's values remain.
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.connectEnd = System.currentTimeMillis();
            // inetSocketAddress
            if (inetSocketAddress != null) {
                info.inetSocketAddress = inetSocketAddress.toString();
            }
            // proxy
            if (proxy != null) {
                info.proxy = proxy.toString();
            }
            // protocol
            if (protocol != null) {
                info.protocol = protocol.toString();
            }
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
            Protocol protocol, IOException ioe) {
        // Shares the address, proxy and protocol fields with connectEnd, so whichever connect
        // event comes last sets them. The failure time and exception text are kept in their own
        // fields.
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.connectFailed = System.currentTimeMillis();
            // inetSocketAddress
            if (inetSocketAddress != null) {
                info.inetSocketAddress = inetSocketAddress.toString();
            }
            // proxy
            if (proxy != null) {
                info.proxy = proxy.toString();
            }
            // protocol
            if (protocol != null) {
                info.protocol = protocol.toString();
            }
            // connectFailIOException
            if (ioe != null) {
                info.connectFailIOException = ioe.toString();
            }
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // Timestamp only; a repeated connect attempt overwrites it with the latest start.
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.connectStart = System.currentTimeMillis();
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // Timestamp only; the Connection object itself is not recorded.
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.connectionAcquired = System.currentTimeMillis();
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        // Timestamp only, taken when the call gives its connection back.
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.connectionReleased = System.currentTimeMillis();
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List inetAddressList) {
        // Each resolved address is stored via InetAddress.toString(), which gives "hostname/ip"
        // form. A null list leaves ipList unchanged.
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.dnsEnd = System.currentTimeMillis();
            info.domainName = domainName;
            if (inetAddressList != null) {
                List ips = new ArrayList();
                // The list is raw, so each element is cast to InetAddress.
                for (Object o : inetAddressList) {
                    InetAddress inetAddress = (InetAddress) o;
                    ips.add(inetAddress.toString());
                }
                info.ipList = ips;
            }
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.dnsStart = System.currentTimeMillis();
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.requestBodyEnd = System.currentTimeMillis();
            // Request body byte count that SpeedRecordCache divides by the request body duration
            // to get upload speed.
            info.upwardBodySize = byteCount;
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.requestBodyStart = System.currentTimeMillis();
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.requestHeadersEnd = System.currentTimeMillis();
            if (request != null && request.headers() != null) {
                // Header size comes from Headers.byteCount() of the request as OkHttp reports it
                // at this event.
                info.upwardHeadersSize = request.headers().byteCount();
            }
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.requestHeadersStart = System.currentTimeMillis();
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.responseBodyEnd = System.currentTimeMillis();
            // Response body byte count that SpeedRecordCache uses for download speed.
            info.downwardBodySize = byteCount;
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.responseBodyStart = System.currentTimeMillis();
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.responseHeadersEnd = System.currentTimeMillis();
            if (response != null && response.headers() != null) {
                // Response header size from Headers.byteCount(); it stays unset if the response or
                // its headers are null.
                info.downwardHeadersSize = response.headers().byteCount();
            }
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            info.responseHeadersStart = System.currentTimeMillis();
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            // TLS handshake end; this event fires only for secure connections, so plain HTTP calls
            // leave both handshake times unset.
            info.secureConnectEnd = System.currentTimeMillis();
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        NpmInfo info = (NpmInfo) pendingInfos.get(call.hashCode());
        if (info != null) {
            // TLS handshake start, paired with secureConnectEnd.
            info.secureConnectStart = System.currentTimeMillis();
        }
    }
}
