package com.netease.mkey.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Written from its callers: a menu resource shown as a list dialog; the picked item goes to the
 * listener.
 */
public class PopupMenuDialog {

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(MenuItem item);
    }

    public static class Builder {
        private final Context context;
        private final Menu menu;
        private boolean showIcon = true;
        private OnMenuItemSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
            menu = new PopupMenu(context, new View(context)).getMenu();
        }

        public Builder inflateMenu(int menuRes) {
            new android.view.MenuInflater(context).inflate(menuRes, menu);
            return this;
        }

        public Builder setShowIcon(boolean show) {
            showIcon = show;
            return this;
        }

        public Builder setOnMenuItemSelectedListener(OnMenuItemSelectedListener l) {
            listener = l;
            return this;
        }

        public AlertDialog show() {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setCompoundDrawablesWithIntrinsicBounds(showIcon ? menu.getItem(position).getIcon() : null, null, null, null);
                    return view;
                }
            };
            for (int i = 0; i < menu.size(); i++) {
                adapter.add(menu.getItem(i).getTitle());
            }
            return new AlertDialog.Builder(context).setAdapter(adapter, (dialog, which) -> {
                if (listener != null) {
                    listener.onMenuItemSelected(menu.getItem(which));
                }
            }).show();
        }
    }
}
