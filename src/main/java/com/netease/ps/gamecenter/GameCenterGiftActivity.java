/*
 * Shows one gift's details for one app. onCreate reads the serialized AppInfo and GiftInfo extras,
 * then populateViews fills in the title, the summary, the used/total count and an expandable
 * description. It also sets the claim button's state, loads the app icon, and shows a download
 * button only when the app's package is not installed. Claims and downloads go through the
 * overridable onGiftClick and onDownloadClick hooks, which do nothing here. Results come back
 * through onGiftReceived or refreshGift, which update the shared giftInfo field and the views that
 * populateViews stored, so they must run after onCreate.
 */
package com.netease.ps.gamecenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.ps.widget.AlertHelper;
import com.netease.ps.widget.ThrottledClickListener;

import java.util.HashMap;
import java.util.Map;

public class GameCenterGiftActivity extends android.support.v7.app.g {
  /**
   * App and gift come from the launch extras; giftInfo is replaced by refreshGift whenever a
   * non-null update arrives.
   */
  AppInfo appInfo;
  GiftInfo giftInfo;
  /**
   * Shows the confirmation asked for before a download on a network other than Wi-Fi.
   */
  AlertHelper dialog;
  private com.netease.ps.widget.ImageLoader imageLoader;
  private IconHelper iconHelper;
  /**
   * These are kept as fields, assigned in populateViews, so that refreshGift can update them
   * later.
   */
  private TextView getGiftButton;
  private TextView usedText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    dialog = new AlertHelper(this, R.style.NtesPsGameCenter_DialogTheme);

    // find extra params
    Bundle b = getIntent().getExtras();
    // Both extras are required, since the setTitle and populateViews calls below read fields of
    // both objects.
    appInfo = (AppInfo) b.getSerializable("app_info");
    giftInfo = (GiftInfo) b.getSerializable("gift_info");

    // Concatenating with an empty string turns a null name into the text "null" instead of
    // throwing.
    setTitle(appInfo.name + "");
    // The layout must be set before populateViews, which looks up its views by id.
    setContentView(R.layout.ntes_ps_gamecenter__gift_details);

    android.support.v7.app.a_2 actionBar = g();
    actionBar.b(true);
    actionBar.c(true);

    populateViews();
  }

  /**
   * Hook for subclasses that runs on each tap of the claim button; the base class does nothing
   * here.
   */
  protected void onGiftClick(GiftInfo giftInfo) {
  }

  /**
   * Hook called just before the download intent starts, either on Wi-Fi or after the user confirms
   * on another network.
   */
  protected void onDownloadClick(AppInfo appInfo) {
  }

  @Override
  public boolean h() {
    finish();
    return true;
  }

  private void populateViews() {
    TextView titleText = (TextView) findViewById(R.id.ntes_ps_gamecenter__gift_title);

    TextView abstractText = (TextView) findViewById(R.id.ntes_ps_gamecenter__gift_abstract);
    usedText = (TextView) findViewById(R.id.ntes_ps_gamecenter__gift_used);
    getGiftButton = (TextView) findViewById(R.id.ntes_ps_gamecenter__get_gift);

    final TextView description = (TextView) findViewById(R.id.ntes_ps_gamecenter__gift_description);
    final TextView descriptionMore = (TextView) findViewById(R.id.ntes_ps_gamecenter__gift_description_more);
    // Title, summary and description are HTML rendered with Html.fromHtml; the count reads used
    // over total, so 3 used of 50 shows 3/50.
    titleText.setText(Html.fromHtml(giftInfo.title));
    abstractText.setText(Html.fromHtml(giftInfo.summary));
    usedText.setText(String.format("%d/%d", giftInfo.usedCount, giftInfo.totalCount));
    description.setText(Html.fromHtml(giftInfo.description));

    // Received takes priority over sold out, so a received gift whose count also reached the total
    // shows the received label; with neither condition the button keeps its layout state.
    if (GiftUtils.isGiftReceived(this, giftInfo.id)) {
      getGiftButton.setEnabled(false);
      getGiftButton.setText(getResources().getString(R.string.ntes_ps_gamecenter__gift_received));
    } else if (giftInfo.usedCount >= giftInfo.totalCount) {
      getGiftButton.setEnabled(false);
      getGiftButton.setText(getResources().getString(R.string.ntes_ps_gamecenter__gift_no_left));
    }

    getGiftButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onGiftClick(giftInfo);
      }
    });

    // configure gift description section
    description.setMaxLines(10);
    // The 200 ms throttle ignores rapid repeat taps. The flag named expanded is true while the
    // text is capped at 10 lines, so a tap in that state lifts the cap to 1000 and shows the
    // collapse label, and the next tap restores 10 lines.
    descriptionMore.setOnClickListener(new ThrottledClickListener(200L) {
      private final int collapsedMaxLines = 1000;

      private boolean expanded = true;

      private void expandDescription() {
        description.setMaxLines(collapsedMaxLines);
        descriptionMore.setText(R.string.ntes_ps_gamecenter__app_detail_collapse);
        // Scrolling back to the top keeps the start of the text in view after the line cap
        // changes.
        description.scrollTo(0, 0);
        expanded = false;
      }

      private void collapseDescription() {
        description.setMaxLines(10);
        descriptionMore.setText(R.string.ntes_ps_gamecenter__app_detail_expand);
        description.scrollTo(0, 0);
        expanded = true;
      }

      @Override
      protected void onThrottledClick(View v) {
        if (expanded) {
          expandDescription();
        } else {
          collapseDescription();
        }
      }
    });

    // wait for views to get laid out before setting visibility of description
    // toggle button
    (new Handler()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // The line count is only known after layout, hence the 300 ms delay; when the text fits in
        // 10 lines the toggle is left as the layout defines it.
        if (description.getLineCount() > 10) {
          descriptionMore.setVisibility(View.VISIBLE);
        }
      }
    }, 300L);

    // configure download button
    updateDownloadButton();

    // configure images and icon
    Map<String, String> inset = new HashMap<String, String>();
    // Inline icon data, when present, is decoded and handed to the loader as an inset keyed by the
    // icon URL.
    if (appInfo.iconData != null && !appInfo.iconData.equals("")) {
      inset.put(appInfo.iconUrl, GiftUtils.decodeIcon(appInfo.iconData));
    }
    imageLoader = (com.netease.ps.widget.ImageLoader)new com.netease.ps.widget.ImageLoader(this,
        GameCenterConfig.imageCache.dirName, GameCenterConfig.imageCache.memorySize,
        GameCenterConfig.imageCache.diskSize, GiftUtils.imageOptions)
        .setInsets(inset);
    iconHelper = new IconHelper(this, imageLoader);

    ImageView icon = (ImageView)findViewById(R.id.ntes_ps_gamecenter__app_icon);
    icon.setTag("app_icon");
    PackageManager packageManager = getPackageManager();
    try {
      // An installed package supplies its own application icon; only when the package is not found
      // is the icon loaded from iconUrl at the detail icon size.
      PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
      icon.setImageDrawable(packageInfo.applicationInfo.loadIcon(packageManager));
    } catch (NameNotFoundException e) {
      imageLoader.load(icon, appInfo.iconUrl,
          getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__detail_icon_width),
          getResources().getDimensionPixelSize(R.dimen.ntes_ps_gamecenter__detail_icon_height),
          iconHelper, true, null);
    }
  }

  /**
   * A NameNotFoundException from getPackageInfo signals that the app is not installed: installed
   * apps hide the button, and all others show it with the throttled download listener attached.
   */
  private void updateDownloadButton() {
    PackageManager packageManager = getPackageManager();
    Button download = (Button) findViewById(R.id.ntes_ps_gamecenter__download);
    try {
      packageManager.getPackageInfo(appInfo.packageName, 0);
      download.setVisibility(View.GONE);
    } catch (NameNotFoundException e) {
      download.setVisibility(View.VISIBLE);
      download.setOnClickListener(downloadClickListener);
    }
  }

  /**
   * On Wi-Fi the download starts at once; otherwise a confirmation dialog asks first. Both paths
   * call onDownloadClick and then open the URL built by UrlHelper with ACTION_VIEW, leaving the
   * choice of handling app to the system.
   */
  private OnClickListener downloadClickListener =
      new ThrottledClickListener(){
        @Override
        protected void onThrottledClick(View v) {
          if (NetworkUtils.isWifiConnected(getApplicationContext())) {
            onDownloadClick(appInfo);
            Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
            downloadIntent.setData(Uri.parse(UrlHelper.buildUrl(appInfo.downloadUrl, GameCenterGiftActivity.this)));
            startActivity(downloadIntent);
          } else {
            dialog.showConfirmDialog(
                getText(R.string.ntes_ps_gamecenter__download_network_alert),
                getText(R.string.ntes_ps_gamecenter__download_network_alert_ok),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    onDownloadClick(appInfo);
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                    downloadIntent.setData(Uri.parse(UrlHelper.buildUrl(appInfo.downloadUrl, GameCenterGiftActivity.this)));
                    startActivity(downloadIntent);
                  }
                },
                getText(R.string.ntes_ps_gamecenter__download_network_alert_cancel),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Here dialog is the DialogInterface parameter, which shadows the AlertHelper
                    // field of the same name.
                    dialog.dismiss();
                  }
                },
                true,
                null);
          }
        }
      };

  /**
   * Records the gift as received through GiftUtils before refreshing, so the isGiftReceived check
   * in refreshGift sees it and disables the button.
   */
  public void onGiftReceived(GiftInfo gInfo) {
    GiftUtils.setGiftReceived(GameCenterGiftActivity.this, gInfo.id);
    refreshGift(gInfo);
  }

  /**
   * A null update is ignored. Otherwise it replaces giftInfo, applies the same button rules as
   * populateViews, saves the gift under the app's id and redraws the used/total text.
   */
  public void refreshGift(GiftInfo gInfo) {
    if (gInfo != null) {
      giftInfo = gInfo;
      if (GiftUtils.isGiftReceived(GameCenterGiftActivity.this, gInfo.id)) {
        // if gift is received
        getGiftButton.setEnabled(false);
        getGiftButton.setText(getResources().getString(R.string.ntes_ps_gamecenter__gift_received));
      } else if (gInfo.usedCount >= gInfo.totalCount) {
        // if no more gift left
        getGiftButton.setEnabled(false);
        getGiftButton.setText(getResources().getString(R.string.ntes_ps_gamecenter__gift_no_left));
      }
      GiftUtils.saveGiftInfo(GameCenterGiftActivity.this, appInfo.id, gInfo);
      usedText.setText(String.format("%d/%d", gInfo.usedCount, gInfo.totalCount));
    }
  }
}
