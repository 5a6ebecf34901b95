/*
 * Displays a searchable list of Emoji, one text cell each, and reports a tapped Emoji through
 * tappedEmojiCodeBlock. setData stores every emoji in both the shown and the original lists of the
 * base adapter. Each non-blank query rebuilds the shown list from the originals through filter,
 * and each bind attaches a tap listener for the emoji at that position.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Emoji;

import java.util.ArrayList;

public class EmojiAdapter extends BaseRecyclerViewAdapter {

    /**
     * The only view type. onCreateViewHolder ignores the type and always inflates cell_emoji.
     */
    private static final int EMOJI_FLAG = 0;

    public CodeBlock tappedEmojiCodeBlock;

    public EmojiAdapter(BaseActivity activity, SearchView searchView, CodeBlock tappedEmojiCodeBlock) {
        super();
        this.activity = activity;
        setSearchView(searchView);
        // Text that is non-blank after trimming is filtered, and blank text goes to closePressed.
        // Returning false lets the SearchView keep its default handling.
        getSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.trim().length() > 0) {
                    filter(query);
                } else {
                    closePressed();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.trim().length() > 0) {
                    filter(newText);
                } else {
                    closePressed();
                }
                return false;
            }
        });
        this.tappedEmojiCodeBlock = tappedEmojiCodeBlock;
    }

    public void setData(ArrayList<Emoji> emojis) {
        clearData();
        for (Emoji emoji : emojis) {
            addItemAndViewType(emoji, EMOJI_FLAG);
        }
        notifyDataSetChanged();
    }

    @Override
    public void closePressed() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves every position, so no switch on viewType is needed.
        View emojiView = activity.getLayoutInflater().inflate(R.layout.cell_emoji, parent, false);
        return new EmojiViewHolder(emojiView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmojiViewHolder emojiViewHolder = (EmojiViewHolder)holder;
        final Emoji emoji = (Emoji)getItem(position);
        emojiViewHolder.textViewEmoji.setText(emoji.realmGet$emoji());
        // Set on every bind, so a recycled cell reports the Emoji now at its position.
        emojiViewHolder.textViewEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tappedEmojiCodeBlock.run(emoji);
            }
        });
    }

    /**
     * Keeps an emoji when the query equals its emoji text exactly, or when the contains check on
     * its description or its tags accepts the query. The query is used as typed, neither trimmed
     * nor lower-cased. Original order is preserved.
     */
    private void filter(String text) {
        clearSearchData();
        for (int i = 0; i < getItemsOriginal().size();i++) {
            Emoji emoji = (Emoji)getItemsOriginal().get(i);
            if (emoji.realmGet$emoji().equals(text) || emoji.realmGet$emojiDescription().contains(text) || emoji.realmGet$tags().contains(text)) {
                addItemAndViewTypeForSearch(emoji, EMOJI_FLAG);
            }
        }
        notifyDataSetChanged();
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {
        TextView textViewEmoji;

        private EmojiViewHolder(View itemView) {
            super(itemView);
            this.textViewEmoji = itemView.findViewById(R.id.textViewEmoji);
        }

        public void setSelected(boolean selected) {
        }
    }
}
