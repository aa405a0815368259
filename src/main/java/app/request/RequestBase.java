/*
 * Acts as a template for a network request: execute has the subclass build a body, wrap it in a
 * request, send it through OkHttpProxy and handle the response, in that order. As a Callable it
 * can be submitted to an executor. Exceptions from any step are logged and swallowed.
 */
package app.request;

import app.http.Request2;
import app.http.RequestBody;
import app.http.Response;

import app.util.DebugLog;

import java.util.concurrent.Callable;

public abstract class RequestBase implements Callable<Integer> {

    public RequestCallback listener = null;

    public void setListener(RequestCallback callback) {
        this.listener = callback;
    }

    public void notifyError(int reqCode, String msg) {
        if (this.listener != null) {
            this.listener.onError(reqCode, msg);
        }
    }

    @Override
    public Integer call() throws Exception {
        execute();
        // Returns 1 whether or not the request succeeded.
        return 1;
    }

    public void execute() {
        try {
            RequestBody request = createRequestBody();
            Request2 req = createRequest(request);
            Response res = OkHttpProxy.execute(req);
            // res is null when the proxy's call threw.
            handleResponse(res);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.info("UniLogger", "RequestBase net  [exec] Exception=" + e.toString());
        }
    }

    public abstract RequestBody createRequestBody() throws Exception;

    public abstract Request2 createRequest(RequestBody requestBody) throws Exception;

    public abstract void handleResponse(Response response) throws Exception;

}
