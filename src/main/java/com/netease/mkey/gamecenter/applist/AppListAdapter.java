/*
 * Feeds a RecyclerView with a mixed list of header rows and app rows, where each app row mirrors
 * one app's download state and turns button taps into start, pause, install or launch actions.
 * Each list item picks its view type through a resolver visitor, and that type is a layout
 * resource id that onCreateViewHolder inflates and maps to a holder class. App holders register
 * with the download manager in bind and redraw when it reports a change, then pass reset and open
 * events to the adapter's listeners. The items list must be set before the list is laid out.
 */
package com.netease.mkey.gamecenter.applist;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.R;
import com.netease.mkey.gamecenter.DataStructure;
import com.netease.mkey.gamecenter.download.AppDownloadManager;
import com.netease.mkey.gamecenter.download.AppStateListener;
import com.netease.mkey.gamecenter.view.ProgressButton;
import com.netease.mkey.util.ImageLoader;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionManager;
import com.netease.permission.core.RxPermissions;
import com.netease.permission.PermissionRequest2;

import app.image2.ViewUtils;
import app.toast2.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ListViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, DataStructure.AppInfo appInfo);
    }

    public interface OnAppOpenListener {
        void onOpen(int position, final DataStructure.AppInfo appInfo);
    }

    public interface OnAppResetListener {
        void onReset(int position, final DataStructure.AppInfo appInfo);
    }

    /**
     * Rows in display order; null until setItems is called, and getItemCount and getItemViewType
     * read it directly.
     */
    private ArrayList<ListItem> items;
    /**
     * Only the keys are read here: an app row shows its gift icon when its id is a key, and the
     * values are never used in this class.
     */
    private Map<String, Long> downloadedSizes = new HashMap<>();
    private OnItemClickListener itemClickListener;
    private OnAppOpenListener openListener;
    private OnAppResetListener resetListener;
    /**
     * Taken from the parent in onCreateViewHolder and used by the holders for the download
     * manager, toasts and launching apps, so it is null until the first holder has been created.
     */
    private Context context;

    private ItemTypeResolver typeResolver = new DefaultItemTypeResolver();

    @Override
    public void onBindViewHolder(ListViewHolder holder, int pos) {
        // Each holder casts the item to its own kind, so this relies on getItemViewType having
        // routed the item to the matching holder.
        holder.bind(items.get(pos));
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType, so it is inflated as-is and the
        // same id picks the holder class; the context field is captured from the parent here as a
        // side effect.
        View layout = LayoutInflater.from(context = parent.getContext()).inflate(viewType, parent, false);
        switch (viewType) {
            case R.layout.gamecenter__app_list_item:
                return new AppViewHolder(layout);
            case R.layout.gamecenter__app_list_header:
                return new HeaderViewHolder(layout);
            default:
                return null;
        }
    }

    public void setItems(ArrayList<ListItem> items) {
        // The list is kept by reference, not copied, and notifyDataSetChanged rebinds every
        // visible row.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setDownloadedSizes(Map<String, Long> sizes) {
        // Replaces the whole map and rebinds, so every gift icon is re-evaluated against the new
        // keys.
        this.downloadedSizes = sizes;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOpenListener(OnAppOpenListener listener) {
        this.openListener = listener;
    }

    public void setResetListener(OnAppResetListener resetListener) {
        this.resetListener = resetListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Double dispatch: a HeaderItem calls layoutForHeader and an AppItem calls layoutForApp,
        // so an AppItem yields R.layout.gamecenter__app_list_item as its view type.
        return items.get(position).accept(typeResolver);
    }

    /**
     * Common base so the adapter can bind any row through one bind call.
     */
    public static abstract class ListViewHolder extends RecyclerView.ViewHolder {
        public ListViewHolder(View view) {
            super(view);
        }

        public abstract void bind(ListItem item);
    }

    private class HeaderViewHolder extends ListViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
        }

        @Override
        public void bind(ListItem item) {
            // The cast holds only because getItemViewType sends HeaderItem rows to this holder.
            HeaderItem headerItem = (HeaderItem) item;
            titleView.setText(headerItem.title);
        }
    }

    private class AppViewHolder extends ListViewHolder implements AppStateListener {
        private ImageView iconView;
        private ImageView labelView;
        private View giftView;
        private TextView titleView;
        private TextView subtitleView;
        private Button downloadButton;
        private ProgressButton progressButton;
        /**
         * The app this row is currently bound to; bind swaps it, and the click handlers read its
         * state at click time rather than at bind time.
         */
        private DataStructure.AppInfo appInfo;

        public AppViewHolder(View view) {
            super(view);
            downloadButton = view.findViewById(R.id.download);
            progressButton = view.findViewById(R.id.progress);
            iconView = view.findViewById(R.id.app_icon);
            labelView = view.findViewById(R.id.label_icon);
            giftView = view.findViewById(R.id.gift_icon);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
        }

        /**
         * Shows either the plain button with a text label (states 0, 1, 4, 5 and 7) or the
         * progress button (states 2 and 3) filled from totalSize and downloadedSize; states 2 and
         * 3 differ only in the ProgressButton state passed, 1 versus 0. Any other state value
         * leaves both buttons as they were.
         */
        private void updateButtons(DataStructure.AppInfo appInfo) {
            switch (appInfo.state) {
                case 0:
                    downloadButton.setVisibility(View.VISIBLE);
                    progressButton.setVisibility(View.GONE);
                    downloadButton.setText("下载");
                    break;
                case 1:
                    downloadButton.setVisibility(View.VISIBLE);
                    progressButton.setVisibility(View.GONE);
                    downloadButton.setText("更新");
                    break;
                case 2:
                    downloadButton.setVisibility(View.GONE);
                    progressButton.setVisibility(View.VISIBLE);
                    progressButton.setState(1);
                    progressButton.setMaxProgress(appInfo.totalSize);
                    progressButton.setProgress(appInfo.downloadedSize);
                    break;
                case 3:
                    downloadButton.setVisibility(View.GONE);
                    progressButton.setVisibility(View.VISIBLE);
                    progressButton.setState(0);
                    progressButton.setMaxProgress(appInfo.totalSize);
                    progressButton.setProgress(appInfo.downloadedSize);
                    break;
                case 4:
                    downloadButton.setVisibility(View.VISIBLE);
                    progressButton.setVisibility(View.GONE);
                    downloadButton.setText("重试");
                    break;
                case 5:
                    downloadButton.setVisibility(View.VISIBLE);
                    progressButton.setVisibility(View.GONE);
                    downloadButton.setText("安装");
                    break;
                case 7:
                    downloadButton.setVisibility(View.VISIBLE);
                    progressButton.setVisibility(View.GONE);
                    downloadButton.setText("打开");
                    break;
            }
        }

        @Override
        public void bind(ListItem item) {
            AppItem appItem = (AppItem) item;
            // RecyclerView reuses holders, so this one may still be registered for another app; it
            // unregisters from that app first so its updates stop reaching this row. When the id
            // is unchanged nothing is removed and addListener is simply called again.
            if (appInfo != null && !appInfo.id.equals(appItem.appInfo.id)) {
                AppDownloadManager.getInstance(context).removeListener(appInfo, this);
            }
            appInfo = appItem.appInfo;
            AppDownloadManager.getInstance(context).addListener(appInfo, this);
            titleView.setText(appItem.appInfo.name);
            // The latest activity text takes priority; intro is the fallback when it is null or
            // empty, both of which TextUtils.isEmpty covers.
            if (!TextUtils.isEmpty(appInfo.latestActivity)) {
                subtitleView.setText(appInfo.latestActivity);
            } else {
                subtitleView.setText(appInfo.intro);
            }
            if (downloadedSizes.containsKey(appInfo.id)) {
                giftView.setVisibility(View.VISIBLE);
            } else {
                giftView.setVisibility(View.GONE);
            }
            ImageLoader.display(iconView, appInfo.iconUrl);
            //加载角标
            if (appInfo.isInstalled) {
                ImageLoader.display(labelView, "");
            } else {
                // The label URL is loaded only for apps that are not installed.
                ImageLoader.display(labelView, appInfo.labelUrl);
            }
            // A new debounced listener replaces the previous one on every bind, and it reads the
            // appInfo field at click time, so it reports the app currently bound.
            itemView.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, appInfo);
                    }
                }
            });
            // The action depends on appInfo.state when tapped: states 0, 1 and 4 go through the
            // permission request below, 5 hands the app to installApk, 7 launches it, and other
            // states do nothing.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // states 0, 1 and 4 start a download, which needs the storage permission
                    if (appInfo.state == 0 ||
                            appInfo.state == 1 ||
                            appInfo.state == 4) {
                        // The permission request needs the foreground Activity rather than the
                        // adapter's context; with no current Activity, or no RxPermissions for it,
                        // the tap is dropped silently.
                        Activity topActivity = AppLifecycleManager.getInstance().getCurrentActivity();
                        if (topActivity == null) {
                            return;
                        }
                        RxPermissions rxPermissions = PermissionManager.getInstance().getRxPermissionsForContext(topActivity);
                        if (rxPermissions == null) {
                            return;
                        }
                        PermissionCallback callback = new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // State 2 is set and the buttons redrawn before startDownload, so
                                // the row switches to the progress button at once instead of
                                // waiting for the manager's first callback.
                                appInfo.state = 2;
                                updateButtons(appInfo);
                                AppDownloadManager.getInstance(context).startDownload(appInfo);
                            }

                            @Override
                            public void onDenied(boolean noAskAgain) {
                                // A plain denial is silent; the toast appears only when the user
                                // chose not to be asked again, and also whenever a rationale is
                                // due.
                                if (noAskAgain) {
                                    ToastHelper.show(context, "权限不足！请为将军令开启“存储”权限");
                                }
                            }

                            @Override
                            public void onShowRationale() {
                                ToastHelper.show(context, "权限不足！请为将军令开启“存储”权限");
                            }
                        };
                        PermissionRequest2.Builder permissionRequest = new PermissionRequest2.Builder();
                        permissionRequest.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionRequest.setRationale(topActivity.getString(R.string.permission_explanation_storage));
                        permissionRequest.setSettingsDialogEnabled(true);
                        // The outcome arrives later through the callback, so nothing after this
                        // call depends on it.
                        rxPermissions.request(callback, permissionRequest.build());
                    } else if (appInfo.state == 5) {
                        AppDownloadManager.getInstance(context).installApk(appInfo);
                    } else if (appInfo.state == 7) {
                        // getLaunchIntentForPackage returns null when the package has no
                        // launchable activity or is not installed, and then the tap does nothing.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                }
            });
            progressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State 2 pauses through the manager; state 3 starts the download again
                    // through the same permission flow as the download button, setting state 2
                    // first.
                    if (appInfo.state == 2) {
                        AppDownloadManager.getInstance(context).pauseDownload(appInfo);
                    } else if (appInfo.state == 3) {
                        Activity topActivity = AppLifecycleManager.getInstance().getCurrentActivity();
                        if (topActivity == null) {
                            return;
                        }
                        RxPermissions rxPermissions = PermissionManager.getInstance().getRxPermissionsForContext(topActivity);
                        if (rxPermissions == null) {
                            return;
                        }
                        PermissionCallback callback = new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                appInfo.state = 2;
                                updateButtons(appInfo);
                                AppDownloadManager.getInstance(context).startDownload(appInfo);
                            }

                            @Override
                            public void onDenied(boolean noAskAgain) {
                                if (noAskAgain) {
                                    ToastHelper.show(context, "权限不足！请为将军令开启“存储”权限");
                                }
                            }

                            @Override
                            public void onShowRationale() {
                                ToastHelper.show(context, "权限不足！请为将军令开启“存储”权限");
                            }
                        };
                        PermissionRequest2.Builder permissionRequest = new PermissionRequest2.Builder();
                        permissionRequest.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionRequest.setRationale(topActivity.getString(R.string.permission_explanation_storage));
                        permissionRequest.setSettingsDialogEnabled(true);
                        rxPermissions.request(callback, permissionRequest.build());
                    }
                }
            });
            // Runs last so the buttons match appInfo.state as bound; the permission callbacks and
            // onStateChanged call it again later.
            updateButtons(appInfo);
        }

        @Override
        public void onStateChanged(DataStructure.AppInfo info) {
            // Only updates whose id matches the bound app are applied. copyState updates the bound
            // appInfo so the click handlers see the new state, while the buttons are drawn from
            // info itself.
            if (info.id.equals(appInfo.id)) {
                appInfo.copyState(info);
                updateButtons(info);
                // After the redraw, state 0 is reported to the reset listener and state 7 to the
                // open listener; state 5 and any other state only redraw. getAdapterPosition
                // returns RecyclerView.NO_POSITION while the holder has no current adapter
                // position.
                switch (info.state) {
                    case 5:
                        break;
                    case 0:
                        if (resetListener != null) {
                            resetListener.onReset(getAdapterPosition(), appInfo);
                        }
                        break;
                    case 7:
                        if (openListener != null) {
                            openListener.onOpen(getAdapterPosition(), appInfo);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Visitor used by getItemViewType; each method returns the layout resource id that serves as
     * the view type for its item kind.
     */
    private interface ItemTypeResolver {
        int layoutForApp(AppItem appItem);

        int layoutForHeader(HeaderItem headerItem);
    }

    private class DefaultItemTypeResolver implements ItemTypeResolver {
        @Override
        public int layoutForApp(AppItem appItem) {
            return R.layout.gamecenter__app_list_item;
        }

        @Override
        public int layoutForHeader(HeaderItem headerItem) {
            return R.layout.gamecenter__app_list_header;
        }
    }

    /**
     * Lets each ListItem choose the resolver method for its own kind without instanceof checks.
     */
    private interface Visitable {
        int accept(ItemTypeResolver typeGetter);
    }

    /**
     * Base of every row; each subclass implements accept so the adapter can derive its view type.
     */
    public static abstract class ListItem implements Visitable {
    }


    public static class HeaderItem extends ListItem {
        public String title;

        public HeaderItem(String title) {
            this.title = title;
        }

        @Override
        public int accept(ItemTypeResolver typeGetter) {
            return typeGetter.layoutForHeader(this);
        }
    }

    public static class AppItem extends ListItem {
        public DataStructure.AppInfo appInfo;

        public AppItem(DataStructure.AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        public int accept(ItemTypeResolver typeGetter) {
            return typeGetter.layoutForApp(this);
        }
    }
}
