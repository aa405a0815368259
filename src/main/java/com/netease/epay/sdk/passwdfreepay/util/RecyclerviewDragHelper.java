/*
 * Adds drag-to-reorder to a RecyclerView through an ItemTouchHelper. Rows move only vertically and
 * cannot be swiped. Each move goes to the adapter's move when the adapter implements DragAdapter,
 * and onDragDone fires when the dragged row is released. While dragging, the row gets a solid
 * background and is raised, and clearView restores its saved elevation and translationZ.
 */
package com.netease.epay.sdk.passwdfreepay.util;

import android.graphics.drawable.ColorDrawable;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.passwdfreepay.R;

public class RecyclerviewDragHelper {

    /**
     * Optional contract for the adapter: move is called for each step of a drag with adapter
     * positions, and onDragDone once the released row is cleared.
     */
    public interface DragAdapter {
        void move(int fromPos, int toPos);

        void onDragDone();
    }


    public static void attachNewHelper(RecyclerView recyclerView) {
        // Turning off padding clipping lets a raised row and its shadow draw into the list's
        // padding while it is dragged.
        recyclerView.setClipToPadding(false);
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            // Saved when a drag starts so clearView can put the row back; this one callback holds
            // only the last dragged row's values.
            private float originalElevation = 0f;
            private float originTranslationZ = 0f;

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder rowView) {
                super.clearView(rv, rowView);
                ViewCompat.setElevation(rowView.itemView, originalElevation);
                ViewCompat.setTranslationZ(rowView.itemView, originTranslationZ);
                // The drag background is replaced with a fully transparent color.
                ViewCompat.setBackground(rowView.itemView, new ColorDrawable(0));
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter instanceof DragAdapter) {
                    ((DragAdapter) adapter).onDragDone();
                }
            }

            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder vh) {
                // Up and down drag only, with no swipe directions, so onSwiped has nothing to do.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter instanceof DragAdapter) {
                    ((DragAdapter) adapter).move(vh.getAdapterPosition(), target.getAdapterPosition());
                }
                // Returning true tells ItemTouchHelper the move was accepted, even when the
                // adapter is not a DragAdapter.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder vh, int i) {
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Only the drag state reads viewHolder; when the drag ends ItemTouchHelper calls
                // this with the idle state and a null holder.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                {
                    originalElevation =ViewCompat.getElevation(viewHolder.itemView);
                    originTranslationZ= ViewCompat.getTranslationZ(viewHolder.itemView);
                    ViewCompat.setBackground(viewHolder.itemView, new ColorDrawable(recyclerView.getContext().getResources().getColor(R.color.epaysdk_v2_cell_bg)));
                    // Elevation and translationZ are each raised 20 pixels over the saved values,
                    // so a row at 2 goes to 22 and returns to 2 in clearView.
                    ViewCompat.setElevation(viewHolder.itemView, originalElevation + 20);
                    ViewCompat.setTranslationZ(viewHolder.itemView, originTranslationZ + 20);
                }
            }
        });
        helper.attachToRecyclerView(recyclerView);
    }

}
