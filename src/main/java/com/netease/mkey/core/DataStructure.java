/*
 * Defines the app's data records: Gson-mapped models of server configuration and API responses,
 * along with local serializable records, exceptions and a result holder. Many models implement
 * Compatible. Their getCompat checks and normalizes a freshly parsed object in place, then returns
 * it, or returns null to reject it; filterCompat runs this over a list and keeps the accepted
 * results. In Configuration, a bad section becomes a null field and the rest of the configuration
 * is kept, while parents such as NpnsPayload reject themselves when a required child is rejected.
 * Whitelist configs compile their regex strings into Pattern lists inside getCompat, and their
 * check methods read only those lists, so getCompat must run before any check.
 */
package com.netease.mkey.core;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;
import com.netease.mkey.facedetect.model.FaceDetectActionParamV2;
import com.netease.mkey.facedetect.model.RgbItem;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.widget.ColorUtils;
import com.netease.mkey.widget.CommonUtils;
import app.image2.MiscUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class DataStructure {
    /**
     * Contract for post-parse validation: getCompat returns a usable object, usually this after
     * filling defaults or derived fields, or null when the object must be discarded.
     * Implementations may mutate the receiver, so a rejected object can still have been partly
     * changed.
     */
    static public interface Compatible<T> {
        public T getCompat();
    }

    /**
     * Returns null only for a null list. Otherwise it builds a new list, in the original order, of
     * the getCompat results of the non-null items, dropping items whose result is null. For
     * example, [a, null, b] where b.getCompat() returns null gives [a]. Because getCompat can
     * mutate, the kept elements are the same objects, now normalized, and the input list itself is
     * left unchanged.
     */
    static public <T extends Compatible<T>> ArrayList<T> filterCompat(ArrayList<T> i) {
        if (i == null) {
            return null;
        }
        ArrayList<T> rpl = new ArrayList<>();
        for (T item : i) {
            if (item == null) {
                continue;
            }
            T compat = item.getCompat();
            if (compat == null) {
                continue;
            }
            rpl.add(compat);
        }
        return rpl;
    }

    /**
     * Adds no behaviour of its own; NameValueBuilder creates its pairs through this subclass while
     * its list is typed as the base NameValuePair2.
     */
    static public class SimpleNameValuePair extends NameValuePair2 {
        public SimpleNameValuePair(String name, String value) {
            super(name, value);
        }
    }

    /**
     * Immutable after construction because there are no setters; either field may be null when
     * passed in directly, although NameValueBuilder never stores a null value.
     */
    static public class NameValuePair2 {
        private String name;
        private String value;

        public NameValuePair2(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Mutable one-slot box whose value starts as null, for passing a result out of code that
     * cannot assign a local variable.
     */
    static public final class Holder<T> {
        public T value = null;
    }

    static public class NameValueBuilder {
        private ArrayList<NameValuePair2> items;

        public NameValueBuilder() {
            items = new ArrayList<>();
        }

        /**
         * A null value is silently skipped and the key is dropped with it, so optional parameters
         * can be chained without checks. Keys are not checked and duplicates are kept in insertion
         * order. Returns this for chaining.
         */
        public NameValueBuilder addItem(String key, String value) {
            if (value != null) {
                items.add(new SimpleNameValuePair(key, value));
            }
            return this;
        }

        /**
         * Returns the builder's own list rather than a copy, so later addItem calls or changes
         * made by the caller are visible on both sides.
         */
        public ArrayList<NameValuePair2> getItems() {
            return items;
        }
    }

    static public final class StringTriple {
        public String first;
        public String second;
        public String third;

        public StringTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        /**
         * Compares all three fields with String.equals, so the receiver's fields must be non-null.
         * A null field on the argument just makes the result false.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof StringTriple)) {
                return false;
            }
            StringTriple other = (StringTriple) o;
            return first.equals(other.first) && second.equals(other.second) && third.equals(other.third);
        }
    }

    static public class UpdateNotice {

        @SerializedName("update_time")
        @Expose
        public long updateTime;

        @SerializedName("start_time")
        @Expose
        public long startTime;

        @SerializedName("end_time")
        @Expose
        public long endTime;

        @SerializedName("android")
        @Expose
        public String androidTarget;

        @SerializedName("content")
        @Expose
        public String content;

        @SerializedName("title")
        @Expose
        public String title;

        @SerializedName("btn_content_confirm")
        @Expose
        public String confirmButtonText;

        @SerializedName("btn_content_cancel")
        @Expose
        public String cancelButtonText;

        @SerializedName("url_content")
        @Expose
        public String urlContent;

        @SerializedName("url")
        @Expose
        public String url;

        /**
         * Only the exact string "1" turns the notice on for Android; null, "0" or "true" all give
         * false.
         */
        public boolean isAndroidEnabled() {
            return "1".equals(androidTarget);
        }
    }

    static public class GameAdConfig {

        @SerializedName("image")
        @Expose
        public String image;

        @SerializedName("title")
        @Expose
        public String title;


        @SerializedName("duration")
        @Expose
        public int duration;


        @SerializedName("frequency")
        @Expose
        public int frequency;


        @SerializedName("start_time")
        @Expose
        public long startTime;

        @SerializedName("end_time")
        @Expose
        public long endTime;

        @SerializedName("target_url")
        @Expose
        public String targetUrl;

        @SerializedName("target_url_v2")
        @Expose
        public String targetUrlV2;

        /**
         * Prefers the V2 target, but TextUtils.isEmpty treats null and "" alike, so either one
         * falls back to targetUrl, which may itself be null.
         */
        public String resolveTargetUrl() {
            if (TextUtils.isEmpty(targetUrlV2)) {
                return targetUrl;
            } else {
                return targetUrlV2;
            }
        }

        /**
         * Times are compared in whole seconds because currentTimeMillis is divided by 1000. Both
         * bounds at zero means no schedule was given, so the ad is off. Otherwise both bounds are
         * exclusive: with start 100 and end 200, second 100 gives false, 150 gives true and 200
         * gives false.
         */
        public boolean isInSchedule() {
            if (startTime == 0 && endTime == 0) {
                return false;
            }
            long currentTime = System.currentTimeMillis() / 1000;
            return currentTime > startTime && currentTime < endTime;
        }

        @Override
        public String toString() {
            return "GameAdConfig{" +
                    "image='" + image + '\'' +
                    ", title='" + title + '\'' +
                    ", duration=" + duration +
                    ", frequency=" + frequency +
                    ", targetUrl='" + targetUrl + '\'' +
                    ", targetUrlV2='" + targetUrlV2 + '\'' +
                    ", start_time='" + startTime + '\'' +
                    ", end_time='" + endTime + '\'' +
                    '}';
        }
    }

    /**
     * Each slot is a separate GameAdConfig and is left null when its key is missing from the JSON.
     */
    static public class AdSlots {
        @SerializedName("startup_ad")
        @Expose
        public GameAdConfig startupAd;

        @SerializedName("startup_toast")
        @Expose
        public GameAdConfig startupToast;

        @SerializedName("background")
        @Expose
        public GameAdConfig background;


        @SerializedName("systembanner_ad")
        @Expose
        public GameAdConfig systemBannerAd;

    }

    /**
     * Wraps the slots under the "android" key, so platform selection happens at parse time.
     */
    static public class AdPlatformConfig {
        @SerializedName("android")
        @Expose
        public AdSlots androidSlots;
    }


    /**
     * Parcelable remark with three text parts; the public constructor enforces the length limits,
     * but the Parcel constructor restores whatever was written.
     */
    static public class UrsRemark implements Parcelable {
        public String remarkTitle;
        public String remarkNote;
        public String remarkBody;

        /**
         * True only when all three parts are empty strings. The public constructor turns nulls
         * into "", which makes this check valid for objects built that way.
         */
        public boolean isBlank() {
            return remarkTitle.isEmpty() && remarkNote.isEmpty() && remarkBody.isEmpty();
        }

        /**
         * Null parts become "". Title and note are cut to 30 chars and the body to 500, counted in
         * UTF-16 units by substring. For example, a 45-char title keeps chars 0 to 29 and a
         * 12-char note is kept whole.
         */
        public UrsRemark(String remarkTitle, String remarkNote, String remarkBody) {
            if (remarkTitle == null) {
                remarkTitle = "";
            } else if (remarkTitle.length() > 30) {
                remarkTitle = remarkTitle.substring(0, 30);
            }
            if (remarkNote == null) {
                remarkNote = "";
            } else if (remarkNote.length() > 30) {
                remarkNote = remarkNote.substring(0, 30);
            }
            if (remarkBody == null) {
                remarkBody = "";
            } else if (remarkBody.length() > 500) {
                remarkBody = remarkBody.substring(0, 500);
            }
            this.remarkTitle = remarkTitle;
            this.remarkNote = remarkNote;
            this.remarkBody = remarkBody;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order title, note, body must match the read order in the Parcel
            // constructor below, or the fields come back swapped.
            dest.writeString(this.remarkTitle);
            dest.writeString(this.remarkNote);
            dest.writeString(this.remarkBody);
        }

        protected UrsRemark(Parcel in) {
            this.remarkTitle = in.readString();
            this.remarkNote = in.readString();
            this.remarkBody = in.readString();
        }

        /**
         * Android requires a static CREATOR to rebuild Parcelable objects; it delegates to the
         * protected Parcel constructor.
         */
        public static final Creator<UrsRemark> CREATOR = new Creator<UrsRemark>() {
            @Override
            public UrsRemark createFromParcel(Parcel source) {
                return new UrsRemark(source);
            }

            @Override
            public UrsRemark[] newArray(int size) {
                return new UrsRemark[size];
            }
        };
    }

    static public class GameActivityAlarmExtra implements Compatible<GameActivityAlarmExtra> {
        @SerializedName("pid")
        @Expose
        public String productId;
        @SerializedName("title")
        @Expose
        public String title;

        public GameActivityAlarmExtra(String productId, String title) {
            this.productId = productId;
            this.title = title;
        }

        @Override
        public GameActivityAlarmExtra getCompat() {
            // Both fields must be present; empty strings are accepted.
            if (productId == null || title == null) return null;
            return this;
        }
    }

    /**
     * Scheduled game event as sent by the server; after getCompat, its occurrences carry derived
     * second-of-day offsets that flatten turns into absolute times.
     */
    static public class AlarmEvent implements Compatible<AlarmEvent> {
        @SerializedName("id")
        @Expose
        public Long groupId;
        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("description")
        @Expose
        public String desc;
        @SerializedName("occur_type")
        @Expose
        public Long occurType;  // occur_type == 1
        @SerializedName("occurences")
        @Expose
        public ArrayList<TimeSpan> occurrences;

        @Override
        public String toString() {
            return "AlarmEvent(" + groupId + ", " + name + ")";
        }

        @Override
        public AlarmEvent getCompat() {
            // Rejects events without a group id or a non-empty name, with any occurType other than
            // 1 (a null occurType is caught first, so the unboxing comparison cannot throw), or
            // with no occurrences. The size check runs before filtering, so the list kept can end
            // up empty when every span is invalid, and flatten then yields nothing for the event.
            if (groupId == null || name == null || name.equals("")
                    || occurType == null || occurType != 1
                    || occurrences == null || occurrences.size() == 0) return null;
            // Filtering also runs TimeSpan.getCompat on each span, which fills fromSecs and
            // toSecs; flatten depends on those values.
            this.occurrences = filterCompat(this.occurrences);
            return this;
        }

        static public class TimeSpan implements Compatible<TimeSpan> {
            @SerializedName("date")
            @Expose
            public String date;
            @SerializedName("from_time")
            @Expose
            public String from;
            @SerializedName("to_time")
            @Expose
            public String to;

            /**
             * Not annotated for Gson: offsets from midnight in seconds, computed by getCompat from
             * the "H:MM" strings.
             */
            public long fromSecs;
            public long toSecs;

            @Override
            public TimeSpan getCompat() {
                // The date string is only checked for being non-empty here; its format is checked
                // later, when flatten parses it and skips spans that fail.
                if (from == null || to == null) return null;
                if (date == null || date.equals("")) return null;
                if (from.equals("") || to.equals("")) return null;
                // parseTimeOfDay is private to QuietWindow but reachable here because both are
                // nested in DataStructure. A parse failure returns -1, which the next check
                // rejects.
                fromSecs = QuietWindow.parseTimeOfDay(from);
                toSecs = QuietWindow.parseTimeOfDay(to);
                if (fromSecs == -1 || toSecs == -1) return null;
                // The span must be non-empty and within a single day: "09:30" to "10:00" gives
                // 34200 and 36000 and is kept, equal times are rejected, and "10:00" to "09:30" is
                // rejected.
                if (fromSecs >= toSecs) return null;
                return this;
            }
        }
    }


    /**
     * Holds the recent events list; getCompat must run before flatten so that events is non-null
     * and each span has its seconds computed.
     */
    static public class EventAlarmConfig implements Compatible<EventAlarmConfig> {
        @SerializedName("recent_events")
        @Expose
        public ArrayList<AlarmEvent> events;

        /**
         * Expands every kept occurrence of every event into one ScheduledAlarm tagged with
         * productId. The start is midnight of the span's date plus fromSecs × 1000, so "09:30"
         * starts 34,200,000 ms after that midnight.
         */
        public ArrayList<ScheduledAlarm> flatten(String productId) {
            ArrayList<ScheduledAlarm> lst = new ArrayList<>();
            // A SimpleDateFormat is not thread-safe, so a fresh instance is created on each call
            // instead of being shared.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Dates are read as midnight at UTC+08:00 whatever the device zone, so the same config
            // gives the same instants on every device.
            fmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            for (AlarmEvent evt : events) {
                for (AlarmEvent.TimeSpan interval : evt.occurrences) {
                    long baseTime;
                    try {
                        baseTime = fmt.parse(interval.date).getTime();
                    } catch (ParseException e) {
                        Logger.logException(e);
                        // A date that fails to parse is logged, and only that occurrence is
                        // dropped; the rest of the event still produces alarms.
                        continue;
                    }
                    long fromTime = baseTime + interval.fromSecs * 1000;
                    long toTime = baseTime + interval.toSecs * 1000;
                    lst.add(new ScheduledAlarm(productId, fromTime, toTime, evt));
                }
            }
            // Sorted by start time ascending, with ties ordered by event name.
            // AlarmEvent.getCompat guarantees a non-null name, so the compareTo call cannot see
            // null for events that went through it.
            Collections.sort(lst, new Comparator<ScheduledAlarm>() {
                @Override
                public int compare(ScheduledAlarm lhs, ScheduledAlarm rhs) {
                    int dt = Long.compare(lhs.startMillis, rhs.startMillis);
                    if (dt != 0) return dt;
                    return lhs.event.name.compareTo(rhs.event.name);
                }
            });
            return lst;
        }

        @Override
        public EventAlarmConfig getCompat() {
            // A missing list becomes empty before filtering, so this config is never rejected and
            // flatten can iterate without a null check.
            if (events == null) {
                events = new ArrayList<>();
            }
            events = filterCompat(events);
            return this;
        }
    }

    static public final class ScheduledAlarm {
        public String productId;
        public long startMillis;
        public long endMillis;
        public AlarmEvent event;

        /**
         * Produces a tab-separated line: the fixed tag "game_activity", the product id, the
         * event's group id and the start time written with the "%Y%m%d%H%M%S" pattern. The string
         * concatenation renders a null group id as "null".
         */
        public String toLogLine() {
            ArrayList<String> items = new ArrayList<>();
            items.add("game_activity");
            items.add(productId);
            items.add("" + event.groupId);
            items.add(MiscUtils.formatTime("%Y%m%d%H%M%S", startMillis));
            return CommonUtils.joinWithSeparator(items, "\t");
        }

        public ScheduledAlarm(String productId, long startMillis, long endMillis, AlarmEvent event) {
            this.productId = productId;
            this.startMillis = startMillis;
            this.endMillis = endMillis;
            this.event = event;
        }

        @Override
        public String toString() {
            return "AlarmEventlet(" + productId + ", " + startMillis + ", " + endMillis + ", " + event.toString() + ", " +
                    ")";
        }
    }

    static public final class EventAlarmRecord {
        public long groupId;
        public String name;
        public String desc;
        public String category;
        public String region;
        public long startTime;
        public long endTime;
        public long createTime;
        public String status;
        public String remark;

        public EventAlarmRecord(long groupId, String name, String desc, String category, String region,
                                long startTime, long endTime,
                                long createTime, String status, String remark) {
            this.groupId = groupId;
            this.name = name;
            this.desc = desc;
            this.category = category;
            this.region = region;
            this.startTime = startTime;
            this.endTime = endTime;
            this.createTime = createTime;
            this.status = status;
            this.remark = remark;
        }

        @Override
        public String toString() {
            return "EventAlarm(" + groupId + ", " + name + ", " + desc + ", " + category + ", " + region +
                    ", " + startTime + ", " + endTime + ", " +
                    createTime + ", " + status + ", " + remark + ")";
        }
    }

    /**
     * Shared helpers for validator subclasses; neither helper throws on bad input.
     */
    static public abstract class BaseValidator {
        protected boolean isValidIdentifier(String p) {
            // String.matches requires the whole string to match: "_a1" and "abc" pass, while "1a",
            // "a-b" and "" fail. A null input is false.
            return p != null && p.matches("[a-zA-Z_][a-zA-Z0-9_]*");
        }

        /**
         * Returns null for null, non-numeric or out-of-range input instead of throwing. For
         * example, "42" gives 42, while "4.2" and "2147483648" give null.
         */
        protected Integer parseIntOrNull(String num) {
            try {
                if (num == null) {
                    return null;
                }
                return Integer.parseInt(num);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    static public class UserAccount implements Serializable {
        /**
         * Fixed version id, so stored serialized accounts stay readable while the field list is
         * unchanged.
         */
        private static final long serialVersionUID = 3156660202021416959L;
        public String userId;
        public String userName;
        public String token;
        public String avatarUrl;
        public boolean remember;
        public int loginType;

        public UserAccount(String userId, String userName, String token, String avatarUrl, boolean remember, int loginType) {
            this.userId = userId;
            this.userName = userName;
            this.token = token;
            this.avatarUrl = avatarUrl;
            this.remember = remember;
            this.loginType = loginType;
        }

    }

    static public class QrCode {

        public String a;

        public Login l;

        public String s;

        public String getA() {
            return a;
        }

        /**
         * Returns the login part's p value, or "" when no login part is set; a login part whose p
         * is null still yields null.
         */
        public String getGameId() {
            return l != null ? l.getP() : "";
        }

        public Login getLogin() {
            return l;
        }

        public String getS() {
            return s;
        }

        public void setA(String a) {
            this.a = a;
        }

        public void setLogin(Login l) {
            this.l = l;
        }

        public void setS(String s) {
            this.s = s;
        }

        public static class Login {
            public String i;
            public String p;

            public String getI() {
                return i;
            }

            public String getP() {
                return p;
            }

            public void setI(String i) {
                this.i = i;
            }

            public void setP(String p) {
                this.p = p;
            }
        }
    }

    static public class QrCodeFreq {
        public boolean check_freq;
        public String risk_msg;
    }

    static public class QrCodeConfig {
        public String icon;
        public QrCodeFreq qrcode_freq;
    }

    static public class GameCenterConfig {

        public String android;

        /**
         * Maps the JSON key onto a Java name, unlike the other field in this class, which keeps
         * its own name.
         */
        @SerializedName("mkey_edition_switch")
        public List<String> editionSwitch;

    }

    /**
     * Keeps domain_whitelist and handlers as raw Gson JsonArray values for callers to interpret.
     * activateH5 is a boxed Boolean, so a missing key stays null and can be told apart from false.
     */
    static public class H5Config {
        @SerializedName("domain_whitelist")
        public JsonArray domainWhitelist;
        @SerializedName("activate_h5")
        public Boolean activateH5;
        @SerializedName("entrance_url")
        public String entranceUrl;
        @SerializedName("handlers")
        public JsonArray handlers;
        @SerializedName("authorize_trust_page")
        public List<String> authorizeTrustPages;
        @SerializedName("common_authorize_trust_page")
        public List<String> commonAuthorizeTrustPages;
    }

    static public class DomainWhitelistConfig {
        @Expose
        @SerializedName("domain_whitelist")
        public List<String> domainWhitelist;
    }

    static public final class ActivityResult {
        public int requestCode;
        public int resultCode;
        public Intent data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Serializable bundle of a key alias, raw payload bytes and two string fields, iv and digest;
     * it stores the array reference it is given.
     */
    static public final class CipherPayload implements Serializable {
        private static final long serialVersionUID = -2028920869986002136L;

        public String keyAlias;
        public byte[] payloadBytes;
        public String iv;
        public String digest;

        public CipherPayload(String keyAlias, byte[] payloadBytes, String iv, String digest) {
            this.keyAlias = keyAlias;
            this.payloadBytes = payloadBytes;
            this.iv = iv;
            this.digest = digest;
        }
    }

    /**
     * Splash screen schedule and ads. validate must be called after parsing, and its null result
     * means the whole config is rejected.
     */
    static public class SplashConfig {
        @SerializedName("show_interval")
        @Expose
        public Long showInterval;

        @SerializedName("update_interval")
        @Expose
        public Long updateInterval;

        @SerializedName("advertisement")
        @Expose
        public ArrayList<SplashAdConfig> ads;

        private boolean checkHttpUrl(String candidate) {
            if (candidate == null) {
                return false;
            }
            Uri uri = Uri.parse(candidate);
            if (uri == null) {
                return false;
            }
            String scheme = uri.getScheme();
            if (scheme == null) {
                return false;
            }
            if (!scheme.equals("http") && !scheme.equals("https")) {
                return false;
            }
            return true;
        }

        public SplashConfig validate() {
            // Both intervals are boxed Longs that are unboxed here, so they must be present; zero
            // or negative values reject the config.
            if (showInterval <= 0 || updateInterval <= 0) {
                return null;
            }
            // 30 × 86400 = 2,592,000, which is 30 days if the interval is in seconds; anything
            // larger rejects the config.
            if (updateInterval > 30 * 86400) {
                return null;
            }
            // With no ads list, the config is accepted with an empty list so that callers can
            // iterate it.
            if (ads == null) {
                this.ads = new ArrayList<SplashAdConfig>();
                return this;
            }
            // Unlike filterCompat, a single bad ad rejects the whole config instead of being
            // dropped.
            for (SplashAdConfig ad : ads) {
                if (ad.adId == null) {
                    return null;
                }
                if (ad.duration == null) return null;
                if (ad.imageUrl == null) return null;
                // Duration must lie between 0 and 7 inclusive: 7.0 passes and 7.5 fails.
                if (ad.duration < 0) return null;
                if (ad.duration > 7) return null;
                if (!checkHttpUrl(ad.imageUrl)) return null;
                // A missing action becomes "none". A "gamecenter" action gets "" in place of a
                // null game id. A "webview" action needs an http(s) page, a non-empty title and a
                // share flag. Any other action string passes unchanged.
                if (ad.action == null) {
                    ad.action = "none";
                } else if (ad.action.equals("gamecenter")) {
                    if (ad.actionTargetGameId == null) {
                        ad.actionTargetGameId = "";
                    }
                } else if (ad.action.equals("webview")) {
                    if (!checkHttpUrl(ad.webViewUrl)) return null;
                    if (ad.webViewTitle == null || ad.webViewTitle.equals("")) return null;
                    if (ad.sharable == null) return null;
                }
                // Weight must be positive. canSkip defaults to true when absent, so ads can be
                // skipped unless the server says otherwise.
                if (ad.weight == null || ad.weight <= 0) return null;
                if (ad.canSkip == null) ad.canSkip = true;
            }
            return this;
        }
    }

    static public class SplashAdConfig {
        @SerializedName("id")
        @Expose
        public String adId;
        @SerializedName("duration")
        @Expose
        public Double duration;
        @SerializedName("image")
        @Expose
        public String imageUrl;
        @SerializedName("target")
        @Expose
        public String action;

        @SerializedName("target_url")
        @Expose
        public String webViewUrl;

        @SerializedName("view_title")
        @Expose
        public String webViewTitle;

        @SerializedName("share")
        @Expose
        public String sharable;

        @SerializedName("target_game_id")
        @Expose
        public String actionTargetGameId;

        @SerializedName("weight")
        @Expose
        public Integer weight;

        @SerializedName("from_time")
        @Expose
        public Long fromTime;

        @SerializedName("to_time")
        @Expose
        public Long toTime;

        @SerializedName("description")
        @Expose
        public String desc;

        @SerializedName("icon_url")
        @Expose
        public String iconUrl;

        @SerializedName("can_skip")
        @Expose
        public Boolean canSkip;

        /**
         * Hex MD5 of the image URL, so the same URL always maps to the same cache entry. validate
         * guarantees imageUrl is non-null.
         */
        public String getCacheKey() {
            return CommonUtils.bytesToHex(CommonUtils.md5Digest(imageUrl));
        }

        /**
         * Only the exact string "1" counts as sharable; null or any other value gives false.
         */
        public boolean isSharable() {
            if (sharable == null) return false;
            return sharable.equals("1");
        }
    }

    /**
     * Root of the server configuration. Every section is optional, and each one is checked on its
     * own by getCompat.
     */
    @SuppressWarnings("ConstantConditions")
    static public class Configuration implements Compatible<Configuration> {

        @SerializedName("query")
        @Expose
        public QueryConfigs query;

        @SerializedName("game_event")
        @Expose
        public GameEventConf gameEvent;

        @SerializedName("alarm_api")
        @Expose
        public EventAlarmApiConfig webApiAlarm;

        @SerializedName("new_features")
        @Expose
        public ArrayList<GmNewFeature> gmNewFeatures;

        @SerializedName("upload_image_api")
        @Expose
        public ImageUploadApiConfig webApiImageUpload;

        @SerializedName("app_api")
        @Expose
        public WebApiPackageConfig webApiApps;

        @SerializedName("download_api")
        @Expose
        public WebApiDownloadConfig webApiDownloads;

        @SerializedName("external_api")
        @Expose
        public WebApiExternalConfig webApiExternals;

        @SerializedName("warning_msg_api")
        @Expose
        public WarningMsgApiConfig warningMsgApi;

        @SerializedName("ecard")
        @Expose
        public EcardConfig ecardConfig;

        @SerializedName("account_appeal")
        @Expose
        public AccountAppealConfig accountAppealConfig;

        @SerializedName("auth")
        @Expose
        public OtpConfig otpConfig;


        /**
         * A missing refresh_limit leaves the primitive at 0, which is accepted; only negative
         * values are rejected.
         */
        static public class OtpConfig implements Compatible<OtpConfig> {
            @SerializedName("refresh_limit")
            @Expose
            public int refreshLimit;

            @Override
            public OtpConfig getCompat() {
                if (refreshLimit < 0) return null;
                return this;
            }
        }

        static public class GmNewFeature implements Compatible<GmNewFeature> {
            @SerializedName("feature_id")
            @Expose
            public String featureId;
            @SerializedName("enable")
            @Expose
            public boolean enable;
            @SerializedName("game_ids")
            @Expose
            public ArrayList<String> gameIds;
            @SerializedName("version")
            @Expose
            public int version;

            @SerializedName("is_native")
            @Expose
            public boolean isNative;

            @Override
            public GmNewFeature getCompat() {
                // Needs a feature id, at least one game id and a non-negative version, where a
                // missing version reads as 0.
                if (featureId == null || gameIds == null || gameIds.size() == 0) return null;
                if (version < 0) return null;
                // A native feature is kept only when AppConfig2.ToolFeatures.isToolFeature
                // recognizes its id.
                if (isNative && !AppConfig2.ToolFeatures.isToolFeature(featureId)) {
                    return null;
                }
                // A single null game id rejects the whole feature, not just that entry.
                for (String gid : gameIds) {
                    if (gid == null) return null;
                }
                return this;
            }


        }


        /**
         * Replaces each present section with its own getCompat result, so a rejected section
         * becomes null while the others are kept. gmNewFeatures is filtered item by item. This
         * method never returns null, so callers must null-check each section on its own.
         */
        @Override
        public Configuration getCompat() {
            if (query != null) {
                query = query.getCompat();
            }
            if (gameEvent != null) {
                gameEvent = gameEvent.getCompat();
            }
            if (webApiAlarm != null) {
                webApiAlarm = webApiAlarm.getCompat();
            }
            if (gmNewFeatures != null) {
                gmNewFeatures = filterCompat(gmNewFeatures);
            }
            if (webApiImageUpload != null) {
                webApiImageUpload = webApiImageUpload.getCompat();
            }
            if (webApiApps != null) {
                webApiApps = webApiApps.getCompat();
            }
            if (webApiDownloads != null) {
                webApiDownloads = webApiDownloads.getCompat();
            }
            if (webApiExternals != null) {
                webApiExternals = webApiExternals.getCompat();
            }
            if (warningMsgApi != null) {
                warningMsgApi = warningMsgApi.getCompat();
            }
            if (ecardConfig != null) {
                ecardConfig = ecardConfig.getCompat();
            }
            if (accountAppealConfig != null) {
                accountAppealConfig = accountAppealConfig.getCompat();
            }
            if (otpConfig != null) {
                otpConfig = otpConfig.getCompat();
            }
            return this;
        }

        /**
         * getDefault runs getCompat on an empty instance, which yields an empty pattern list, so
         * check gives false for every api. The cast in getCompat holds because the base method
         * returns this.
         */
        static public class ImageUploadApiConfig extends BaseWebApiConfig {
            static public final ImageUploadApiConfig getDefault() {
                return new ImageUploadApiConfig().getCompat();
            }

            @Override
            public ImageUploadApiConfig getCompat() {
                return (ImageUploadApiConfig) super.getCompat();
            }
        }

        /**
         * Same shape as ImageUploadApiConfig: a typed getDefault and getCompat over the shared url
         * whitelist logic.
         */
        static public class EventAlarmApiConfig extends BaseWebApiConfig {
            static public final EventAlarmApiConfig getDefault() {
                return new EventAlarmApiConfig().getCompat();
            }

            @Override
            public EventAlarmApiConfig getCompat() {
                return (EventAlarmApiConfig) super.getCompat();
            }
        }

        static public class GameEventConf implements Compatible<GameEventConf> {
            @SerializedName("url_prefix")
            @Expose
            public String urlPrefix;

            @Override
            public GameEventConf getCompat() {
                // The prefix must parse with a scheme, host and path, and any of them missing
                // rejects the section; a bare string such as "abc" has no scheme, so it fails.
                if (urlPrefix == null) return null;
                Uri uri = Uri.parse(urlPrefix);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();
                if (scheme == null || host == null || path == null) return null;
                return this;
            }
        }

        static public class QueryConfigs implements Compatible<QueryConfigs> {
            @SerializedName("msg")
            @Expose
            public QueryConf msg;
            @SerializedName("config")
            @Expose
            public QueryConf config;
            @SerializedName("update")
            @Expose
            public QueryConf update;

            /**
             * The three query configs are checked separately, so any of msg, update or config can
             * become null while the others are kept.
             */
            @Override
            public QueryConfigs getCompat() {
                if (msg != null) {
                    msg = msg.getCompat();
                }
                if (update != null) {
                    update = update.getCompat();
                }
                if (config != null) {
                    config = config.getCompat();
                }
                return this;
            }
        }

        static public class WebApiPackageConfig implements Compatible<WebApiPackageConfig> {
            @SerializedName("whitelist")
            @Expose
            public ArrayList<ConfigItem> callerConfig;

            static public WebApiPackageConfig getDefault() {
                return new WebApiPackageConfig().getCompat();
            }

            /**
             * Scans the items in order. An item grants access when productId fully matches one of
             * its site patterns and caller fully matches one of its pkg patterns. Pattern.matches
             * needs the whole string, so the pattern "a.*" accepts "abc" but not "xabc". getCompat
             * must run first so that the compiled lists and callerConfig are set.
             */
            public boolean check(String productId, String caller) {
                for (ConfigItem item : callerConfig) {
                    boolean siteMatched = false;
                    for (Pattern p : item.sitePatternsCompiled) {
                        if (p.matcher(productId).matches()) {
                            siteMatched = true;
                            break;
                        }
                    }
                    // A site miss skips to the next item, so the pkg patterns of an item only
                    // apply to the products it lists.
                    if (!siteMatched) continue;
                    for (Pattern p : item.pkgPatternsCompiled) {
                        if (p.matcher(caller).matches()) {
                            return true;
                        }
                    }
                }
                return false;
            }

            public boolean isEmpty() {
                return callerConfig == null || callerConfig.size() == 0;
            }

            @Override
            public WebApiPackageConfig getCompat() {
                // A missing whitelist becomes empty. Items are never rejected by
                // ConfigItem.getCompat, so filtering here only drops null entries.
                if (callerConfig == null) {
                    callerConfig = new ArrayList<>();
                }
                callerConfig = filterCompat(callerConfig);
                return this;
            }

            static public class ConfigItem implements Compatible<ConfigItem> {
                @SerializedName("sites")
                @Expose
                public ArrayList<String> sitePatterns;

                @SerializedName("pkgs")
                @Expose
                public ArrayList<String> pkgPatterns;

                public ArrayList<Pattern> sitePatternsCompiled;
                public ArrayList<Pattern> pkgPatternsCompiled;

                /**
                 * Missing pattern lists become empty. Null strings are skipped, and a bad regex is
                 * logged and skipped. The item itself is always returned, so an item without valid
                 * site or pkg patterns cannot match anything in check.
                 */
                @Override
                public ConfigItem getCompat() {
                    if (sitePatterns == null) {
                        sitePatterns = new ArrayList<>();
                    }
                    if (pkgPatterns == null) {
                        pkgPatterns = new ArrayList<>();
                    }
                    // The compiled lists are rebuilt from scratch on each call, so calling
                    // getCompat twice does not duplicate patterns.
                    sitePatternsCompiled = new ArrayList<>();
                    ArrayList<String> viableSitePatterns = new ArrayList<>();
                    for (String p : sitePatterns) {
                        if (p == null) continue;
                        Pattern patternCompiled;
                        try {
                            patternCompiled = Pattern.compile(p);
                        } catch (PatternSyntaxException e) {
                            Logger.logException(e);
                            continue;
                        }
                        viableSitePatterns.add(p);
                        sitePatternsCompiled.add(patternCompiled);
                    }

                    ArrayList<String> viablePkgPatterns = new ArrayList<>();
                    pkgPatternsCompiled = new ArrayList<>();
                    for (String p : pkgPatterns) {
                        if (p == null) continue;
                        Pattern patternCompiled;
                        try {
                            patternCompiled = Pattern.compile(p);
                        } catch (PatternSyntaxException e) {
                            Logger.logException(e);
                            continue;
                        }
                        viablePkgPatterns.add(p);
                        pkgPatternsCompiled.add(patternCompiled);
                    }
                    return this;
                }
            }
        }

        static public class EcardConfig implements Compatible<EcardConfig> {
            @SerializedName("pro_enable")
            @Expose
            public int proEnabled;

            @Override
            public EcardConfig getCompat() {
                // Accepts every instance unchanged; a missing pro_enable reads as 0.
                return this;
            }
        }

        static public class AccountAppealConfig implements Compatible<AccountAppealConfig> {
            @SerializedName("url")
            @Expose
            public String url;
            @SerializedName("title")
            @Expose
            public String title;

            /**
             * Builds a fixed fallback with a built-in URL and title, used when the server section
             * is missing or rejected.
             */
            static public AccountAppealConfig getDefault() {
                AccountAppealConfig config = new AccountAppealConfig();
                config.url = "https://appeal.example/m_index.html?from=ekey";
                config.title = "账号申诉";
                return config;
            }

            @Override
            public AccountAppealConfig getCompat() {
                // Both url and title are required; no format check is made on the URL.
                if (url == null || title == null) return null;
                return this;
            }
        }

        static public class WarningMsgApiConfig implements Compatible<WarningMsgApiConfig> {
            @SerializedName("banner_text")
            @Expose
            public String bannerText;

            @SerializedName("url_whitelist")
            @Expose
            public ArrayList<String> urlPatterns;

            public ArrayList<Pattern> urlPatternsCompiled;

            static public WarningMsgApiConfig getDefault() {
                return new WarningMsgApiConfig().getCompat();
            }

            /**
             * True when the url fully matches any compiled pattern. With no patterns, as from
             * getDefault, it is always false. getCompat must run first to build the list.
             */
            public boolean check(String url) {
                for (Pattern p : urlPatternsCompiled) {
                    if (p.matcher(url).matches()) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public WarningMsgApiConfig getCompat() {
                if (urlPatterns == null) {
                    urlPatterns = new ArrayList<>();
                }
                // A missing banner text is replaced by a built-in default message, so callers can
                // show bannerText without a null check.
                if(bannerText == null) {
                    bannerText = "您的账号近期发生异常登录,请立即查看>>";
                }
                urlPatternsCompiled = new ArrayList<>();
                for (String p : urlPatterns) {
                    if (p == null) continue;
                    Pattern patternCompiled;
                    try {
                        patternCompiled = Pattern.compile(p);
                    } catch (PatternSyntaxException e) {
                        Logger.logException(e);
                        continue;
                    }
                    urlPatternsCompiled.add(patternCompiled);
                }
                return this;
            }


        }

        static public class WebApiDownloadConfig implements Compatible<WebApiDownloadConfig> {

            static public WebApiDownloadConfig getDefault() {
                return new WebApiDownloadConfig().getCompat();
            }

            /**
             * Null arguments give false. For iframe requests, items without iframe support are
             * skipped. After that, a match needs both a site pattern matching productId and a url
             * pattern matching url. The unboxing of iframeSupport relies on getCompat having
             * replaced null with false.
             */
            public boolean check(String productId, String url, boolean iframe) {
                if (productId == null || url == null) return false;
                for (ConfigItem item : callerConfig) {
                    if (iframe && !item.iframeSupport) {
                        continue;
                    }
                    boolean siteMatched = false;
                    for (Pattern p : item.sitePatternsCompiled) {
                        if (p.matcher(productId).matches()) {
                            siteMatched = true;
                            break;
                        }
                    }
                    if (!siteMatched) continue;
                    for (Pattern p : item.urlPatternsCompiled) {
                        if (p.matcher(url).matches()) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @SerializedName("whitelist")
            @Expose
            public ArrayList<ConfigItem> callerConfig;

            public boolean isEmpty() {
                return callerConfig == null || callerConfig.size() == 0;
            }

            @Override
            public WebApiDownloadConfig getCompat() {
                if (callerConfig == null) {
                    callerConfig = new ArrayList<>();
                }
                callerConfig = filterCompat(callerConfig);
                return this;
            }


            static public class ConfigItem implements Compatible<ConfigItem> {
                @SerializedName("sites")
                @Expose
                public ArrayList<String> sitePatterns;

                @SerializedName("iframe")
                @Expose
                public Boolean iframeSupport;

                @SerializedName("urls")
                @Expose
                public ArrayList<String> urlPatterns;

                public ArrayList<Pattern> sitePatternsCompiled;

                public ArrayList<Pattern> urlPatternsCompiled;

                /**
                 * Missing lists become empty, and null or invalid patterns are skipped with a log.
                 * The item is never rejected, so one with no valid patterns simply never matches.
                 */
                @Override
                public ConfigItem getCompat() {
                    if (sitePatterns == null) {
                        sitePatterns = new ArrayList<>();
                    }
                    if (urlPatterns == null) {
                        urlPatterns = new ArrayList<>();
                    }
                    sitePatternsCompiled = new ArrayList<>();
                    ArrayList<String> viableSitePatterns = new ArrayList<>();
                    for (String p : sitePatterns) {
                        Pattern patternCompiled;
                        if (p == null) continue;
                        try {
                            patternCompiled = Pattern.compile(p);
                            if (patternCompiled == null) continue;
                        } catch (PatternSyntaxException e) {
                            Logger.logException(e);
                            continue;
                        }
                        viableSitePatterns.add(p);
                        sitePatternsCompiled.add(patternCompiled);
                    }
                    ArrayList<String> viableUrlPatterns = new ArrayList<>();
                    urlPatternsCompiled = new ArrayList<>();
                    for (String p : urlPatterns) {
                        if (p == null) continue;
                        Pattern patternCompiled;
                        try {
                            patternCompiled = Pattern.compile(p);
                        } catch (PatternSyntaxException e) {
                            Logger.logException(e);
                            continue;
                        }
                        viableUrlPatterns.add(p);
                        urlPatternsCompiled.add(patternCompiled);
                    }
                    // iframe support is off unless the server sends it, and this default also
                    // keeps the unboxing in check from seeing null.
                    if (iframeSupport == null) {
                        iframeSupport = false;
                    }
                    return this;
                }
            }
        }

        static public class WebApiExternalConfig implements Compatible<WebApiExternalConfig> {
            static public WebApiExternalConfig getDefault() {
                return new WebApiExternalConfig().getCompat();
            }

            /**
             * Returns the first item whose site and api patterns both fully match, rather than a
             * boolean, so the caller also receives that item's pkg and cls. Null or empty
             * arguments give null before any pattern is tried.
             */
            public ConfigItem check(String productId, String api) {
                if (productId == null || productId.equals("")) return null;
                if (api == null || api.equals("")) return null;
                for (ConfigItem item : callerConfig) {
                    boolean siteMatched = false;
                    for (Pattern p : item.sitePatternsCompiled) {
                        if (p.matcher(productId).matches()) {
                            siteMatched = true;
                            break;
                        }
                    }
                    if (!siteMatched) continue;
                    for (Pattern p : item.apiPatternsCompiled) {
                        if (p.matcher(api).matches()) {
                            return item;
                        }
                    }
                }
                return null;
            }

            @SerializedName("whitelist")
            @Expose
            public ArrayList<ConfigItem> callerConfig;

            public boolean isEmpty() {
                return callerConfig == null || callerConfig.size() == 0;
            }

            @Override
            public WebApiExternalConfig getCompat() {
                if (callerConfig == null) {
                    callerConfig = new ArrayList<>();
                }
                callerConfig = filterCompat(callerConfig);
                return this;
            }


            static public class ConfigItem implements Compatible<ConfigItem> {
                @SerializedName("pkg")
                @Expose
                public String pkg;

                @SerializedName("cls")
                @Expose
                public String cls;

                @SerializedName("sites")
                @Expose
                public ArrayList<String> sitePatterns;

                @SerializedName("apis")
                @Expose
                public ArrayList<String> apiPatterns;

                public ArrayList<Pattern> sitePatternsCompiled;

                public ArrayList<Pattern> apiPatternsCompiled;

                /**
                 * Stricter than the other whitelist items: the item is rejected when no site
                 * pattern or no api pattern compiles, so filterCompat drops it.
                 */
                @Override
                public ConfigItem getCompat() {
                    if (sitePatterns == null) {
                        sitePatterns = new ArrayList<>();
                    }
                    if (apiPatterns == null) {
                        apiPatterns = new ArrayList<>();
                    }
                    sitePatternsCompiled = new ArrayList<>();
                    ArrayList<String> viableSitePatterns = new ArrayList<>();
                    for (String p : sitePatterns) {
                        Pattern patternCompiled;
                        if (p == null) continue;
                        try {
                            patternCompiled = Pattern.compile(p);
                        } catch (PatternSyntaxException e) {
                            Logger.logException(e);
                            continue;
                        }
                        viableSitePatterns.add(p);
                        sitePatternsCompiled.add(patternCompiled);
                    }
                    if (sitePatternsCompiled.size() == 0) return null;
                    ArrayList<String> viableApiPatterns = new ArrayList<>();
                    apiPatternsCompiled = new ArrayList<>();
                    for (String p : apiPatterns) {
                        if (p == null) continue;
                        Pattern patternCompiled;
                        try {
                            patternCompiled = Pattern.compile(p);
                        } catch (PatternSyntaxException e) {
                            Logger.logException(e);
                            continue;
                        }
                        viableApiPatterns.add(p);
                        apiPatternsCompiled.add(patternCompiled);
                    }
                    if (apiPatternsCompiled.size() == 0) return null;
                    // pkg and cls are kept only as a pair. If either is null or empty, both are
                    // cleared, so pkg "x" with cls "" leaves both null.
                    if (pkg == null || pkg.equals("") || cls == null || cls.equals("")) {
                        pkg = null;
                        cls = null;
                    }
                    return this;
                }
            }
        }

        static public class LoginApiConfig implements Compatible<LoginApiConfig> {
            @SerializedName("whitelist")
            @Expose
            public ArrayList<WhitelistEntry> whiteListItem;

            /**
             * Needs an entry whose product id and apk signature both equal the arguments exactly.
             * The equals calls on the entry fields rely on WhitelistEntry.getCompat having
             * required them.
             */
            public boolean checkApkSign(String productId, String apkSign) {
                if (whiteListItem == null) return false;
                for (WhitelistEntry entry : whiteListItem) {
                    if (entry.productId.equals(productId) && entry.apkSign.equals(apkSign)) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * Returns the name from the first entry with a matching product id, or null when none
             * matches or the list is missing.
             */
            public String getProductName(String productId) {
                if (whiteListItem == null) return null;
                for (WhitelistEntry entry : whiteListItem) {
                    if (entry.productId.equals(productId)) {
                        return entry.productName;
                    }
                }
                return null;
            }

            @Override
            public LoginApiConfig getCompat() {
                // Unlike the other whitelist configs, a missing list is not replaced by an empty
                // one: the whole config is rejected instead.
                if (whiteListItem != null) {
                    whiteListItem = filterCompat(whiteListItem);
                }
                if (whiteListItem == null) return null;
                return this;
            }

            static public class WhitelistEntry implements Compatible<WhitelistEntry> {
                @SerializedName("pid")
                @Expose
                public String productId;

                @SerializedName("name")
                @Expose
                public String productName;

                @SerializedName("apk_sign")
                @Expose
                public String apkSign;

                @Override
                public WhitelistEntry getCompat() {
                    // All three fields are required, and this is what lets checkApkSign call
                    // equals on them directly.
                    if (productId == null || productName == null || apkSign == null) return null;
                    return this;
                }
            }
        }

        static public class BaseWebApiConfig implements Compatible<BaseWebApiConfig> {
            /**
             * True when api fully matches any compiled whitelist pattern. The list is built by
             * getCompat, which must run first.
             */
            public boolean check(String api) {
                for (Pattern p : callerUrlPatternWhitelist) {
                    if (p.matcher(api).matches()) {
                        return true;
                    }
                }
                return false;
            }

            @SerializedName("url_whitelists")
            @Expose
            public ArrayList<String> callerUrlWhitelist;
            public ArrayList<Pattern> callerUrlPatternWhitelist;

            @Override
            public BaseWebApiConfig getCompat() {
                if (callerUrlWhitelist == null) {
                    callerUrlWhitelist = new ArrayList<>();
                }
                callerUrlPatternWhitelist = new ArrayList<>();
                ArrayList<String> pv = new ArrayList<>();
                // Null strings and patterns that fail to compile are skipped, with the failures
                // logged.
                for (String p : callerUrlWhitelist) {
                    Pattern patternCompiled;
                    if (p == null) continue;
                    try {
                        patternCompiled = Pattern.compile(p);
                    } catch (PatternSyntaxException e) {
                        Logger.logException(e);
                        continue;
                    }
                    pv.add(p);
                    callerUrlPatternWhitelist.add(patternCompiled);
                }
                // The string list is replaced by the patterns that compiled, so both lists stay
                // the same length and in the same order.
                this.callerUrlWhitelist = pv;
                return this;
            }
        }

        static public class QueryConf implements Compatible<QueryConf> {
            @SerializedName("interval")
            @Expose
            public long intervalSecs;

            @SerializedName("quiet")
            @Expose
            public ArrayList<ArrayList<String>> quietStrs;

            public long intervalMillis;
            public ArrayList<QuietWindow> quiet;

            @Override
            public QueryConf getCompat() {
                // The interval must exceed 60 seconds: 61 passes, while 60 and a missing value,
                // which reads as 0, reject this query config.
                if (intervalSecs <= 60) {
                    return null;
                }
                // Derived millisecond copy, so 300 seconds gives 300000 ms.
                intervalMillis = intervalSecs * 1000;
                quiet = new ArrayList<QuietWindow>();
                if (quietStrs == null) {
                    return this;
                }
                for (ArrayList<String> interval : quietStrs) {
                    // A quiet window needs exactly two strings, a start and an end; entries of any
                    // other length are skipped.
                    if (interval.size() != 2) continue;
                    QuietWindow window = QuietWindow.parseWindow(interval.get(0), interval.get(1));
                    quiet.add(window);
                }
                return this;
            }
        }
    }

    static public final class QuietWindow {
        public QuietWindow(long startSecs, long endSecs) {
        }

        /**
         * Returns null when either side fails to parse. A start later than the end is accepted as
         * it is.
         */
        static public QuietWindow parseWindow(String lhs, String rhs) {
            long start = parseTimeOfDay(lhs);
            long end = parseTimeOfDay(rhs);
            if (start < 0 || end < 0) {
                return null;
            }
            return new QuietWindow(start, end);
        }

        /**
         * Parses "H:MM" into seconds after midnight. It needs exactly one colon, a non-negative
         * hour (not capped at 23) and minutes from 0 to 59. For example, "07:05" gives (7 × 60 +
         * 5) × 60 = 25500, "25:00" gives 90000, and "7:60", "-1:00" or "7" give -1. The input must
         * be non-null.
         */
        static private final long parseTimeOfDay(String v) {
            final String[] hm = v.split(":");
            if (hm.length != 2) {
                return -1;
            }
            try {
                long hours = Long.parseLong(hm[0]);
                long mins = Long.parseLong(hm[1]);
                if (hours < 0 || mins < 0 || mins > 59) {
                    return -1;
                }
                return (hours * 60 + mins) * 60;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    static public class SafetyCheckResult implements Compatible<SafetyCheckResult> {
        @SerializedName("total_mark")
        @Expose
        public int totalMark;
        @SerializedName("account_type")
        @Expose
        public int accountType;
        @SerializedName("list")
        @Expose
        public ArrayList<Item> itemList;

        static public class Item implements Compatible<Item> {
            @SerializedName("flag")
            @Expose
            public int flag;
            @SerializedName("description")
            @Expose
            public String description;
            @SerializedName("name")
            @Expose
            public String name;
            @SerializedName("handler")
            @Expose
            public int handler;

            @Override
            public Item getCompat() {
                // An item is kept only when it has a description; the other fields default to 0 or
                // null.
                if (description == null) return null;
                return this;
            }
        }


        @Override
        public SafetyCheckResult getCompat() {
            // The total mark must lie between 0 and 100, and the account type must be 1 or 2.
            if (totalMark < 0 || totalMark > 100) return null;
            if (accountType != 1 && accountType != 2) return null;
            if (itemList != null) {
                itemList = filterCompat(itemList);
            }
            // An item list may be absent only when the mark is exactly 100; any lower mark without
            // a list rejects the result.
            if (totalMark != 100 && itemList == null) return null;
            return this;
        }
    }

    static public class WallpaperCatalog implements Compatible<WallpaperCatalog> {
        @SerializedName("data")
        @Expose
        public ArrayList<WallpaperGroup> groups;

        static public class WallpaperGroup implements Compatible<WallpaperGroup> {
            @SerializedName("game")
            @Expose
            public String game;
            @SerializedName("wallpapers")
            @Expose
            public ArrayList<Wallpaper> wallpapers;

            @Override
            public WallpaperGroup getCompat() {
                // A group needs a game name and at least one wallpaper that keeps its name,
                // thumbnail and url after filtering.
                if (game == null || wallpapers == null) return null;
                wallpapers = filterCompat(wallpapers);
                if (wallpapers == null || wallpapers.size() == 0) {
                    return null;
                }
                return this;
            }
        }

        static public class Wallpaper implements Compatible<Wallpaper>, Serializable {
            @SerializedName("name")
            @Expose
            public String name;
            @SerializedName("thumb_url")
            @Expose
            public String thumbUrl;
            @SerializedName("url")
            @Expose
            public String url;

            @Override
            public Wallpaper getCompat() {
                if (name == null || thumbUrl == null || url == null) return null;
                return this;
            }
        }

        /**
         * Exact, case-sensitive match on the game name, returning the first group found. getCompat
         * must have run so that groups is non-null.
         */
        public WallpaperGroup findGroup(String gameName) {
            if (gameName == null) return null;
            for (WallpaperGroup g : groups) {
                if (g.game.equals(gameName)) {
                    return g;
                }
            }
            return null;
        }

        @Override
        public WallpaperCatalog getCompat() {
            // The catalog is rejected when it is missing or when no group survives filtering.
            if (groups == null) return null;
            groups = filterCompat(groups);
            if (groups == null || groups.size() == 0) return null;
            return this;
        }
    }

    static public class SkinList implements Compatible<SkinList> {

        @SerializedName("skins")
        @Expose
        public ArrayList<SkinTheme> skins;

        @Override
        public SkinList getCompat() {
            // Rejected when the list is missing or empty after filtering, so a non-null SkinList
            // returned here always holds at least one skin.
            if (skins == null) return null;
            skins = filterCompat(skins);
            if (skins.size() == 0) return null;
            return this;
        }

        /**
         * When there is no list yet, one is created holding just this skin. Otherwise a skin with
         * a new id is inserted at the front, and one whose id is already present is ignored,
         * keeping the existing entry.
         */
        public void addSkinIfAbsent(SkinTheme skinTheme) {
            if (skins == null) {
                skins = new ArrayList<>();
                skins.add(skinTheme);
                return;
            }
            boolean found = false;
            for (SkinTheme s : skins) {
                // skinId is a Long, so the values are compared with equals.
                if (s.skinId == null ? skinTheme.skinId == null : s.skinId.equals(skinTheme.skinId)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                skins.add(0, skinTheme);
            }
        }

        public boolean containsSkin(long skinId) {
            if (skins == null) return false;
            for (SkinTheme s : skins) {
                if (s.skinId == skinId) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes only the first skin with that id. The break right after remove is needed,
         * because continuing a for-each loop after changing the list would throw
         * ConcurrentModificationException.
         */
        public void removeSkin(long skinId) {
            if (skins == null) return;
            for (SkinTheme s : skins) {
                if (s.skinId == skinId) {
                    skins.remove(s);
                    break;
                }
            }
        }
    }

    static public class SkinTheme implements Compatible<SkinTheme>, Serializable {

        /**
         * Boxed, so a missing id stays null and getCompat can reject it.
         */
        @SerializedName("id")
        @Expose
        public Long skinId;

        @SerializedName("game_id")
        @Expose
        public String gameId;

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("size")
        @Expose
        public String sizeText;

        @SerializedName("primary_color")
        @Expose
        public String primaryColorHex;
        @SerializedName("primary_dark_color")
        @Expose
        public String primaryDarkColorHex;
        @SerializedName("actionbar_color")
        @Expose
        public String actionbarColorHex;
        @SerializedName("statusbar_color")
        @Expose
        public String statusbarColorHex;
        @SerializedName("progressbar_color")
        @Expose
        public String progressbarColorHex;
        @SerializedName("progressbar_background_color")
        @Expose
        public String progressbarBackgroundColorHex;
        @SerializedName("tab_indicator_color")
        @Expose
        public String tabIndicatorColorHex;
        @SerializedName("qrcode_image_color")
        @Expose
        public String qrcodeImageColorHex;
        @SerializedName("otp_color")
        @Expose
        public String otpColorHex;
        @SerializedName("otp_background_color")
        @Expose
        public String otpBackgroundColorHex;
        @SerializedName("otp_hint_color")
        @Expose
        public String otpHintColorHex;
        @SerializedName("qrcode_hint_color")
        @Expose
        public String qrcodeHintColorHex;
        @SerializedName("server_time_color")
        @Expose
        public String serverTimeColorHex;

        /**
         * Derived ARGB colour ints that are not read from JSON; setDefaultColors and applyColors
         * fill them in.
         */
        public int primaryColor;
        public int actionbarColor;
        public int statusbarColor;
        public int progressbarColor;
        public int progressbarBackgroundColor;
        public int tabIndicatorColor;
        public int otpColor;
        public int otpBackgroundColor;
        public int serverTimeColor;


        /**
         * Drawable resource ids passed to the constructor; DEFAULT points them at bundled
         * drawables.
         */
        public int bgDrawableRes;
        public int previewDrawableRes;
        @SerializedName("bg_url")
        @Expose
        public String bgUrl;
        @SerializedName("preview_url")
        @Expose
        public String previewUrl;

        /**
         * Built-in fallback theme with id 0. Its bgUrl and previewUrl are null, so
         * DEFAULT.getCompat() returns null, and applyColors on it returns DEFAULT again.
         */
        static public final SkinTheme DEFAULT = new SkinTheme(0, "mkey", "默认皮肤", "0M", R.drawable.skin_default_bg, R.drawable.skin_default_preview);

        /**
         * Returns the first theme whose id equals id, or null; the list must be non-null.
         */
        static public SkinTheme findById(ArrayList<SkinTheme> t, long id) {
            for (SkinTheme theme : t) {
                if (theme.skinId == id) {
                    return theme;
                }
            }
            return null;
        }

        static public SkinTheme findByIdOrDefault(ArrayList<SkinTheme> t, long id) {
            SkinTheme theme = findById(t, id);
            if (theme != null) {
                return theme;
            } else {
                return DEFAULT;
            }
        }

        public SkinTheme applyColors() {
            // An incomplete theme is replaced by DEFAULT rather than coloured.
            if (getCompat() == null) {
                return DEFAULT;
            }
            // Resets every derived colour first, so values left from an earlier call cannot
            // survive when a hex string is now missing.
            setDefaultColors();
            try {
                if (primaryColorHex != null) {
                    // The primary colour also seeds the action bar, progress bar and status bar
                    // colours; their own hex values, parsed afterwards, override it, which is why
                    // the primary colour must be parsed first.
                    primaryColor = Color.parseColor(primaryColorHex);
                    actionbarColor = primaryColor;
                    progressbarColor = primaryColor;
                    statusbarColor = primaryColor;
                    ColorUtils.adjustBrightness(primaryColor, 0.8f);
                }

                // these colors are only parsed, not stored
                if (primaryDarkColorHex != null) {
                    Color.parseColor(primaryDarkColorHex);
                }
                if (actionbarColorHex != null) {
                    actionbarColor = Color.parseColor(actionbarColorHex);
                }
                if (statusbarColorHex != null) {
                    statusbarColor = Color.parseColor(statusbarColorHex);
                }
                if (tabIndicatorColorHex != null) {
                    tabIndicatorColor = Color.parseColor(tabIndicatorColorHex);
                }
                if (qrcodeImageColorHex != null) {
                    Color.parseColor(qrcodeImageColorHex);
                }
                if (otpColorHex != null) {
                    otpColor = Color.parseColor(otpColorHex);
                }
                if (otpBackgroundColorHex != null) {
                    otpBackgroundColor = Color.parseColor(otpBackgroundColorHex);
                }
                if (otpHintColorHex != null) {
                    Color.parseColor(otpHintColorHex);
                }
                if (qrcodeHintColorHex != null) {
                    Color.parseColor(qrcodeHintColorHex);
                }
                if (serverTimeColorHex != null) {
                    serverTimeColor = Color.parseColor(serverTimeColorHex);
                }
                if (progressbarColorHex != null) {
                    progressbarColor = Color.parseColor(progressbarColorHex);
                }
                if (progressbarBackgroundColorHex != null) {
                    progressbarBackgroundColor = Color.parseColor(progressbarBackgroundColorHex);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public SkinTheme getCompat() {
            // All six identity and asset fields are required; the colour hex strings are optional.
            if (skinId == null || gameId == null || name == null || sizeText == null ||
                    bgUrl == null || previewUrl == null) return null;
            return this;
        }

        /**
         * Fixed fallback colours; returns this so the call can be chained.
         */
        public SkinTheme setDefaultColors() {
            primaryColor = 0xFFB42A28;
            actionbarColor = 0xFFB42A28;
            statusbarColor = 0xFFB42A28;

            progressbarColor = 0xFFB42A28;
            progressbarBackgroundColor = 0xFFD9D9D9;

            tabIndicatorColor = 0xFFFFFFFF;
            otpColor = 0xFFFFFFFF;
            otpBackgroundColor = 0xFF333333;
            serverTimeColor = 0xFF999999;
            return this;
        }

        public SkinTheme(long skinId, String gameId, String name, String sizeText, int bgDrawableId, int previewDrawableId) {
            this(skinId, gameId, name, sizeText, bgDrawableId, previewDrawableId, null, null);
        }


        /**
         * Defaults are applied before the fields are assigned, so a theme built in code has usable
         * colours without calling applyColors.
         */
        public SkinTheme(long skinId, String gameId, String name, String sizeText, int bgDrawableId, int previewDrawableId, String bgUrl, String previewUrl) {
            setDefaultColors();
            this.skinId = skinId;
            this.gameId = gameId;
            this.name = name;
            this.sizeText = sizeText;
            this.bgDrawableRes = bgDrawableId;
            this.previewDrawableRes = previewDrawableId;
            this.bgUrl = bgUrl;
            this.previewUrl = previewUrl;
        }

    }

    static public class AdvertisementList implements Compatible<AdvertisementList> {
        @SerializedName("advertisement")
        @Expose
        public ArrayList<Object> ads;

        @Override
        @SuppressWarnings("unchecked")
        public AdvertisementList getCompat() {
            // The raw cast lets the Object list pass through filterCompat. The list is returned
            // only when at least one element is kept.
            if (ads != null) {
                ads = filterCompat((ArrayList) ads);
            }
            if (ads != null && ads.size() != 0) {
                return this;
            }
            return null;
        }
    }

    static public class AccountFeatureList implements Compatible<AccountFeatureList> {
        @SerializedName("account")
        @Expose
        public ArrayList<AccountFeature> features;

        @Override
        public AccountFeatureList getCompat() {
            if (features != null) {
                features = filterCompat(features);
            }
            if (features != null && features.size() != 0) {
                return this;
            }
            return null;
        }

        /**
         * Exact match on feature name; features must be non-null, which getCompat guarantees for
         * any list it accepted.
         */
        public AccountFeature findFeature(String name) {
            for (AccountFeature feature : features) {
                if (feature.name.equals(name)) {
                    return feature;
                }
            }
            return null;
        }

        static public class AccountFeature implements Compatible<AccountFeature> {
            @SerializedName("name")
            @Expose
            public String name;

            @SerializedName("title")
            @Expose
            public String title;

            @SerializedName("abstract")
            @Expose
            public String summary;

            @SerializedName("image_url")
            @Expose
            public String imageUrl;

            @SerializedName("related")
            @Expose
            public Integer related;

            @Override
            public AccountFeature getCompat() {
                // Every field is required; related is boxed so that its absence can be detected.
                if (name == null || title == null || summary == null || imageUrl == null || related == null) {
                    return null;
                }
                // Only the seven listed feature names are accepted, so a feature with a new name
                // is dropped by filterCompat.
                if (!name.equals("info") && !name.equals("balance") && !name.equals("wallet") && !name.equals("safety")
                        && !name.equals("changepassword") && !name.equals("lockurs") && !name.equals("ecardprotect")) {
                    return null;
                }
                // related must be 0, 1 or 2.
                if (related != 0 && related != 1 && related != 2) {
                    return null;
                }
                return this;
            }
        }
    }

    static public class AppPlatformSign implements Compatible<AppPlatformSign> {
        @SerializedName("appPlatformId")
        @Expose
        public String appPlatformId;

        @SerializedName("appPlatformSign")
        @Expose
        public String appPlatformSign;

        @SerializedName("appPlatformTime")
        @Expose
        public String appPlatformTime;

        @SerializedName("appPlatformSignExpireTime")
        @Expose
        public String appPlatformSignExpireTime;

        @Override
        public AppPlatformSign getCompat() {
            // All four signing fields are required; no format check is made.
            if (appPlatformId == null || appPlatformSign == null || appPlatformTime == null
                    || appPlatformSignExpireTime == null) return null;
            return this;
        }
    }

    static public class AppPlatformOrderSign implements Compatible<AppPlatformOrderSign> {
        @SerializedName("orderId")
        @Expose
        public String orderId;

        @SerializedName("appPlatformId")
        @Expose
        public String appPlatformId;

        @SerializedName("appPlatformSign")
        @Expose
        public String appPlatformSign;

        @SerializedName("appPlatformTime")
        @Expose
        public String appPlatformTime;

        @SerializedName("appPlatformSignExpireTime")
        @Expose
        public String appPlatformSignExpireTime;

        @Override
        public AppPlatformOrderSign getCompat() {
            // Same check as AppPlatformSign, plus a required order id.
            if (orderId == null || appPlatformId == null || appPlatformSign == null || appPlatformTime == null
                    || appPlatformSignExpireTime == null) return null;
            return this;
        }
    }

    static public class ActivityList implements Compatible<ActivityList> {

        @SerializedName("list")
        @Expose
        public ArrayList<ActivityEntry> activities;

        @Override
        public ActivityList getCompat() {
            if (activities != null) {
                activities = filterCompat(activities);
            }
            // An empty list is accepted. Only a missing list rejects the result, since
            // filterCompat returns a list for any non-null input.
            if (activities == null) return null;
            return this;
        }

        static public class ActivityEntry implements Compatible<ActivityEntry> {
            @SerializedName("pid")
            @Expose
            public String productId;

            @SerializedName("name")
            @Expose
            public String productName;

            @SerializedName("activity_name")
            @Expose
            public String activityName;

            @SerializedName("activity_url")
            @Expose
            public String activityUrl;

            @Override
            public ActivityEntry getCompat() {
                // Only product id and name are required; the activity name and URL may be null.
                if (productId == null || productName == null) return null;
                return this;
            }
        }
    }

    static public class TradeHistory implements Compatible<TradeHistory> {
        @SerializedName("history_list")
        @Expose
        public ArrayList<TradeRecord> history;

        @Override
        public TradeHistory getCompat() {
            if (history != null) {
                history = filterCompat(history);
            }
            if (history == null) return null;
            return this;
        }

        static public class TradeRecord implements Compatible<TradeRecord> {
            @SerializedName("status")
            @Expose
            public Integer status;

            @SerializedName("status_desc")
            @Expose
            public String statusDesc;

            @SerializedName("trade_time")
            @Expose
            public String tradeTime;

            @SerializedName("bill_id")
            @Expose
            public String billId;

            @SerializedName("platform")
            @Expose
            public String platform;

            @SerializedName("price")
            @Expose
            public String price;

            @SerializedName("amount")
            @Expose
            public String amount;

            @SerializedName("reason")
            @Expose
            public String reason;

            @SerializedName("trade_date")
            @Expose
            public String tradeDate;

            @Override
            public TradeRecord getCompat() {
                // Every listed field is required, status being boxed so its absence shows as null.
                // A missing platform becomes "" instead of rejecting the record.
                if (status == null || statusDesc == null || price == null || amount == null || reason == null ||
                        tradeTime == null || tradeDate == null || billId == null) return null;
                if (platform == null) platform = "";
                return this;
            }
        }
    }

    static public class CdkCouponList implements Compatible<CdkCouponList> {
        @SerializedName("list")
        @Expose
        public ArrayList<CdkCoupon> cdkCoupons;

        @Override
        public CdkCouponList getCompat() {
            if (cdkCoupons != null) {
                cdkCoupons = filterCompat(cdkCoupons);
            }
            // Like ActivityList, an empty coupon list is accepted and only a missing one is
            // rejected.
            if (cdkCoupons == null) return null;
            return this;
        }

        static public class CdkCoupon implements Compatible<CdkCoupon> {
            @SerializedName("game")
            @Expose
            public String gameName;

            @SerializedName("title")
            @Expose
            public String title;

            @SerializedName("abstract")
            @Expose
            public String summary;

            @SerializedName("description")
            @Expose
            public String description;

            @SerializedName("cdk")
            @Expose
            public String code;

            @SerializedName("used")
            @Expose
            public int used;

            @SerializedName("total")
            @Expose
            public int total;

            @SerializedName("to_time")
            @Expose
            public long expireTime;

            @Override
            public CdkCoupon getCompat() {
                // All text fields are required. used, total and expireTime default to 0 when
                // absent.
                if (title == null || gameName == null || summary == null || description == null || code == null)
                    return null;
                return this;
            }
        }
    }

    static public class RechargeCreateOrderResult implements Compatible<RechargeCreateOrderResult> {
        @SerializedName("price")
        @Expose
        public String price;
        @SerializedName("pay_sn")
        @Expose
        public String paySn;

        @Override
        public RechargeCreateOrderResult getCompat() {
            // Both the price and the payment serial are required.
            if (price == null || paySn == null) return null;
            return this;
        }
    }

    static public class BalanceNotifyResult implements Compatible<BalanceNotifyResult> {

        @SerializedName("threshold")
        @Expose
        public Threshold threshold;

        static public class Threshold implements Compatible<Threshold> {
            @SerializedName("general")
            @Expose
            public int common;

            @SerializedName("exchange")
            @Expose
            public int consignment;

            @SerializedName("specific")
            @Expose
            public Map<String, Integer> proMap;

            @Override
            public Threshold getCompat() {
                // Both thresholds must be non-negative, and a missing one reads as 0.
                if (common < 0 || consignment < 0) {
                    return null;
                }
                // A missing per-product map becomes empty so that lookups need no null check.
                if (proMap == null) {
                    proMap = new HashMap<>();
                }
                return this;
            }
        }

        @Override
        public BalanceNotifyResult getCompat() {
            // The result is rejected when the threshold is missing or fails its own check.
            if (threshold != null) {
                threshold = threshold.getCompat();
            }
            if (threshold == null) return null;
            return this;
        }
    }

    static public class BalanceQueryResult implements Compatible<BalanceQueryResult> {

        @SerializedName("points")
        @Expose
        public Integer commonPoints;

        @SerializedName("points_dy")
        @Expose
        public Integer consignmentPoints;

        @SerializedName("points_pro_list")
        @Expose
        public ArrayList<ExclusiveItem> exPointList;

        @Override
        public BalanceQueryResult getCompat() {
            // All three parts are required. Filtering then drops exclusive items that lack a name
            // or points.
            if (commonPoints == null || consignmentPoints == null || exPointList == null) return null;
            exPointList = filterCompat(exPointList);
            if (exPointList == null) return null;
            return this;
        }

        static public class ExclusiveItem implements Compatible<ExclusiveItem> {
            @SerializedName("name")
            @Expose
            public String name;

            @SerializedName("points_pro")
            @Expose
            public Integer points;

            @Override
            public ExclusiveItem getCompat() {
                if (name == null || points == null)
                    return null;
                return this;
            }
        }
    }

    static public class EcardBannerConfig implements Compatible<EcardBannerConfig> {

        @SerializedName("advertisement")
        @Expose
        public ArrayList<BannerItem> items;

        @Override
        public EcardBannerConfig getCompat() {
            if (items != null) {
                items = filterCompat(items);
            }
            // At least one banner must survive filtering.
            if (items == null || items.size() == 0) {
                return null;
            }
            return this;
        }


        static public class BannerItem implements Compatible<BannerItem> {

            @SerializedName("id")
            @Expose
            public int id;

            @SerializedName("weight")
            @Expose
            public Integer weight;

            @SerializedName("target")
            @Expose
            public String target;

            @SerializedName("target_url")
            @Expose
            public String targetUrl;

            @SerializedName("view_title")
            @Expose
            public String viewTitle;

            @SerializedName("target_game_id")
            @Expose
            public String targetGameId;

            @SerializedName("image")
            @Expose
            public String imageUrl;

            @SerializedName("from_time")
            @Expose
            public long fromTime;

            @SerializedName("to_time")
            @Expose
            public long toTime;

            @SerializedName("share")
            @Expose
            public String sharable;

            @SerializedName("description")
            @Expose
            public String desc;

            @SerializedName("icon_url")
            @Expose
            public String iconUrl;

            /**
             * Only webview banners can be shared, and only with share "1". getCompat guarantees
             * target is non-null and, for webview, that sharable is present.
             */
            public boolean isSharable() {
                if (!target.equals("webview")) {
                    return false;
                }
                return sharable.equals("1");
            }


            @Override
            public BannerItem getCompat() {
                // Image, target and weight are always required. A "gamecenter" banner also needs a
                // game id, a "webview" banner needs a URL, a title and a share flag, and other
                // targets need nothing more.
                if ((imageUrl == null) || target == null || weight == null) {
                    return null;
                }
                if (target.equals("gamecenter")) {
                    if (targetGameId == null) return null;
                } else if (target.equals("webview")) {
                    if (targetUrl == null) return null;
                    if (viewTitle == null) return null;
                    if (sharable == null) return null;
                }
                return this;
            }
        }
    }


    /**
     * Holds either a value or an error. Each setter overwrites the earlier state, and hasValue
     * says which of the two is current.
     */
    static public class ResultBuilder<E> {

        public E value;
        public boolean hasValue;
        public long code;
        public String message;

        public Object extra;

        public ResultBuilder() {

        }

        public ResultBuilder<E> setError(long errorCode, String errorMessage) {
            return setErrorWithExtra(errorCode, errorMessage, null);
        }

        /**
         * Clears the value and sets hasValue to false, so a builder that held a value now reports
         * an error.
         */
        public ResultBuilder<E> setErrorWithExtra(long errorCode, String errorMessage, Object extra) {
            code = errorCode;
            message = errorMessage;
            value = null;
            hasValue = false;
            this.extra = extra;
            return this;
        }

        public ResultBuilder<E> setDefaultError(String errorMessage) {
            // 65536 is the generic error code, the same one QueryLimitException uses for its
            // message-only constructor.
            setError(65536, errorMessage);
            return this;
        }

        /**
         * Clears the message and sets hasValue, but extra is left as it was.
         */
        public ResultBuilder<E> setValueWithCode(long code, E value) {
            this.code = code;
            message = null;
            this.value = value;
            hasValue = true;
            return this;
        }

        public ResultBuilder<E> setValue(E value) {
            // Success uses code 0.
            return setValueWithCode(0, value);
        }

    }

    static public class EncodedEntry implements Serializable {

        private static final long serialVersionUID = -387279165979141649L;

        public EncodedEntry(String key, String value, int category) {
            this.key = key;
            this.value = value;
            this.category = category;
        }

        /**
         * Hex MD5 of any string. For an entry's key it gives the same result as getEncoded, so it
         * can produce the lookup value for findEntryOrFirst.
         */
        public static String encode(String value) {
            return CommonUtils.bytesToHex(CommonUtils.md5Digest(value));
        }

        public String getSaltedEncoded() {
            // Same digest as getEncoded, but with a constant suffix added to the key before
            // hashing, so the two results differ for the same key.
            return CommonUtils.bytesToHex(CommonUtils.md5Digest(key + "SALT_PLACEHOLDER"));
        }

        public String getEncoded() {
            return CommonUtils.bytesToHex(CommonUtils.md5Digest(key));
        }

        /**
         * Not set by the constructor; it stays 0 until assigned.
         */
        public int sortOrder;
        public String key;
        public String value;
        public int category;
    }

    // A message of the message centre, as EkeyDb keeps it in its msg table.
    static public class MessageItem implements Serializable {
        /**
         * Fields are mapped one to one onto the JSON keys named in their annotations.
         */
        @Expose
        @SerializedName("id")
        public long id;
        @Expose
        @SerializedName("type")
        public long type;
        @Expose
        @SerializedName("target")
        public String target;
        @Expose
        @SerializedName("content_type")
        public long contentType;
        @Expose
        @SerializedName("state")
        public long state;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("intro")
        public String intro;
        @Expose
        @SerializedName("content")
        public String content;
        @Expose
        @SerializedName("url")
        public String url;
        @Expose
        @SerializedName("user_key")
        public String userKey;
        @Expose
        @SerializedName("tag")
        public String tag;
        @Expose
        @SerializedName("shareable")
        public boolean shareable;
        @Expose
        @SerializedName("icon_url")
        public String iconUrl;
        @Expose
        @SerializedName("time")
        public long time;
        @Expose
        @SerializedName("current")
        public int current;
    }

    // The notification bar's config, as the messenger fetches it into FlagStore.
    static public class NotificationBarConfig implements Compatible<NotificationBarConfig> {
        /**
         * No fields to check, so every instance is accepted as is.
         */
        @Override
        public NotificationBarConfig getCompat() {
            return this;
        }
    }

    static public class LocalSettings {
    }

    static public class CachedSettings {
    }

    static public final class SecretRecord implements Serializable {
        private static final long serialVersionUID = 3671089594137958839L;
        public String account;
        public String secret;
        public String salt;
        /**
         * A newly created record starts at version 1.
         */
        public int version = 1;
    }

    static public class CredentialStore implements Serializable {
        private static final long serialVersionUID = -8739486318255113470L;

        public boolean enabled;
        public ArrayList<SecretRecord> secrets;
        public ArrayList<EncodedEntry> entries;
        public String token;
        public long timestamp;

        /**
         * Returns the first record with an exactly equal account, or null. Unlike findEntry, there
         * is no null guard, so secrets must be set.
         */
        public SecretRecord findSecret(String account) {
            for (SecretRecord secret : secrets) {
                if (secret.account.equals(account)) {
                    return secret;
                }
            }
            return null;
        }

        public EncodedEntry findEntry(String key) {
            // A missing list gives null instead of throwing.
            if (entries == null) return null;
            for (EncodedEntry entry : entries) {
                if (entry.key.equals(key)) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * Looks for the entry whose key hashes, through getEncoded, to the given string, and
         * returns it. If none matches, it returns the first entry, or null for an empty list. With
         * entries [k1, k2] and a string matching neither, k1 comes back. entries must be non-null.
         */
        public EncodedEntry findEntryOrFirst(String encoded) {
            EncodedEntry first = null;
            for (EncodedEntry entry : entries) {
                if (entry.getEncoded().equals(encoded)) {
                    return entry;
                }
                if (first == null) {
                    first = entry;
                }
            }
            return first;
        }
    }

    static public class DownloadRecord implements Serializable {

        private static final long serialVersionUID = 6962589062058532483L;

        public long taskId;
        public String url;
        public String path;
        public String title;
        public long size;
        public long startTime;
        public long updateTime;
        public long endTime;
        public String host;
        public String md5;
        public boolean finished;
        public String errorMsg;
        public String cookie;
        public String referer;
        public int retryCount;
    }

    static public class PreferenceItem implements Serializable {
        private static final long serialVersionUID = 6903387245585905658L;
        public String key;
        public String value;
        public String extra;
        public String description;
        public boolean checked;

    }

    static public class PointType {
        public PointType(int type) {
            this.type = type;
            // Types 1, 2 and 4 get fixed labels; any other type gets "".
            switch (type) {
                case 1:
                    label = "通用点";
                    break;
                case 2:
                    label = "寄售点";
                    break;
                case 4:
                    label = "专用点";
                    break;
                default:
                    label = "";
                    break;
            }
        }

        public int type;
        public String label;
    }

    static public class QueryLimitException extends Exception {

        private static final long serialVersionUID = -2799536627177186607L;
        private int errorCode;
        private String errorMessage;

        public QueryLimitException(String msg) {
            // A message-only exception gets the generic code 65536.
            this(65536, msg);
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public QueryLimitException(int errorCode, String errorMessage) {
            super(errorMessage);
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    public static class CodedException extends Exception {
        private static final long serialVersionUID = 1582424124036550185L;
        public int errorCode;
        public String errorMessage;

        public CodedException(int errorCode, String errorMessage) {
            // The exception message includes both the code and the text; the separate fields keep
            // them readable without parsing the message.
            super(String.format("Error Code: %d, Message: %s", errorCode, errorMessage));
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    static public class NpnsPayload implements Compatible<NpnsPayload> {
        @SerializedName("type")
        @Expose
        public int type;

        @SerializedName("body")
        @Expose
        public Body body;

        static public class Body implements Compatible<Body> {
            @SerializedName("title")
            @Expose
            public String title;

            @SerializedName("content")
            @Expose
            public String content;

            @SerializedName("notifyType")
            @Expose
            public NotifyType notifyType;

            @SerializedName("extra")
            @Expose
            public Extra extra;

            @Override
            public Body getCompat() {
                // The content is required; the title may be null.
                if (content == null) return null;

                // A missing notifyType rejects the body. NotifyType.getCompat accepts every
                // instance, so only absence matters.
                if (notifyType != null) {
                    notifyType = notifyType.getCompat();
                }
                if (notifyType == null) return null;

                // extra is optional: an extra that fails its own check becomes null, and the body
                // is still accepted.
                if (extra != null) {
                    extra = extra.getCompat();
                }

                return this;
            }
        }

        static public class Extra implements Compatible<Extra> {

            @SerializedName("NotificationType")
            @Expose
            public Integer notificationType;

            @SerializedName("urs")
            @Expose
            public String urs;

            @Override
            public Extra getCompat() {
                if (notificationType == null) return null;
                // Only notification types 0, 2, 5 and 999 are accepted.
                if (notificationType != 0
                        && notificationType != 2
                        && notificationType != 999
                        && notificationType != 5) return null;
                return this;
            }
        }

        static public class NotifyType implements Compatible<NotifyType> {

            @SerializedName("sound")
            @Expose
            public boolean sound;

            @SerializedName("vibrate")
            @Expose
            public boolean vibrate;

            @SerializedName("LED")
            @Expose
            public boolean led;

            @Override
            public NotifyType getCompat() {
                return this;
            }
        }


        @Override
        public NpnsPayload getCompat() {
            // The payload type must be 0 or 1, and a body is required and must pass its own check.
            if (type != 0 && type != 1) return null;
            if (body != null) {
                body = body.getCompat();
            }
            if (body == null) return null;
            return this;
        }
    }

    static public class NosTokenResult implements Compatible<NosTokenResult> {
        @SerializedName("bucket")
        @Expose
        public String bucket;

        @SerializedName("nos_key")
        @Expose
        public String nosKey;

        @SerializedName("expire_time")
        @Expose
        public int expireTime;

        @SerializedName("token")
        @Expose
        public String token;

        @Override
        public NosTokenResult getCompat() {
            // Bucket, key and token are required; expireTime defaults to 0.
            if (bucket == null || nosKey == null || token == null) return null;
            return this;
        }
    }

    public static class BioDetectInitResult implements Compatible<BioDetectInitResult> {
        @SerializedName("bio_token")
        @Expose
        public String bioToken;

        @SerializedName("info")
        @Expose
        public String info;

        @SerializedName("action_info")
        @Expose
        public JsonObject actionInfo;

        public FaceDetectActionParamV2 actionParamV2;

        public List<RgbItem> rgbItemList;

        public boolean hasMask;

        @Override
        public BioDetectInitResult getCompat() {
            // The token and action info are required; a missing or empty info becomes "".
            if (bioToken == null || actionInfo == null) {
                return null;
            }
            if (TextUtils.isEmpty(info)) {
                info = "";
            }
            if (actionInfo != null) {
                try {
                    // action_value is passed on as JSON text to the FaceDetectActionParamV2
                    // builder, and only when that key is present.
                    JsonElement param = actionInfo.get("action_value");
                    if (param != null) {
                        actionParamV2 = FaceDetectActionParamV2.Companion.build(param.toString());
                    }
                    if (actionInfo.has("rgb_value")) {
                        rgbItemList = JsonUtil.fromJsonArray(actionInfo.getAsJsonArray("rgb_value"), RgbItem.LIST_TYPE_TOKEN);
                    }
                    if (actionInfo.has("mask")) {
                        hasMask = actionInfo.get("mask").getAsBoolean();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            return this;
        }
    }

}
