/*
 * A GridLayoutManager that always lays its grid out right to left, whatever layout direction the
 * RecyclerView or device uses; the constructors only pass their arguments through.
 */
package co.pridalor.irl.view_objects.adapters.layout_managers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true reverses the horizontal order of items, so the first item of a row sits at
     * the right edge.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
