/*
 * Adds the same spacing to the right, bottom and top of each item in a RecyclerView, plus a left
 * spacing that is doubled for the item at adapter position 0.
 */
package co.pridalor.irl.view_objects.adapters.decorations;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerSpacer extends RecyclerView.ItemDecoration {
    private int left, right, bottom, top;

    /**
     * The arguments come in the order left, right, bottom, top, in pixels, as written into the
     * offsets rect. With left 8, the first item gets 16 on its left.
     */
    public RecyclerSpacer(int left, int right, int bottom, int top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        outRect.right = right;
        outRect.bottom = bottom;
        outRect.top = top;

        // The first item gets double the left spacing
        if (recyclerView.getChildAdapterPosition(view) == 0) {
            outRect.left = left * 2;
        } else {
            outRect.left = left;
        }
    }
}
