/*
 * Keeps a list of InputItems and, on inflate, a parallel list of rows built from them, each row a
 * vertical child. Lookups by item type go through the rows, so items added after inflate have no
 * row until inflate runs again.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.epay.sdk.base.util.EditBindButtonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A card form made of InputItems: items are added, then inflate() makes a row for each.
 */
public class InputLayout extends LinearLayout {
    private final List<InputItem> items = new ArrayList<>();
    private final List<InputItemLayout> rows = new ArrayList<>();

    public InputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public InputItem createItem(int itemType) {
        return new InputItem(itemType, getContext());
    }

    public void add(InputItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void add(int itemType) {
        add(createItem(itemType));
    }

    public void clear() {
        items.clear();
        rows.clear();
        removeAllViews();
    }

    public void inflate() {
        // Old views and rows are removed first, so calling inflate again rebuilds the form rather
        // than doubling it. Rows follow the order of items, which keeps index i of both lists on
        // the same item.
        removeAllViews();
        rows.clear();
        for (InputItem item : items) {
            InputItemLayout row = new InputItemLayout(getContext());
            row.init(item);
            rows.add(row);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The row of an item type, or null when the form has none.
     */
    public InputItemLayout getItem(int itemType) {
        // Bounded by rows, not items, so items added since the last inflate are skipped. When two
        // rows share a type, the first wins.
        for (int i = 0; i < rows.size(); i++) {
            if (items.get(i).itemType == itemType) {
                return rows.get(i);
            }
        }
        return null;
    }

    /**
     * What was typed in an item type's row (spaces dropped), or null when the form has none.
     */
    public String getContent(int itemType) {
        InputItemLayout row = getItem(itemType);
        return row == null ? null : row.getContent();
    }

    public void bindButton(EditBindButtonUtil util) {
        // Only inflated rows are bound.
        for (InputItemLayout row : rows) {
            row.bindButton(util);
        }
    }
}
