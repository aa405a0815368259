/*
 * Runs a chain of network requests as a singly linked list of Train nodes, each carrying the
 * ticket that describes one request. A chain is built with get and append, given its activity with
 * of, and started with exe, which hands the same receiver to every node and fires only the head's
 * request. A success goes to the next node's handlePreResult, or to the receiver if the node is
 * last. An error is first offered to the next node's handlePreError and reaches receiver.fall only
 * if that returns false.
 */
package com.netease.epay.sdk.train;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 *  将一系列的动作，即命为一列火车（一系列的请求、接口）
 */
public class Train {
    // 当前session的火车头
    protected BaseTicket nowTicket;
    // 附加
    private Train next;

    /**
     * Activity passed to HttpClient; stays null unless of() or append() sets it.
     */
    protected FragmentActivity host;
    protected IReceiver receiver;

    public Train(BaseTicket ticket) {
        this.nowTicket = ticket;
    }

    /**
     * 获得一个Train：ticket自带目标Train时直接返回，否则新建
     */
    public static Train get(BaseTicket ticket) {
        // A ticket can name an existing Train, possibly a subclass with its own handlePre hooks,
        // which is reused instead of a plain node.
        Train targetTrain = ticket.getTargetTrain();
        if (targetTrain != null) return targetTrain;
        return new Train(ticket);
    }

    /**
     * 在火车末尾附加一个train，并沿用当前的host
     */
    public Train append(BaseTicket ticket) {
        // Walking to the tail keeps call order, so get(a).append(b).append(c) yields a→b→c; the
        // head is returned to allow chaining.
        Train train = move2TailTrain(this);
        train.next = get(ticket);
        // Copies the head's host as it is now; a later of() call overwrites it again down the
        // chain.
        train.next.host = this.host;
        return this;
    }

    /**
     * train 运行入口，为所有train设置receiver后开始
     */
    public final void exe(IReceiver receiver) {
        Train curr = this;
        // do-while so the head gets the receiver even when it has no successor.
        do {
            curr.receiver = receiver;
            curr = curr.next;
        } while (curr != null);

        // Only the head's request starts here. The base handlePreResult is empty, so a later node
        // runs only if its override starts it, and a plain Train with a successor never calls
        // receiver.success.
        go();

    }

    /**
     * 发起当前ticket的请求
     */
    protected void go() {
        HttpClient.startRequest(nowTicket.url(), nowTicket.getReq(), nowTicket.isHome,
                host, new NetCallback<Object>() {
                    @Override
                    public void success(FragmentActivity fragmentActivity, Object o) {
                        handleSuccessResult(o);
                    }

                    @Override
                    public Class targetResponseClass() {
                        return nowTicket.responseClass;
                    }

                    @Override
                    public void onUnhandledFail(FragmentActivity fragmentActivity,  NewBaseResponse newBaseResponse) {
                        // False means neither the next node nor the receiver consumed the failure,
                        // so NetCallback's default failure handling runs.
                        if (!handleError(newBaseResponse, null)) {
                            super.onUnhandledFail(fragmentActivity, newBaseResponse);
                        }
                    }

                    @Override
                    public void onUIChanged(FragmentActivity fragmentActivity,  NewBaseResponse newBaseResponse) {
                        // Password-error and find-back outcomes are routed with an OtherCase tag,
                        // and the handled flag is ignored.
                        handleError(newBaseResponse, IReceiver.OtherCase.PWD_ERROR_RE_INPUT);
                    }

                    @Override
                    public void onLaterDeal(FragmentActivity fragmentActivity, NewBaseResponse newBaseResponse) {
                        handleError(newBaseResponse, IReceiver.OtherCase.PWD_FIND_BACK_SUCC);
                    }

                    @Override
                    public void onResponseArrived() {
                        // The receiver learns which url answered before the default arrival
                        // handling.
                        if (receiver != null) {
                            receiver.arrive(nowTicket.url());
                        }
                        super.onResponseArrived();
                    }

                    // Returns true when the next node consumes the error or when there is no
                    // receiver, which also suppresses default handling; otherwise returns what
                    // receiver.fall returns. A null response is replaced with an FC1702 error.
                    private boolean handleError(NewBaseResponse newBaseResponse,  IReceiver.OtherCase otherCase) {
                       if (!handleNextError(newBaseResponse, otherCase)) {
                           if (receiver != null) {
                               if (newBaseResponse != null) {
                                   return receiver.fall(newBaseResponse, otherCase);
                               } else {
                                   return receiver.fall(new NewBaseResponse<>("FC1702", "SDK内部出现错误退出"), otherCase);
                               }
                           }
                       }

                       return true;
                    }
                }, nowTicket.loadMsg, nowTicket.loadingConfig);
    }

    /**
     * 处理前一个Train的请求成功结果
     */
    protected void handlePreResult(BaseTicket curr,  Object nowResult) {
    }

    /**
     * 处理前一个Train的请求错误结果
     */
    protected boolean handlePreError(BaseTicket curr,  NewBaseResponse newBaseResponse,  IReceiver.OtherCase otherCase) {
        // Default never consumes, so errors fall through to the receiver.
        return false;
    }

    protected final boolean handleNextError(NewBaseResponse newBaseResponse, IReceiver.OtherCase otherCase) {
        if (next != null) {
            return next.handlePreError(nowTicket, newBaseResponse, otherCase);
        }

        return false;
    }

    /**
     * A result goes to exactly one place: the next node if present, else the receiver.
     */
    protected final void handleSuccessResult(Object nowResult) {
        if (next != null) {
            next.handlePreResult(nowTicket, nowResult);
        } else if (receiver != null){
            receiver.success(nowResult);
        }
    }

    /**
     * 递归查找最后一个节点
     */
    Train move2TailTrain(Train curr) {
        // Recursion depth equals chain length.
        if (curr.next == null) return curr;
        return move2TailTrain(curr.next);
    }

    /**
     * train可由多个session与ui交互，
     * 所以需将host附加到所有的session中
     */
    public Train of(FragmentActivity host) {
        // Sets the host on this node and every node after it, but not on nodes before it.
        this.host = host;

        Train curr = this.next;
        while (curr != null) {
            curr.host = host;
            curr = curr.next;
        }
        return this;
    }

    public Train of(Fragment fragment) {
        // A null fragment leaves the host unchanged. A detached fragment's getActivity() returns
        // null, which clears the host.
        if (fragment != null) return of(fragment.getActivity());
        return this;
    }
}
