/*
 * Adds a fixed gap below every list row except the last by setting the bottom offset in
 * getItemOffsets, using the linear layout manager's item count to find the last row, and adds
 * nothing while no layout manager is attached.
 */
package com.welvelix.license.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class BottomSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public BottomSpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        // A view being removed can report NO_POSITION (-1), which never equals the last index, so
        // it still gets the gap.
        if (position != layoutManager.getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
