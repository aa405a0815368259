/*
 * Lists skins offered remotely but not yet installed, and downloads one when its button is tapped,
 * showing progress in the row. The grid first shows SkinManager's current list, then LoadSkinsTask
 * fetches the remote config off the main thread and reloads it. Download callbacks may arrive
 * after the row's holder has been recycled for another skin, so each one checks isBoundTo before
 * changing views. A finished download posts SkinDownloadedEvent and drops the skin from this list;
 * a SkinRemovedEvent from elsewhere sets needsRefresh, so the list is rebuilt when the page is
 * next made active.
 */
package com.netease.mkey.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.SkinDownloadedEvent;
import com.netease.mkey.core.SkinRemovedEvent;
import com.netease.mkey.util.ImageUtils;
import com.netease.mkey.util.SkinManager;
import com.netease.mkey.widget.TabPagerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class SkinUnDownloadedFragment extends BaseProgressFragment implements TabPagerAdapter.PageActiveListener {
    private GridLayoutManager layoutManager;
    /**
     * Declared with the base adapter type, so only RecyclerView.Adapter methods are called on it
     * here.
     */
    private RecyclerView.Adapter adapter;
    private ArrayList<DataStructure.SkinTheme> skinList;
    @BindView(R.id.skins)
    protected RecyclerView mSkinGrid;

    SkinManager skinManager;
    Handler handler;

    private boolean needsRefresh;

    /**
     * Holds the row views; progressContainer is hidden on bind and shown when a download starts.
     */
    public static class UnDownloadedSkinViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView previewView;
        public TextView downloadButton;
        public View progressContainer;
        public ProgressBar progressBar;

        public UnDownloadedSkinViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            previewView = (ImageView) itemView.findViewById(R.id.preview);
            downloadButton = (TextView) itemView.findViewById(R.id.download);
            progressContainer = itemView.findViewById(R.id.progress_container);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }

    public class UnDownloadedSkinAdapter extends RecyclerView.Adapter<UnDownloadedSkinViewHolder> {
        @Override
        public int getItemCount() {
            return skinList.size();
        }

        /**
         * The row tag is set to the bound skin in onBindViewHolder, so a matching skinId means the
         * holder still shows the skin a callback belongs to; a missing or foreign tag returns
         * false.
         */
        private boolean isBoundTo(UnDownloadedSkinViewHolder holder, DataStructure.SkinTheme skinTheme) {
            Object tag = holder.itemView.getTag();
            return tag instanceof DataStructure.SkinTheme
                    && skinTheme.skinId.equals(((DataStructure.SkinTheme) tag).skinId);
        }

        @Override
        public void onBindViewHolder(final UnDownloadedSkinViewHolder holder, int position) {
            final DataStructure.SkinTheme skinTheme = skinList.get(position);
            skinManager.loadImage(holder.previewView, skinTheme);
            holder.titleView.setText(skinTheme.name);
            // The tag must be set on every bind, since isBoundTo relies on it to reject stale
            // callbacks after recycling.
            holder.itemView.setTag(skinTheme);
            // Recycled holders may carry an earlier row's download state, so the progress area,
            // the button state and the label are reset on each bind.
            holder.progressContainer.setVisibility(View.GONE);
            holder.downloadButton.setEnabled(true);
            holder.downloadButton.setText(Html.fromHtml(String.format("<font color=\"#0080ff\">下载</font><font color=\"#777777\">(%s)</font>", skinTheme.sizeText)));
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the download runs, the preview is replaced with the bitmap returned by
                    // ImageUtils.getBitmap, and the button is disabled to block a second start.
                    Bitmap bitmap = ImageUtils.getBitmap(holder.previewView, 5);
                    holder.previewView.setImageBitmap(bitmap);
                    holder.downloadButton.setEnabled(false);

                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(0);
                    holder.progressContainer.setVisibility(View.VISIBLE);
                    skinManager.downloadSkin(skinTheme.skinId, new SkinManager.SkinCallback() {
                        @Override
                        public void onProgress(float percent) {
                            if (!isBoundTo(holder, skinTheme)) {
                                return;
                            }
                            // Percent is scaled to the bar's 0 to 100 range and truncated; for
                            // example 0.426 shows 42%.
                            holder.downloadButton.setText(((int) (100 * percent)) + "%");
                            holder.progressBar.setProgress((int) (100 * percent));
                        }

                        @Override
                        public void onFail() {
                            // The failure message is shown even when the row has moved on to
                            // another skin; only the row restore is skipped.
                            updateProgressMessage("下载失败，请检查网络设置！");
                            if (!isBoundTo(holder, skinTheme)) {
                                return;
                            }
                            holder.progressContainer.setVisibility(View.GONE);
                            holder.downloadButton.setEnabled(true);
                            holder.downloadButton.setText(Html.fromHtml(String.format("<font color=\"#0080ff\">下载</font><font color=\"#777777\">(%s)</font>", skinTheme.sizeText)));
                            // The preview is loaded again to replace the bitmap that was set when
                            // the download started.
                            skinManager.loadImage(holder.previewView, skinTheme);
                        }

                        @Override
                        public void onSuccess() {
                            // The event is posted at once so the downloaded page can set its
                            // refresh flag.
                            SkinDownloadedEvent event = new SkinDownloadedEvent(skinTheme.skinId);
                            EventBus.getDefault().post(event);
                            // After 500 ms the row shows the done label if it still belongs to
                            // this skin, and the skin is removed from the list either way.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isBoundTo(holder, skinTheme)) {
                                        holder.downloadButton.setText("完成");
                                        holder.progressContainer.setVisibility(View.GONE);
                                    }
                                    removeSkin(skinTheme);
                                }
                            }, 500);

                        }
                    });
                }
            });
        }

        @Override
        public UnDownloadedSkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.skin_un_downloaded_item, parent, false);
            return new UnDownloadedSkinViewHolder(view);
        }
    }

    /**
     * Swaps in a fresh list from SkinManager and clears the pending-refresh flag.
     */
    private void reloadSkins() {
        skinList = skinManager.getVisibleRemoteSkins();
        adapter.notifyDataSetChanged();
        needsRefresh = false;
    }

    /**
     * Matches by skinId with equals, and if no entry matches, nothing changes. A removal notifies
     * the removed slot and asks the following rows to rebind, since their positions moved up.
     */
    final void removeSkin(DataStructure.SkinTheme skinTheme) {
        int index = -1;
        for (int i = 0; i < skinList.size(); i++) {
            if (skinList.get(i).skinId.equals(skinTheme.skinId)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        skinList.remove(index);
        adapter.notifyItemRemoved(index);
        adapter.notifyItemRangeChanged(index, skinList.size());
    }

    // Column count from the screen width in inches
    private int getSpanCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width in inches picks the column count: under 2.2 gives 2, under 3.0 gives 3, under 5.0
        // gives 4, otherwise 5. For example, 1440 px at 320 dpi is 4.5 inches and gives 4 columns.
        double ratio = (double) metrics.widthPixels / metrics.densityDpi;
        if (ratio < 2.2) {
            return 2;
        } else if (ratio < 3.0) {
            return 3;
        } else if (ratio < 5.0) {
            return 4;
        } else {
            return 5;
        }
    }

    @Override
    public void setActive(boolean active) {
        // The reload happens only when the page becomes active with a pending SkinRemovedEvent; it
        // runs 200 ms later through handler.
        if (active && needsRefresh) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadSkins();
                }
            }, 200);
        }
    }

    /**
     * Runs fetchRemoteConfig on a background thread and reloads the list in onPostExecute on the
     * main thread, so the adapter is only touched from the main thread.
     */
    private class LoadSkinsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            skinManager.fetchRemoteConfig();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            reloadSkins();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler and SkinManager are set here, before onCreateView and any callback that uses
        // them.
        handler = new Handler();
        skinManager = SkinManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_undownloaded, container, false);
        ButterKnife.bind(this, view);
        skinList = skinManager.getVisibleRemoteSkins();
        mSkinGrid.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), getSpanCount());
        mSkinGrid.setLayoutManager(layoutManager);
        adapter = new UnDownloadedSkinAdapter();
        mSkinGrid.setAdapter(adapter);
        // The grid shows the locally known list right away and is refreshed once the remote fetch
        // finishes.
        new LoadSkinsTask().execute();
        return view;
    }

    @Override
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        super.onEvent(event);
        // Only removal events matter here; the list is not rebuilt until setActive sees the flag.
        if (event instanceof SkinRemovedEvent) {
            needsRefresh = true;
        }
    }
}
