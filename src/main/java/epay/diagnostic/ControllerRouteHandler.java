/*
 * Handles the "invokeNewApi" action from an H5 page by passing the JSON "params" object to
 * ControllerRouter under the route held in RouteParams. A null context or invalid params end the
 * request at once. Otherwise the page may be closed before routing, and the router callback
 * chooses between finishing the request and exiting the SDK.
 */
package epay.diagnostic;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

/**
 * 将H5调用路由到SDK控制器
 */
public class ControllerRouteHandler implements ActionHandler {

    /**
     * Shared finishing step for both early returns and for the successful "close" exit.
     */
    private static void completeRequest(RouteParams ctx) {
        ctx.finish();
    }

    @Override
    public boolean shouldHandle(String action) {
        // Handles only "invokeNewApi".
        return TextUtils.equals("invokeNewApi", action);
    }

    @Override
    public void handle(final RouteParams params) {
        final Context context = params.getContext();
        if (context == null) {
            completeRequest(params);
            return;
        }
        if (params.isInvalid()) {
            completeRequest(params);
            return;
        }
        JSONObject json = params.getJson();
        JSONObject data = json.optJSONObject("params");
        // autoClose defaults to true and exitAction to "quit". So JSON without these keys closes
        // the page before routing and, on success, exits the SDK instead of finishing the request.
        final boolean autoClose = json.optBoolean("autoClose", true);
        final String exitAction = json.optString("exitAction", "quit");
        if (autoClose) {
            params.closePage();
        }
        // The callback acts only on a successful result; on failure nothing here finishes the
        // request or closes the page.
        ControllerRouter.route(params.route, context, data, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult controllerResult) {
                if (controllerResult.isSuccess) {
                    // 路由执行成功时，执行退出动作
                    if (TextUtils.equals("close", exitAction)) {
                        completeRequest(params);
                        if (!autoClose) {
                            // 自身未关闭页面，SDK内部自行关闭
                            params.closePage();
                        }
                    } else {
                        // 主动退出
                        SdkExitKeeper.callExitSucc(controllerResult.code, controllerResult.msg);
                    }
                }
            }
        });
    }

}
