/*
 * Stateless Android view helpers: density conversions, touch-area expansion, logo-over-colour
 * backgrounds, ListView height fitting, system dimension and screen lookups, orientation locking
 * by aspect ratio, coloured clickable spans, link restyling, a grey-level darkness test and a
 * compact supported-bank list. No fields are shared. The navigation-bar background helper converts
 * its margin to dp and delegates to setBackgroundLogoBottomMargin. Clicks on the spans built here
 * reach them only when the TextView uses LinkMovementMethod.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.model.SupportBanks;
import com.netease.epay.sdk.base.model.SupportCardTypeObj;
import com.netease.epay.sdk.base.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiUtil {

    public static int dp2px(Context context, int dp) {
        if (dp == 0) {
            return 0;
        }
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10dp at density 2.75 is
        // 27.5, which gives 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static float dp2px(Context context, float dp) {
        if (dp == 0) {
            return 0;
        }
        // Returns the result unrounded, for callers that need sub-pixel sizes.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int px2dp(Context context, float pxValue) {
        // Rounds to the nearest dp: 28px at density 2.75 is 10.18, and adding 0.5 before
        // truncating gives 10.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void expandTouchArea(final View view, final int extraPadding) {
        if (view == null || extraPadding <= 0) {
            return;
        }
        // Assumes the view is attached and its parent is a View. The delegate is installed on the
        // parent, which holds only one TouchDelegate, so a later call for another child of the
        // same parent replaces the earlier one.
        final View parent = (View) view.getParent();
        // Posting defers reading the hit rect until after the pending layout pass, when the view
        // has real bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // The hit rect is in the parent's coordinates: with extraPadding 10, bounds
                // (20,30,60,70) become (10,20,70,80).
                view.getHitRect(bounds);
                bounds.top -= extraPadding;
                bounds.bottom += extraPadding;
                bounds.left -= extraPadding;
                bounds.right += extraPadding;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    public static void setBackgroundLogoBottomMargin(View view, Context context, int logoResId, int backgroundResId, int bottomMarginDp) {
        if (view == null || context == null) {
            return;
        }
        // 计算底部边距的像素值
        int bottomMarginPx = (int) (bottomMarginDp * context.getResources().getDisplayMetrics().density + 0.5f);
        // 创建背景色 Drawable
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(ContextCompat.getColor(context, backgroundResId));
        // 获取 logo
        Drawable logoDrawable = ContextCompat.getDrawable(context, logoResId);
        if (logoDrawable == null) {
            return;
        }
        // 获取 view 的宽高
        int width = view.getWidth();
        int height = view.getHeight();
        // 如果宽高还未确定，通过 view.post 等待布局完成后重试
        if (width <= 0 || height <= 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (view.getWidth() > 0 && view.getHeight() > 0) {
                        setBackgroundLogoBottomMargin(view, context, logoResId, backgroundResId, bottomMarginDp);
                    }
                }
            });
            return;
        }
        // 获取 logo 的原始尺寸
        int logoWidth = logoDrawable.getIntrinsicWidth();
        int logoHeight = logoDrawable.getIntrinsicHeight();
        // 计算居中位置
        int left = (width - logoWidth) / 2;
        int top = height - logoHeight - bottomMarginPx; // 距离底部 bottomMarginPx
        int right = width - left - logoWidth;
        int bottom = bottomMarginPx;
        // 创建 LayerDrawable
        Drawable[] layers = new Drawable[2];
        layers[0] = backgroundDrawable;
        layers[1] = logoDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // 设置 logo 的位置（底部居中，向上 bottomMarginPx）
        layerDrawable.setLayerInset(1, left, top, right, bottom);
        // 设置到 view
        view.setBackground(layerDrawable);
    }

    public static void setBackgroundLogoWithNavigationBarMargin(View view, Context context, int logoResId, int backgroundResId, int extraBottomMarginDp) {
        if (view == null || context == null) {
            return;
        }
        //获取虚拟导航栏高度
        int navigationBarHeightPx = getNavigationBarHeight(context);
        //转换为dp
        int navigationBarDp = (int) (navigationBarHeightPx / context.getResources().getDisplayMetrics().density);
        //调用 setBackgroundLogoBottomMargin
        setBackgroundLogoBottomMargin(view, context, logoResId, backgroundResId, navigationBarDp + extraBottomMarginDp);
    }

    public static void updateHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();

        if (adapter == null) return;

        int totalHeight = 0;
        int padding = listView.getPaddingTop() + listView.getPaddingBottom();
        totalHeight += padding;

        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for every row, so measuring
            // does not disturb the rows on screen.
            View view = adapter.getView(i, null, listView);
            // Spec 0 means UNSPECIFIED in both directions, so rows size to their content without
            // the list's width limit. Text that would wrap may measure as a single line, which
            // updateHeightExactly avoids.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, hence count minus one: 3 rows of 50px with 10px padding give
        // 160px, and 2px dividers add 4px, for 164px in total.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    /**
     * 精确计算 ListView 高度（考虑实际宽度约束）
     */
    public static void updateHeightExactly(ListView listView) {
        try {
            Adapter adapter = listView.getAdapter();
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }

            // 关键步骤1：获取可用宽度
            int availableWidth = listView.getWidth();
            // The width is 0 before the list's own layout. The fallback is the parent's width
            // minus the list's horizontal padding, and then the full screen width.
            if (availableWidth <= 0) {
                // 尝试从父容器获取
                ViewGroup parent = (ViewGroup) listView.getParent();
                if (parent != null) {
                    availableWidth = parent.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
                }
                // 如果还是为0，使用屏幕宽度
                if (availableWidth <= 0) {
                    availableWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                }
            }

            // 关键步骤2：创建精确的测量规格
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();

            // 关键步骤3：测量每个子项
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);

                // 确保子项有布局参数
                if (listItem.getLayoutParams() == null) {
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // 关键步骤4：使用精确测量规格
                listItem.measure(widthMeasureSpec, heightMeasureSpec);
                totalHeight += listItem.getMeasuredHeight();
            }

            // 关键步骤5：计算分割线高度
            int dividerHeight = listView.getDividerHeight();
            if (dividerHeight > 0 && adapter.getCount() > 0) {
                totalHeight += dividerHeight * (adapter.getCount() - 1);
            }

            // 关键步骤6：设置高度
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);

            // 关键步骤7：请求布局更新
            listView.requestLayout();
        } catch (Exception e) {
            // Any exception, for example from a list with no layout params, is handed to
            // ExceptionUtil with this code rather than thrown to the caller.
            ExceptionUtil.handleException(e, "EP01G5");
        }
    }

    public static <T extends View> T  findById(View view, int id) {
        //noinspection unchecked
        return (T) view.findViewById(id);
    }

    public static int getStatusBarHeight(Context context) {
        return getAndroidDimensionPixel(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getAndroidDimensionPixel(context, "navigation_bar_height");
    }

    private static final int getAndroidDimensionPixel(Context context, String name) {
        if (context == null) {
            return 0;
        }
        // Looks up the framework's own dimension resource by name. An id of 0 means the platform
        // does not define it, so 0 is returned.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return (id > 0) ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isMagicWindow(Context context) {
        boolean result = false;
        try {
            // Detects vendor multi-window modes by substring match on the configuration's text
            // form. Any exception yields false.
            String configString = context.getResources().getConfiguration().toString();
            if (configString.contains("hwMultiwindow-magic") || configString.contains("miui-magic-windows")
                    || configString.contains("hw-magic-windows")) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getScreenHeightInPixels(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Without a WindowManager the metrics keep their default values, so 0 is returned.
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        // Reports the default display's metrics, not the size of the calling window.
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidthInPixels(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }

    public static boolean isLandScape(final Context context) {
        return false;
    }

    public static boolean isLandScape(final Resources resources) {
        return false;
    }

    public interface OnSpannableStringClickListener {
        void onSpannableStringClick();
    }

    //带颜色的文案
    public static SpannableStringBuilder generateContent(String content, final String subContent, final int color,
                                                         final OnSpannableStringClickListener listener) {
        // A null content gives an empty builder, so callers can set the result without a check.
        if (content == null) {
            return new SpannableStringBuilder();
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);

        // Only the first occurrence of subContent is coloured and made clickable. For example,
        // content "agree to terms" with subContent "terms" gets a span from 9 to 14.
        if (subContent != null && content.contains(subContent)) {
            int start = content.indexOf(subContent);
            int end = start + subContent.length();
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the default link styling, then overrides the colour and removes the
                    // underline.
                    super.updateDrawState(ds);
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onSpannableStringClick();
                    }
                }
            }, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return stringBuilder;
    }

    public interface OnTextLinkUrlClickListener {
        boolean onClick(Context context, String url);
    }

    // 优化系统的linkify 会隐藏了原有样式
    public static void optimizeTextViewLinkify(TextView textView, int color) {
        optimizeTextViewLinkify(textView, color, false, null);
    }

    public static void optimizeTextViewLinkify(final TextView textView, final int color, final boolean showUnderLine, final OnTextLinkUrlClickListener onLinkListener) {
        CharSequence text = textView.getText();

        Pattern aTagPattern = Pattern.compile("<a\\b[^>]+\\bhref=\"([^\"]*)\"[^>]*>([\\s\\S]*?)</a>");
        Matcher aTagMatcher = aTagPattern.matcher(text);
        // An anchor with a double-quoted href makes the raw text parse as HTML, so the tag becomes
        // a URLSpan. Auto-link is turned off so that it does not add spans of its own.
        if (aTagMatcher.find()) {
            textView.setAutoLinkMask(0);
            textView.setText(Html.fromHtml(text.toString()));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Pattern fontTagPattern = Pattern.compile("<font\\b[^>]+\\bcolor='([^']*)'[^>]*>([\\s\\S]*?)</font>");
            Matcher fontTagMatcher = fontTagPattern.matcher(text);
            // Text with a font tag whose color is single-quoted is rendered as HTML and the method
            // returns, so its links keep their default style.
            if (fontTagMatcher.find()) {
                textView.setText(Html.fromHtml(text.toString()));
                return;
            }
        }
        // Spans can be replaced in place only on Spannable text. When a movement method is set,
        // the TextView keeps its text as Spannable.
        if (textView.getText() instanceof Spannable) {
            // A transparent highlight hides the background a pressed link would otherwise show.
            textView.setHighlightColor(Color.TRANSPARENT);
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] spans = textView.getUrls();
            for (final URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                // Each URLSpan is swapped for a subclass over the same range, so colour and
                // underline follow the arguments instead of the theme's link colour.
                spannable.removeSpan(span);
                URLSpan spanNew = new URLSpan(span.getURL()) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(showUnderLine);
                        ds.setColor(color);
                    }

                    @Override
                    public void onClick(View widget) {
                        String url = getURL();
                        boolean result = false;
                        if (onLinkListener != null) {
                            // The listener sees the click first. Returning true consumes it.
                            result = onLinkListener.onClick(widget.getContext(), url);
                        }
                        if (!result) {
                            // An unhandled URL starting with "http" (http or https) opens in
                            // WebViewActivity. Any other URL falls back to URLSpan's default view
                            // intent.
                            if (url != null && url.startsWith("http")) {
                                WebViewActivity.launch(widget.getContext(), url);
                            } else {
                                super.onClick(widget);
                            }
                        }
                    }
                };
                spannable.setSpan(spanNew, start, end, 0);
            }
        }
    }

    // 灰度值较低的颜色视为深色
    public static boolean isBlackColor(int color) {
        // A grey level below 126 on the 0 to 255 scale counts as dark.
        if (toGrey(color) < 126) {
            return true;
        } else {
            return false;
        }
    }

    public static int toGrey(int color) {
        // The weights 38, 75 and 15 sum to 128, so shifting right by 7 divides by 128 and yields 0
        // to 255; alpha is masked out. Pure red gives 255*38>>7 = 75, which counts as dark, while
        // white gives 255.
        return (((color & 0x00ff0000) >> 16) * 38 + ((color & 0x0000ff00) >> 8) * 75 + (color & 0x000000ff) * 15) >> 7;
    }

    public static void setRequestedOrientation(Activity activity) {
        if (activity == null) {
            LogUtil.i("ActivityLifecycle %s", "setRequestedOrientation: activity=null，不需要设置屏幕方向");
            return;
        }
        // Always forces portrait. Whether to call it is left to the caller, for example after
        // shouldLockScreenOrientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static boolean shouldLockScreenOrientation(Activity activity) {
        int osVersion = Build.VERSION.SDK_INT;
        if (activity == null) {
            LogUtil.i("ActivityLifecycle shouldLockScreenOrientation: %s activity=null，不需要设置屏幕方向", osVersion);
            // A null activity returns true, meaning lock.
            return true;
        }

        if (osVersion < Build.VERSION_CODES.S_V2) {
            LogUtil.i("ActivityLifecycle shouldLockScreenOrientation: %s 低于Android 12，不需要设置屏幕方向", osVersion);
            // Versions below S_V2 always return true.
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = activity.getWindowManager().getMaximumWindowMetrics().getBounds();
            // Maximum window bounds describe the largest window the display allows, so the ratio
            // does not depend on split-screen. 2400x1080 gives 2.22, above 16/9 (1.78), and locks;
            // 2208x1768 gives 1.25 and does not.
            float maxLongSide = Math.max(bounds.height(), bounds.width());
            float minShortSide = Math.min(bounds.height(), bounds.width());
            LogUtil.i("ActivityLifecycle %s", "shouldLockScreenOrientation: longSide = " + maxLongSide + ", shortSide = " + minShortSide);
            if ((maxLongSide / minShortSide) > 16.0f / 9) {
                LogUtil.i("ActivityLifecycle %s", "shouldLockScreenOrientation: 高比例设备，锁定竖屏");
                return true;
            } else {
                LogUtil.i("ActivityLifecycle %s", "shouldLockScreenOrientation: 低比例设备，不锁定屏幕方向");
                return false;
            }
        } else {
            return true;
        }
    }

    public static void makeSupportBanksShortDisplay(ArrayList<SupportCardTypeObj> supportCardTypeObjList,
                                                    TextView supportBanksTv, final TextView bankListDescrTv, final ClickableSpan clickableSpan) {
        if (supportCardTypeObjList.size() <= 0 || supportBanksTv == null || bankListDescrTv == null) {
            return;
        }
        supportBanksTv.setVisibility(View.VISIBLE);
        bankListDescrTv.setVisibility(View.VISIBLE);
        // Keeps insertion order and skips duplicates across card types. Collection stops once 8
        // names are held; the eighth serves only as a sign that more exist.
        List<String> showedBankNames = new ArrayList<>(); // 去重后的银行名
        for (SupportCardTypeObj supportCardTypeObj : supportCardTypeObjList) {
            for (SupportBanks supportBanks : supportCardTypeObj.banks) {
                if (showedBankNames.size() > 7 || showedBankNames.contains(supportBanks.bankName)) { // 超过7个银行后不再添加
                    continue;
                }
                showedBankNames.add(supportBanks.bankName);
            }
        }
        int index = 0;
        StringBuilder bankBuilder = new StringBuilder();
        for (String name : showedBankNames) {
            bankBuilder.append(name);
            index++;
            // The check uses the full kept count. So when 8 names are kept, the seventh still gets
            // a trailing comma before the loop stops, and the "更多" link follows that comma.
            if (index != showedBankNames.size()) {
                bankBuilder.append(",");
            }
            if (index == 7) {
                break;
            }
            // After four names, a line break is inserted only if those four fit within the screen
            // width less 19dp on each side, giving a row of four and a row of three.
            if (index == 4) {
                int screenWidth = supportBanksTv.getResources().getDisplayMetrics().widthPixels - UiUtil.dp2px(supportBanksTv.getContext(), 19 * 2); // 屏幕宽度剪去左右空白
                float width = supportBanksTv.getPaint().measureText(bankBuilder.toString());
                if (width < screenWidth) { // 只有前4个银行的长度小于可用宽度才换行
                    bankBuilder.append("\n");
                }
            }
        }
        supportBanksTv.setText(bankBuilder.toString());
        // More than 7 kept names means the list was cut short, so a "更多" span carrying the
        // caller's ClickableSpan is appended and link movement is enabled.
        if (showedBankNames.size() > 7) {
            SpannableString matchString = new SpannableString("更多");
            matchString.setSpan(clickableSpan, 0, matchString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            supportBanksTv.append(matchString);
            supportBanksTv.setHighlightColor(0);
            supportBanksTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // A single card type gets a debit or credit heading, and for any other single type the
        // heading text is left unchanged. Several card types get a general heading.
        if (supportCardTypeObjList.size() == 1) { // 只有一种卡
            if ("debit".equals(supportCardTypeObjList.get(0).cardType)) { //只有储蓄卡
                bankListDescrTv.setText(Html.fromHtml("<b>推荐绑定以下银行的储蓄卡:</b>"));
            } else if ("credit".equals(supportCardTypeObjList.get(0).cardType)) { //只有信用卡
                bankListDescrTv.setText(Html.fromHtml("<b>推荐绑定以下银行的信用卡:</b>"));
            }
        } else {
            bankListDescrTv.setText(Html.fromHtml("<b>推荐绑定以下银行卡:</b>"));
        }
    }
}
