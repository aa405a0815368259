/*
 * Runs one claim request off the main thread and turns the answer into a ResultBuilder for the
 * calling screen. doInBackground builds the query from the account and gift id and fetches it
 * through GameCenterApi with device info added. It parses the returned gift with the gift-list
 * parser and maps the code to either a value or an error. onPostExecute then hands the result to
 * whichever of the two screens started the task.
 */
package com.netease.mkey.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure.ResultBuilder;
import com.netease.mkey.gamecenter.DataStructure.GameCenterGiftInfo.GiftItem;
import com.netease.mkey.gamecenter.GameCenterApi;
import com.netease.mkey.setting.URLs;
import com.netease.mkey.util.HttpClient2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Claims a game centre gift for a URS account at the claim address (URLs.giftClaimUrl), with the
 * device's ids. The server answers with a JSON object: "code" 0 when the gift is claimed, another
 * code with "msg" when it is refused, and under "gift" the gift as it now stands (the fields of
 * the gift list). The answer goes back to the screen that asked, a gift's page or a game's
 * details.
 */
class GiftClaimTask extends AsyncTask<Void, Void, ResultBuilder<GiftItem>> {
    /**
     * The screen that receives the answer; it must be one of the two game centre screens, as the
     * cast in onPostExecute requires.
     */
    private final Activity activity;
    private final String ursAccount;
    private final GiftItem gift;

    GiftClaimTask(Activity activity, String ursAccount, GiftItem gift) {
        this.activity = activity;
        this.ursAccount = ursAccount;
        this.gift = gift;
    }

    @Override
    protected ResultBuilder<GiftItem> doInBackground(Void... params) {
        ResultBuilder<GiftItem> result = new ResultBuilder<>();
        GameCenterApi api = new GameCenterApi(activity);
        try {
            // A null account is sent as an empty value; for example, a null account and gift id 7
            // give "urs=&gift=7".
            String query = "urs=" + Uri.encode(ursAccount == null ? "" : ursAccount) + "&gift=" + gift.id;
            JSONObject answer = new JSONObject(api.fetchWithDeviceInfo(HttpClient2.appendQuery(URLs.giftClaimUrl(), query)));
            JSONObject item = answer.optJSONObject("gift");
            // The single gift is wrapped in a one-element array so the list parser can read it,
            // and the first parsed entry is taken.
            GiftItem current = item == null ? null : api.parseGiftList(new JSONArray().put(item).toString()).gifts.get(0);
            // getInt throws JSONException when "code" is missing or not a number, and that ends in
            // the parse error below.
            int code = answer.getInt("code");
            if (code == 0) {
                // Falls back to the tapped gift when the answer held none, so a success always has
                // a value.
                return result.setValue(current == null ? gift : current);
            }
            // The current gift, possibly null, travels as the error's extra.
            return result.setErrorWithExtra(code, answer.optString("msg"), current);
        } catch (GameCenterApi.ApiException e) {
            // On a request or API failure, the exception's message becomes the error message.
            return result.setDefaultError(e.getMessage());
        } catch (JSONException e) {
            return result.setDefaultError(activity.getString(R.string.gamecenter__serverapi_parse_error));
        }
    }

    @Override
    protected void onPostExecute(ResultBuilder<GiftItem> result) {
        // Picks the receiving screen by its type; the task itself never touches views.
        if (activity instanceof GameCenterGiftEkeyActivity) {
            ((GameCenterGiftEkeyActivity) activity).onClaimAnswer(result);
        } else {
            ((GameCenterDetailsEkeyActivity) activity).onClaimAnswer(result);
        }
    }
}
