// Stand-in for the Tencent Cloud AI components' network listener (no registry serves it): the answer
// of a request, as JSON text or a failure message.
package com.tencent.could.component.common.ai.net;

public interface IJsonDataListener {
    void onFailed(String msg);

    void onSuccess(String msg);
}
