/*
 * Shows a list of animated GIF cells and lets the user pick one of them. setData replaces the
 * items. onBindViewHolder loads each GIF with Glide and highlights the cell whose item equals the
 * current selection. A tap stores the picked item, reveals the send button and rebinds every cell.
 * Callers read the choice back through getSelectedGiphy.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.models.Giphy;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GiphyAdapter extends BaseRecyclerViewAdapter {
  /**
   * Every item is added with this one view type, so onCreateViewHolder never looks at viewType.
   */
  private static final int GIPHY_FLAG = 0;
  private Button mButtonSend;
  private Giphy mSelectedGiphy;

  public GiphyAdapter(BaseActivity activity, Button mButtonSend) {
    this.activity = activity;
    this.mButtonSend = mButtonSend;

    // The button stays hidden until a tap in the listener set in onBindViewHolder makes it
    // visible.
    this.mButtonSend.setVisibility(View.INVISIBLE);
  }

  public Giphy getSelectedGiphy() {
    return mSelectedGiphy;
  }

  public void setData(ArrayList<Giphy> giphies) {
    // Old items are cleared first, so each call replaces the data rather than appending to it; an
    // empty list leaves the adapter empty.
    clearData();

    for (Giphy giphy: giphies) {
      addItemAndViewType(giphy, GIPHY_FLAG);
    }

    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = activity.getLayoutInflater().inflate(R.layout.cell_giphy, parent, false);

    return new GiphyViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    final GiphyViewHolder giphyViewHolder = (GiphyViewHolder) holder;
    final Giphy giphy = (Giphy) getItem(position);

    // Load animation
    Glide.with(activity)
        .asGif()
        .load(giphy.url)
        .into(giphyViewHolder.imageView);

    // callback when user selects a card
    giphyViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mButtonSend.setVisibility(View.VISIBLE);
        mSelectedGiphy = giphy;
        giphyViewHolder.setSelected(giphy.equals(mSelectedGiphy));
        // Only the tapped holder was updated directly, so a full rebind is what removes the
        // highlight from the previously selected cell.
        notifyDataSetChanged();
      }
    });

    // set selected or not
    giphyViewHolder.setSelected(giphy.equals(mSelectedGiphy));
  }

  @Override
  public void closePressed() {
    // no op
  }

  public class GiphyViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout relativeLayoutContainer;
    ImageView imageView;

    private GiphyViewHolder(View view) {
      super(view);

      relativeLayoutContainer = (RelativeLayout) view.findViewById(R.id.relativeLayoutContainer);
      imageView = (ImageView) view.findViewById(R.id.imageView);
    }

    public void setSelected(boolean value) {
      if (value) {
        relativeLayoutContainer.setBackground(activity.getResources().getDrawable(R.drawable.selected_giphy));
      } else {
        relativeLayoutContainer.setBackground(null);
      }
    }
  }
}
