/*
 * Builds monitoring events about pay-method and verification choices and posts them to
 * data_collect.htm. The public execute overloads first resolve pay method, card ids and verify
 * names; acquirePayMethodInfo copies these from the static PayData.nowPayChooser into instance
 * fields. getJsonObject then builds the monitor payload from those values plus global PayData
 * state: combination pay, balances, promotions, verify policies and biometrics. startRequest wraps
 * the payload under monitorData in a SELECT_PAYMETHOD event and ignores the response. Building the
 * payload also writes counters into PayData.riskVerifyDataCollectInfo. Subclasses reshape the
 * event by overriding acquirePayMethodInfo, getJsonObject and prepareParams.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IPayPage;
import com.netease.epay.sdk.base.ui.IUniversalPayPage;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayConstants;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.VerifyPolicys;
import com.netease.epay.sdk.model.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackEventBiz {
    /**
     * Marker verify name. When it arrives as systemReturnVerifyName, getJsonObject sends
     * isFreeVerify "Y" and clears both verify names.
     */
    public static final String VERIFYNAME_FREEVERIFY = "freeVerify";
    /**
     * These three fields are filled by acquirePayMethodInfo and read by the verifyItem overloads
     * of execute. They persist on the instance, so a later chooser that sets fewer fields leaves
     * earlier values in place.
     */
    protected String payMethod = null;
    protected String bankId = null;
    protected String quickPayId = null;
    /**
     * startRequest sends these two fields as they are. Nothing in this class assigns them, so they
     * stay null unless a subclass sets them.
     */
    protected String errorCode;
    protected String errorMsg;
    /**
     * Set only by enterBindCard. It then goes into every later payload this instance builds.
     */
    private String cardBindType;
    /**
     * One-shot: getJsonObject sends it as a string and then clears it.
     */
    private JSONObject bankOcrInfo;

    /**
     * Maps the chooser type to a payMethod label, and the combine-pay flags upgrade the balance
     * and wallet labels. A null or unmatched chooser leaves payMethod unchanged; while it is still
     * null, getJsonObject returns null and no event goes out.
     */
    protected void acquirePayMethodInfo() {
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        if (nowPayChooser instanceof BalanceInfo) {
            payMethod = "balance";
            if (PayData.selectBalanceCombinePay()) {
                payMethod = "balanceCombinePay";
            }
        } else if (nowPayChooser instanceof Card) {
            payMethod = "bindQuick";
            Card card = (Card) nowPayChooser;
            bankId = card.bankId;
            quickPayId = card.getBankQuickPayId();
        } else if (nowPayChooser instanceof HomeData.PasswdFreePayInfo) {
            payMethod = "freePay";
        } else if (nowPayChooser instanceof HomeData.WalletBalanceInfo) {
            payMethod = "walletBalance";
            if (PayData.selectWalletBalanceCombinePay()) {
                payMethod = "walletBalanceCombinePay";
            }
        }
    }

    /**
     * Reports entry into new-card binding as payMethod "newQuick", with no card ids or verify
     * names. OCR channel info rides along on this payload only.
     */
    public void enterBindCard(FragmentActivity fragmentHost, String cardBindType) {
        this.cardBindType = cardBindType;
        JSONObject object = new JSONObject();
        LogicUtil.jsonPut(object, "channel", "tencentCloud");
        this.bankOcrInfo = object;
        // Calls the six-argument execute directly, skipping acquirePayMethodInfo, so the current
        // chooser does not affect the pay method here.
        execute(fragmentHost, "newQuick", null, null, null, null);
    }

    /**
     * Common sink for every overload. It always builds with firstRequest true and sends only a
     * non-null payload.
     */
    public void execute(FragmentActivity fragmentHost, String payMethod, String bankId, String quickPayId, String systemReturnVerifyName, String switchVerifyName) {
        JSONObject obj = getJsonObject(fragmentHost, payMethod, bankId, quickPayId, systemReturnVerifyName, switchVerifyName, true);
        if (obj == null) {
            return;
        }
        startRequest(fragmentHost, obj);
    }

    /**
     * Returns null only when payMethod is empty. Example: with systemReturnVerifyName
     * "FACE_RECOGNITION" and firstRequest true on a plain instance, the payload gets isFreeVerify
     * "N" and verifyItems [{name:"FACE_RECOGNITION", type:<current policy value>}] with no result
     * key.
     */
    protected JSONObject getJsonObject(FragmentActivity fragmentHost, String payMethod, String bankId, String quickPayId, String systemReturnVerifyName, String switchVerifyName, boolean firstRequest) {
        if (TextUtils.isEmpty(payMethod))
            return null;

        JSONObject obj = new JSONObject();
        LogicUtil.jsonPut(obj, "payMethod", payMethod);
        LogicUtil.jsonPut(obj, "bankId", bankId);
        LogicUtil.jsonPut(obj, "quickPayId", quickPayId);
        LogicUtil.jsonPut(obj, "cardBindType", cardBindType);
        if (this.bankOcrInfo != null) {
            LogicUtil.jsonPut(obj, "bankOcrInfo", this.bankOcrInfo.toString());
            // Cleared after use, so the OCR info goes out with only the first payload built after
            // enterBindCard.
            this.bankOcrInfo = null;
        }
        LogicUtil.jsonPut(obj, "cardBindType", cardBindType);
        // For the free-verify marker, both names are nulled here. The verify info and verifyItems
        // steps below then see no names from the arguments.
        if (VERIFYNAME_FREEVERIFY.equals(systemReturnVerifyName)) {
            LogicUtil.jsonPut(obj, "isFreeVerify", "Y");
            systemReturnVerifyName = null;
            switchVerifyName = null;
        } else {
            LogicUtil.jsonPut(obj, "isFreeVerify", "N");
        }
        // Argument order matters: addVerifyInfo receives systemReturnVerifyName as its verifyItem
        // and switchVerifyName as its originVerifyName.
        addVerifyInfo(payMethod, systemReturnVerifyName, switchVerifyName, obj);
        if (!TextUtils.isEmpty(systemReturnVerifyName)) {
            JSONObject verifyItemObj = new JSONObject();
            LogicUtil.jsonPut(verifyItemObj, "name", systemReturnVerifyName);
            // type is added only while PayData has a current verify policy. result false is added
            // for BaseVerifyTrackEventBiz instances, or for any request that is not the first.
            BaseVerifyPolicy policy = PayData.getNowVerifyPolicy();
            if (policy != null)
                LogicUtil.jsonPut(verifyItemObj, "type", policy.baseVerifyItemValue);
            //后台：如果自身继承childs类，依然是主动返回失败
            if (this instanceof BaseVerifyTrackEventBiz || !firstRequest)
                LogicUtil.jsonPut(verifyItemObj, "result", Boolean.FALSE);

            // Put as a JSONArray object, while the other nested blocks in this payload are put as
            // JSON strings.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(verifyItemObj);
            LogicUtil.jsonPut(obj, "verifyItems", jsonArray);
        }
        // IUniversalPayPage is tested first, so a host implementing both interfaces reports the
        // aggregate cashier. A host implementing neither sends no cashierName.
        if (fragmentHost instanceof IUniversalPayPage) {
            LogicUtil.jsonPut(obj, "cashierName", "epaySdkAggregateCashier");
        } else if (fragmentHost instanceof IPayPage) {
            LogicUtil.jsonPut(obj, "cashierName", "epaySdkCashier");
        }

        addCombinationPayInfo(obj);
        addPayExtraInfo(obj);

        // payOpenVerify is "True" only when the default status equals "open" exactly; any other
        // status, including null, gives "False". The value is also copied into the risk-collection
        // object when one exists.
        if (shouldAddBiometricsInfo(systemReturnVerifyName)) {
            String payOpenVerify = TextUtils.equals(PayData.biometricsDisplayInfo.defaultStatus, "open") ? "True" : "False";
            LogicUtil.jsonPut(obj, "payOpenVerify", payOpenVerify);
            if (PayData.riskVerifyDataCollectInfo != null)
                PayData.riskVerifyDataCollectInfo.payOpenVerify = payOpenVerify;
        }
        return obj;
    }

    /**
     * Balance combine pay takes precedence over wallet combine pay; with neither selected, nothing
     * is added. Each part is appended only if its source data exists, so the array may serialize
     * as "[]". Example: balance combine with balanceInfo, a combine card and amounts gives
     * [{payMethod:"balance",...},{payMethod:"bindQuick",bankId,quickPayId,payAmount}].
     */
    private static void addCombinationPayInfo(JSONObject obj) {
        if (PayData.selectBalanceCombinePay()) {
            JSONArray jsonArray = new JSONArray();
            if (PayData.balanceInfo != null) {
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "payMethod", "balance");
                LogicUtil.jsonPut(jsonObject, "payAmount", PayData.balanceInfo.amount);
                jsonArray.put(jsonObject);
            }
            Card card = PayData.getCombineCardInfo();
            if (card != null && PayData.combineGetPayAmount != null) {
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "payMethod", "bindQuick");
                LogicUtil.jsonPut(jsonObject, "payAmount", PayData.combineGetPayAmount.displayQuickPayAmount);
                LogicUtil.jsonPut(jsonObject, "bankId", card.bankId);
                LogicUtil.jsonPut(jsonObject, "quickPayId", card.getBankQuickPayId());
                jsonArray.put(jsonObject);
            }
            LogicUtil.jsonPut(obj, "combinationPayInfo", jsonArray.toString());
        } else if (PayData.selectWalletBalanceCombinePay()) {
            JSONArray jsonArray = new JSONArray();
            if (PayData.walletBalanceInfo != null) {
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "payMethod", "epayWallet");
                LogicUtil.jsonPut(jsonObject, "payAmount", PayData.walletBalanceInfo.amount);
                jsonArray.put(jsonObject);
            }
            // The second wallet part is either balance or a PayCard. A chooser of any other type
            // still appends an empty object.
            IPayChooser iPayChooser = PayData.getNowCombinePayChooser();
            if (iPayChooser != null && PayData.combineGetPayAmount != null) {
                JSONObject jsonObject = new JSONObject();
                if (iPayChooser instanceof BalanceInfo) {
                    LogicUtil.jsonPut(jsonObject, "payMethod", "balance");
                    LogicUtil.jsonPut(jsonObject, "payAmount", PayData.combineGetPayAmount.displayBalanceAmount);
                } else if (iPayChooser instanceof PayCard) {
                    PayCard card = (PayCard) iPayChooser;
                    LogicUtil.jsonPut(jsonObject, "payMethod", "bindQuick");
                    LogicUtil.jsonPut(jsonObject, "bankId", card.bankId);
                    LogicUtil.jsonPut(jsonObject, "quickPayId", card.getBankQuickPayId());
                    LogicUtil.jsonPut(jsonObject, "payAmount", PayData.combineGetPayAmount.displayQuickPayAmount);
                }
                jsonArray.put(jsonObject);
            }
            LogicUtil.jsonPut(obj, "combinationPayInfo", jsonArray.toString());
        }
    }

    /**
     * Each pay source that PayData holds becomes a stringified info object; absent sources are
     * omitted. Free pay and wallet always report display true, while balance uses its own display
     * flag. The wallet entry carries its balanceCombinePay field under the key walletCombinePay.
     * The method is protected and static so subclasses can reuse it.
     */
    protected static void addPayExtraInfo(JSONObject obj) {
        // 支付方式基础信息
        if (PayData.balanceInfo != null) {
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "amount", PayData.balanceInfo.amount);
            LogicUtil.jsonPut(jsonObject, "display", PayData.balanceInfo.display);
            LogicUtil.jsonPut(jsonObject, "useable", PayData.balanceInfo.isUsable());
            LogicUtil.jsonPut(jsonObject, "balanceCombinePay", PayData.balanceInfo.balanceCombinePay);
            LogicUtil.jsonPut(jsonObject, "disableReason", PayData.balanceInfo.msg);//单用余额支付不可用时
            LogicUtil.jsonPut(obj, "balanceInfo", jsonObject.toString());
        }
        if (PayData.passwdFreePayInfo != null) {
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "display", Boolean.TRUE);
            LogicUtil.jsonPut(jsonObject, "useable", PayData.passwdFreePayInfo.isUsable());
            LogicUtil.jsonPut(jsonObject, "disableReason", PayData.passwdFreePayInfo.msg);//免密支付不可用时
            LogicUtil.jsonPut(obj, "freePayInfo", jsonObject.toString());
        }
        if (PayData.walletBalanceInfo != null) {
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "amount", PayData.walletBalanceInfo.amount);
            LogicUtil.jsonPut(jsonObject, "display", Boolean.TRUE);
            LogicUtil.jsonPut(jsonObject, "useable", PayData.walletBalanceInfo.isUsable());
            LogicUtil.jsonPut(jsonObject, "walletCombinePay", PayData.walletBalanceInfo.balanceCombinePay);
            LogicUtil.jsonPut(jsonObject, "disableReason", PayData.walletBalanceInfo.msg);//电子账户支付不可用时
            LogicUtil.jsonPut(obj, "walletInfo", jsonObject.toString());

        }

        //营销信息：红包ids、代金券id、满减活动id
        String redPaperIds = PayConstants.getSelectedRedPaperId();
        // The promotion block is added when at least one of the three ids is non-empty. The empty
        // ids are still put alongside it as they are.
        String voucherId = PayConstants.getSelectedVoucherId();
        String promotionId = PayConstants.getSelectedPromotionId();
        if (!TextUtils.isEmpty(redPaperIds) || !TextUtils.isEmpty(voucherId) || !TextUtils.isEmpty(promotionId)) {
            JSONObject jsonObject = new JSONObject();
            LogicUtil.jsonPut(jsonObject, "hongbaoIds", redPaperIds);
            LogicUtil.jsonPut(jsonObject, "voucherId", voucherId);
            LogicUtil.jsonPut(jsonObject, "promotionId", promotionId);
            LogicUtil.jsonPut(obj, "promotionInfo", jsonObject.toString());
        }
    }

    /**
     * Joins the non-empty baseVerifyItem of each of the chooser's policies with commas, and takes
     * the switch item at PayData.nowVerifyPolicyIndex. Example: policies [SMS, FACE_RECOGNITION]
     * at index 0 give systemReturnVerifyName "SMS,FACE_RECOGNITION" and nowVerifyNumber "1".
     * needVerifyNumber is "1" when verifyItem is FACE_RECOGNITION, otherwise the list size "2".
     */
    private void addVerifyInfo(String payMethod, String verifyItem, String originVerifyName, JSONObject obj) {
        String systemReturnVerifyName = null;
        String switchVerifyName = null;
        IPayChooser nowPayChooser = PayData.nowPayChooser;
        if (nowPayChooser != null) {
            ArrayList<BaseVerifyPolicy> verifyPolicyList = nowPayChooser.getBaseVerifyPolicy();
            if (verifyPolicyList != null && !verifyPolicyList.isEmpty()) {
                List<String> systemReturnVerifys = new ArrayList<>();
                for (BaseVerifyPolicy verifyPolicy : verifyPolicyList) {
                    if (!TextUtils.isEmpty(verifyPolicy.baseVerifyItem))
                        systemReturnVerifys.add(verifyPolicy.baseVerifyItem);
                }
                systemReturnVerifyName = TextUtils.join(",", systemReturnVerifys);
                // When the index is at or past the end of the list, switchVerifyName stays null.
                if (PayData.nowVerifyPolicyIndex < verifyPolicyList.size())
                    switchVerifyName = verifyPolicyList.get(PayData.nowVerifyPolicyIndex).switchVerifyItem;
                //补充风险信息
                if (PayData.riskVerifyDataCollectInfo != null) {
                    PayData.riskVerifyDataCollectInfo.payMethod = payMethod;
                    //计算相关次数
                    if ("FACE_RECOGNITION".equals(verifyItem)) {
                        PayData.riskVerifyDataCollectInfo.needVerifyNumber = String.valueOf(PayData.nowVerifyPolicyIndex + 1);
                    } else {
                        PayData.riskVerifyDataCollectInfo.needVerifyNumber = String.valueOf(verifyPolicyList.size());
                    }
                    PayData.riskVerifyDataCollectInfo.nowVerifyNumber = String.valueOf(PayData.nowVerifyPolicyIndex + 1);
                    PayData.riskVerifyDataCollectInfo.systemReturnVerifyName = systemReturnVerifyName;

                    // The risk fields are merged into this same payload after the payMethod and
                    // counters above are set.
                    PayData.riskVerifyDataCollectInfo.jsonPutObj(obj);
                }
            }
        }

        if (!TextUtils.isEmpty(systemReturnVerifyName)) {
            LogicUtil.jsonPut(obj, "systemReturnVerifyName", systemReturnVerifyName);
        }
        // A BIOMETRICS name is sent only as originVerifyName, and only once a fingerprint has been
        // used. Any other non-empty name is sent as both originVerifyName and switchVerifyName.
        // With no name, the policy's switch item is sent only while PayData.nowBaseVerifyItem is
        // non-empty.
        if (!TextUtils.isEmpty(originVerifyName)) {//指纹验证：仅在已使用过一次指纹时上传
            if (TextUtils.equals("BIOMETRICS", originVerifyName)) {
                if (PayData.isUseFingerprintOnce) {
                    LogicUtil.jsonPut(obj, "originVerifyName", originVerifyName);
                }
            } else {
                LogicUtil.jsonPut(obj, "originVerifyName", originVerifyName);
                LogicUtil.jsonPut(obj, "switchVerifyName", originVerifyName);
            }
        } else if (!TextUtils.isEmpty(PayData.nowBaseVerifyItem)) {
            LogicUtil.jsonPut(obj, "switchVerifyName", switchVerifyName);
        }
    }

    /**
     * True whenever PayData holds biometrics display info; the verify name argument does not
     * change the result.
     */
    private boolean shouldAddBiometricsInfo(String systemReturnVerifyName) {
        return PayData.biometricsDisplayInfo != null;
    }

    /**
     * Envelope of every event. startRequest attaches the payload under monitorData, and subclasses
     * may override this to change the envelope.
     */
    protected JSONObject prepareParams() {
        JSONObject obj = new JsonBuilder().build();
        LogicUtil.jsonPut(obj, "event", "SELECT_PAYMETHOD");
        return obj;
    }

    /**
     * A null payload becomes an empty object, so crosId and the error fields are still reported.
     * The caller's object is modified in place, and both the success and unhandled-failure
     * callbacks do nothing.
     */
    protected void startRequest(FragmentActivity fragmentHost, JSONObject reqObj) {
        if (reqObj == null) {
            reqObj = new JSONObject();
        }
        JSONObject obj = prepareParams();
        LogicUtil.jsonPut(reqObj, "crosId", BaseData.crosId);
        LogicUtil.jsonPut(reqObj, "errorCode", errorCode);
        LogicUtil.jsonPut(reqObj, "errorMsg", errorMsg);
        LogicUtil.jsonPut(obj, "monitorData", reqObj);

        HttpClient.startRequest("data_collect.htm", obj, false, fragmentHost, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity fragmentHost, Object data) {
            }

            @Override
            public void onUnhandledFail(FragmentActivity fragmentHost, NewBaseResponse newBaseResponse) {
            }

        }, false);
    }

    /**
     * Same as the six-argument form with no switch verify name.
     */
    public void execute(FragmentActivity fragmentHost, String payMethod, String bankId, String quickPayId, String verifyItem) {
        execute(fragmentHost, payMethod, bankId, quickPayId, verifyItem, null);
    }

    /**
     * With switching enabled, the chooser is re-read and "BIOMETRICS" is passed as the switch
     * name; addVerifyInfo reports it only after a fingerprint use. Otherwise the call goes to the
     * verifyItem overload.
     */
    public void execute(FragmentActivity fragmentHost, String verifyItem, boolean switchEnable) {
        if (switchEnable) {
            acquirePayMethodInfo();
            execute(fragmentHost, payMethod, bankId, quickPayId, verifyItem, "BIOMETRICS");
        } else {
            execute(fragmentHost, verifyItem);
        }
    }

    /**
     * An empty verifyItem sends nothing. The switch name is PayData.nowBaseVerifyItem only when it
     * differs from verifyItem. Example: verifyItem "SMS" with a current item "BIOMETRICS" passes
     * "BIOMETRICS"; a matching item passes null.
     */
    public void execute(FragmentActivity fragmentHost, String verifyItem) {
        if (TextUtils.isEmpty(verifyItem))
            return;
        acquirePayMethodInfo();
        String switchVerifyName = verifyItem.equals(PayData.nowBaseVerifyItem) ? null : PayData.nowBaseVerifyItem;
        execute(fragmentHost, payMethod, bankId, quickPayId, verifyItem, switchVerifyName);
    }
}
