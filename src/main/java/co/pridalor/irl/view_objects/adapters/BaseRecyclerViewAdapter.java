/*
 * Holds two pairs of index-aligned lists: the rows currently shown with their view types, and an
 * original copy that survives searches. Subclasses fill both pairs through addItemAndViewType.
 * While filtering they replace only the shown pair through clearSearchData and
 * addItemAndViewTypeForSearch, and resetToOriginalData restores the shown pair from the originals.
 * The RecyclerView reads the count, items and view types from the shown pair only.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.interfaces.SearchViewInterface;

import java.util.ArrayList;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchViewInterface {

    protected BaseActivity activity;
    // The items to display in your RecyclerView
    private ArrayList<Object> mItems = new ArrayList<>();
    /**
     * Index i of mItemsOriginal pairs with index i of mOriginalViewTypes, just as mItems pairs
     * with mViewTypes. Every add, clear and reset touches both lists of a pair so that the pairs
     * stay aligned.
     */
    private ArrayList<Object> mItemsOriginal = new ArrayList<>();
    private ArrayList<Integer> mViewTypes = new ArrayList<>();
    private ArrayList<Integer> mOriginalViewTypes = new ArrayList<>();
    private SearchView mSearchView;

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected void setSearchView(SearchView searchView) {
        this.mSearchView = searchView;
        // Tapping the collapsed SearchView expands it for typing, and closing it hands control to
        // the subclass's closePressed.
        this.mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);
            }
        });
        this.mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                closePressed();
                return false;
            }
        });
    }

    protected void addItemAndViewType(Object object, int viewType) {
        mItems.add(object);
        mItemsOriginal.add(object);
        mViewTypes.add(viewType);
        mOriginalViewTypes.add(viewType);
    }

    protected void addItemAndViewTypeForSearch(Object object, int viewType) {
        mItems.add(object);
        mViewTypes.add(viewType);
    }

    protected void clearData() {
        mItems.clear();
        mItemsOriginal.clear();
        mViewTypes.clear();
        mOriginalViewTypes.clear();
    }

    protected void clearSearchData() {
        mItems.clear();
        mViewTypes.clear();
    }

    protected void resetToOriginalData() {
        // New copies are made so that a later clearSearchData empties the copies and not the
        // originals. Sharing the original lists here would let the next search wipe the stored
        // data.
        mItems = new ArrayList<>(mItemsOriginal);
        mViewTypes = new ArrayList<>(mOriginalViewTypes);
    }

    protected Object getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        return mViewTypes.get(position);
    }

    /**
     * Returns the live original list, which the subclass filters iterate over. Adding to it
     * directly would leave it out of step with mOriginalViewTypes.
     */
    public ArrayList<Object> getItemsOriginal() {
        return mItemsOriginal;
    }

    public ArrayList<Object> getItems() {
        return mItems;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }
}
