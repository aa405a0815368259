/*
 * Turns a failed pay response into a two-button dialog when its retcode is one of the limit or
 * card-change codes handled here, and reports whether it did. Each code group builds its own
 * callback that returns to the pay chooser, goes through the face route, or ends the payment with
 * the code. Retry paths finish the activity and start PayingActivity again. In installment pay,
 * any code other than 017130 skips the dialog and goes straight to the pay controller after a
 * toast.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class EpayQuotaDealer {
    public EpayQuotaDealer() {
    }

    /**
     * Null when built with the no-arg constructor, in which case the first group's face route
     * leaves the controller's quickPayId unchanged.
     */
    private String quickPayId;

    public EpayQuotaDealer(String quickPayId) {
        this.quickPayId = quickPayId;
    }

    /**
     * Returns false for null input or an unhandled retcode, leaving the caller to handle it, and
     * true once a dialog or a controller hand-off has happened.
     */
    public boolean deal(NewBaseResponse response, final FragmentActivity activity) {
        if (response == null || activity == null) {
            ExceptionUtil.uploadSentry("EP1904_P", "支付失败，内部参数错误");
            return false;
        }
        TwoButtonMessageFragment.ITwoBtnFragCallback callback = null;

        // First group: the left button changes payment method, and the right button goes through
        // the face route to raise the limit.
        if ("017109".equals(response.retcode)) {

            callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getLeft() {
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_up_limit);
                }

                @Override
                public void leftClick() {
                    // Inside PayingActivity the chooser is shown in place; elsewhere the biz type
                    // is reset and PayingActivity is restarted.
                    if (activity instanceof PayingActivity) {
                        PayChooserFragment.showPayChooserFragment(activity);
                    } else {
                        setBizTypeAddCardPay2Pay();
                        activity.finish();
                        PayingActivity.startActivity(activity);
                    }
                }

                @Override
                public void rightClick() {
                    // The face route's result is not checked; payment restarts whatever it
                    // returns.
                    ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null && !TextUtils.isEmpty(quickPayId)) {
                                controller.quickPayId = quickPayId;
                            }
                            setBizTypeAddCardPay2Pay();
                            activity.finish();
                            PayingActivity.startActivity(activity);
                        }
                    });
                }
            };

        } else if ("017110".equals(response.retcode) || "017111".equals(response.retcode) || ErrorConstant.changeBankList.contains(response.retcode) || ErrorConstant.changeBankNeedUpdateList.contains(response.retcode)) {

            callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public void leftClick() {
                    // Finishes first, then reports the code to the pay controller, or to
                    // ExitUtil.failCallback when there is no controller.
                    activity.finish();
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                    } else {
                        ExitUtil.failCallback(response.retcode, response.retdesc);
                    }
                }

                @Override
                public void rightClick() {
                    if (activity instanceof PayingActivity) {
                        // Codes in changeBankNeedUpdateList restart PayingActivity with the
                        // controller's foceToPayChooser set; the other codes reuse the chooser
                        // fragment in place.
                        if (ErrorConstant.changeBankNeedUpdateList.contains(response.retcode)) {
                            activity.finish();
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.foceToPayChooser = true;
                            }
                            PayingActivity.startActivity(activity);
                        } else {
                            PayChooserFragment.showPayChooserFragment(activity);
                        }
                    } else {
                        // Outside PayingActivity the flow is always restarted, with the biz type
                        // reset before the activity is finished.
                        setBizTypeAddCardPay2Pay();
                        activity.finish();
                        if (ErrorConstant.changeBankNeedUpdateList.contains(response.retcode)) {
                            PayController controller = (PayController) ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.foceToPayChooser = true;
                            }
                        }
                        PayingActivity.startActivity(activity);
                    }
                }
            };

        } else if ("017130".equals(response.retcode)) {

            // 017130: the right button runs face verification and then restarts payment; the left
            // button ends it with the code.
            callback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_face_verify);
                }

                @Override
                public void leftClick() {
                    activity.finish();
                    PayController controller = (PayController) ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                    } else {
                        ExitUtil.failCallback(response.retcode, response.retdesc);
                    }
                }

                @Override
                public void rightClick() {
                    ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null), new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            activity.finish();
                            PayingActivity.startActivity(activity);
                        }
                    });
                }
            };
        }

        if (callback != null) {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            // 分期下如果不是补充人脸，弹toast后直接抛回给商户
            if (controller != null && "installment".equals(BaseData.payType) && !"017130".equals(response.retcode)) {
                ToastUtil.show(activity, response.retdesc);
                controller.deal(new BaseEvent(response, activity));
            } else {
                LogicUtil.showFragmentInActivity(TwoButtonMessageFragment.getInstance(callback), activity);
            }
            return true;
        }

        return false;
    }

    private void setBizTypeAddCardPay2Pay() {
        // Only biz type 802 is switched to BIZ_Epay; this runs before each restart of
        // PayingActivity from outside it.
        if (CoreData.biz.type() == 802) {
            CoreData.biz = BizType.BIZ_Epay;
        }
    }

}
