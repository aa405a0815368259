/*
 * Shows the locally available skins in a grid, marks the one in use, and lets the user pick or
 * remove a skin from a popup menu. The list comes from SkinManager, and SkinAdapter reads the
 * fragment's skinList and currentSkinId directly, so both must be updated before the adapter is
 * notified. Choosing or removing a skin posts SkinChangeEvent or SkinRemovedEvent on the default
 * EventBus. A SkinDownloadedEvent only sets needsRefresh, and the grid reloads the next time
 * setActive reports the page as active.
 */
package com.netease.mkey.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.SkinChangeEvent;
import com.netease.mkey.core.SkinDownloadedEvent;
import com.netease.mkey.core.SkinRemovedEvent;
import com.netease.mkey.util.DensityUtil;
import com.netease.mkey.util.SkinManager;
import com.netease.mkey.widget.PopupMenuDialog;
import com.netease.mkey.widget.TabPagerAdapter;

import app.image2.ViewUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class SkinDownloadedFragment extends  BaseProgressFragment implements TabPagerAdapter.PageActiveListener {
    private GridLayoutManager layoutManager;
    private SkinAdapter adapter;
    private ArrayList<DataStructure.SkinTheme> skinList;
    @BindView(R.id.skins)
    protected RecyclerView mSkinGrid;

    private SkinManager skinManager;
    /**
     * Id of the skin drawn with the check mark; it is kept in step with SkinManager on choose, on
     * delete and on SkinChangeEvent.
     */
    private long currentSkinId;
    private Handler handler;
    /**
     * Set when another page reports a finished download; cleared by reloadSkins.
     */
    private boolean needsRefresh;

    // Column count from the screen width in inches
    private int getSpanCount() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width in pixels over dots per inch gives the width in inches; for example 1080 px at 480
        // dpi is 2.25 inches, which falls in the second band and gives 3 columns.
        double ratio = (double) metrics.widthPixels/metrics.densityDpi;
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

    /**
     * The list is replaced wholesale, so a full notifyDataSetChanged is used rather than
     * item-level notifications.
     */
    private void reloadSkins() {
        skinList = skinManager.getSkinList();
        adapter.notifyDataSetChanged();
        needsRefresh = false;
    }

    private void showSkinMenu(final DataStructure.SkinTheme skin) {
        PopupMenuDialog.Builder builder = new PopupMenuDialog.Builder(getActivity());
        builder.inflateMenu(R.menu.skin_operation);
        builder.setOnMenuItemSelectedListener(new PopupMenuDialog.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.choose:
                        // The local id is set before notifying, so onBindViewHolder moves the
                        // check mark to the chosen skin.
                        currentSkinId = skin.skinId;
                        SkinManager.getInstance(getActivity()).setCurrentSkinId(skin.skinId);
                        adapter.notifyDataSetChanged();
                        SkinChangeEvent skinChangeEvent = new SkinChangeEvent(skin);
                        org.greenrobot.eventbus.EventBus.getDefault().post(skinChangeEvent);
                        break;
                    case R.id.delete:
                        // Id 0 is the fallback used when the current skin is removed, so deleting
                        // it is refused here and only a message is shown.
                        if (skin.skinId == 0) {
                            updateProgressMessage("默认主题不能删除");
                        } else {
                            confirmRemoveSkin(skin);
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    private void confirmRemoveSkin(final DataStructure.SkinTheme skin) {
        loadingDialog.showMessageWithButtons("移除主题后，再次使用该主题需重新下载。是否确定移除？", "确定", new ViewUtils.DebouncedDialogListener() {
            @Override
            protected void onDebouncedClick(DialogInterface dialog, int which) {
                skinManager.deleteSkin(skin.skinId);
                // Removing the skin in use falls back to id 0 and DataStructure.SkinTheme.DEFAULT,
                // so the check mark and other subscribers move off the deleted skin.
                if (skin.skinId == currentSkinId) {
                    currentSkinId = 0;
                    SkinManager.getInstance(getActivity()).setCurrentSkinId(0L);
                    SkinChangeEvent skinChangeEvent = new SkinChangeEvent(DataStructure.SkinTheme.DEFAULT);
                    org.greenrobot.eventbus.EventBus.getDefault().post(skinChangeEvent);
                    adapter.notifyDataSetChanged();
                }
                // The skin leaves the list after the current-skin check, and SkinRemovedEvent then
                // lets the not-downloaded page set its refresh flag.
                adapter.removeSkin(skin);
                SkinRemovedEvent event = new SkinRemovedEvent(skin.skinId);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }, "取消", null, true);
    }

    @Override
    public void setActive(boolean active) {
        // The reload happens only when the page becomes visible and a change is pending; it runs
        // 200 ms later on the Handler created in onCreate, on that thread.
        if (active && needsRefresh) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadSkins();
                }
            }, 200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        skinManager = SkinManager.getInstance(getActivity());
        currentSkinId = SkinManager.getInstance(getActivity()).getCurrentSkinId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_downloaded, container, false);
        ButterKnife.bind(this, view);
        skinList = skinManager.getSkinList();
        mSkinGrid.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), getSpanCount());
        mSkinGrid.setLayoutManager(layoutManager);
        adapter = new SkinAdapter();
        mSkinGrid.setAdapter(adapter);
        return view;
    }

    @Override
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        // Events arrive on the main thread because of ThreadMode.MAIN, so the adapter can be
        // touched directly here.
        super.onEvent(event);
        if (event instanceof SkinDownloadedEvent) {
            // The grid is not reloaded here; setActive picks up the flag when the page is shown.
            needsRefresh = true;
        } else if (event instanceof SkinChangeEvent) {
            SkinChangeEvent changeEvent = (SkinChangeEvent)event;
            currentSkinId = changeEvent.skin.skinId;
            adapter.notifyDataSetChanged();
            // The confirmation message is delayed 200 ms behind the redraw.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgressMessage("设置主题成功");
                }
            }, 200);
        }
    }

    /**
     * Holds the row views; checkedIcon marks the skin in use.
     */
    public static class SkinViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView previewView;
        public View root;

        public View checkedIcon;

        public SkinViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            previewView = (ImageView) itemView.findViewById(R.id.preview);
            checkedIcon = itemView.findViewById(R.id.icon_checked);
        }
    }

    public class SkinAdapter extends RecyclerView.Adapter<SkinViewHolder> {
        @Override
        public int getItemCount() {
            return skinList.size();
        }

        @Override
        public void onBindViewHolder(SkinViewHolder holder, int position) {
            // The click listener captures the item object, not the position, so a later menu
            // action acts on this skin even if rows shift.
            final DataStructure.SkinTheme skinTheme = skinList.get(position);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSkinMenu(skinTheme);
                }
            });
            DensityUtil.adjustViewSize(holder.root);
            if (skinTheme.skinId == currentSkinId) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }

            holder.titleView.setText(skinList.get(position).name);
            String previewUrl = skinList.get(position).previewUrl;
            // The preview reloads only when the tag differs from this row's URL, so rebinding a
            // holder to the same skin, as after notifyDataSetChanged, keeps its image without
            // another load. A null URL is stored as a null tag and reloads every time.
            if (holder.previewView.getTag() == null || !holder.previewView.getTag().equals(previewUrl)) {
                holder.previewView.setTag(previewUrl);
                skinManager.loadImage(holder.previewView, skinList.get(position));
            }
        }

        @Override
        public SkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.skin_downloaded_item, parent, false);
            return new SkinViewHolder(view);
        }

        /**
         * Finds the first entry with the same skinId; a skin that is not in the list is ignored.
         */
        public void removeSkin(DataStructure.SkinTheme skinTheme) {
            int index = -1;
            for (int i = 0; i < skinList.size(); i++) {
                if (skinList.get(i).skinId == skinTheme.skinId) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return;
            }
            skinList.remove(index);
            // After the removal, the rows from index onward are rebound because their positions
            // moved up by one; for example, removing index 1 of 4 shifts the former rows 2 and 3
            // to 1 and 2.
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, skinList.size());
        }
    }
}
