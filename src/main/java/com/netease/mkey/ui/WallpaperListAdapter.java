/*
 * A RecyclerView adapter over the activity's current wallpaper group. Each row shows a wallpaper's
 * name and asks the activity to load its thumbnail. A tap opens the wallpaper screen with the
 * whole group as JSON plus the tapped position, so the viewer pages through the same list starting
 * there. The adapter reads activity.config on every call rather than holding its own copy.
 */
package com.netease.mkey.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.widget.CommonUtils;

/**
 * Written from its callers (no copy stands in the tree): the list's thumbnails; a tap opens the set
 * in the wallpaper screen at that wallpaper.
 */
class WallpaperListAdapter extends RecyclerView.Adapter<WallpaperListAdapter.Holder> {
    private final WallpaperListActivity activity;

    WallpaperListAdapter(WallpaperListActivity activity) {
        this.activity = activity;
    }

    /**
     * Holds the two child views so that binding a row needs no view lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // activity.config must be set while the adapter is attached, because both this line and
        // getItemCount read it; the adapter position indexes its wallpapers list directly.
        DataStructure.WallpaperCatalog.Wallpaper wallpaper = activity.config.wallpapers.get(position);
        holder.title.setText(wallpaper.name);
        activity.loadImage(holder.thumbnail, wallpaper.thumbUrl);
        // A new listener on each bind replaces the one left from the holder's previous row, so a
        // tap always opens the row currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WallpaperActivity.class);
                // The group goes as a JSON string, so the viewer rebuilds its own copy rather than
                // sharing this object.
                intent.putExtra("config", CommonUtils.toJsonString(activity.config));
                intent.putExtra("current_index", position);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activity.config.wallpapers.size();
    }
}
