/*
 * Shows a chat's emoji reactions as one select-emoji cell followed by one cell per Emoji. Each
 * emoji cell shows the emoji and how many of its reaction users belong to this chat, and it
 * highlights the count when the current user reacted with that emoji. A tap passes the tapped
 * Emoji, or the "SELECT_EMOJI_FLAG" string for the first cell, to tappedEmojiCodeBlock. A long
 * press on any cell passes the Chat to longClickCodeBlock. The current user is read once, at
 * construction, and reused for every bind.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Emoji;
import co.pridalor.irl.models.realm.User;

import java.util.ArrayList;

public class ChatEmojiAdapter extends BaseRecyclerViewAdapter {

    private Chat chat;
    private User currentUserUser;
    private CodeBlock tappedEmojiCodeBlock;
    private CodeBlock longClickCodeBlock;

    /**
     * Any view type other than EMOJI_FLAG builds the select-emoji cell.
     */
    private static final int EMOJI_FLAG = 0;
    private static final int SELECT_EMOJI_FLAG = 1;

    public ChatEmojiAdapter(BaseActivity activity, Chat chat, CodeBlock tappedEmojiCodeBlock, CodeBlock longClickCodeBlock) {
        super();
        this.activity = activity;
        this.tappedEmojiCodeBlock = tappedEmojiCodeBlock;
        this.longClickCodeBlock = longClickCodeBlock;
        this.chat = chat;
        // Captured once, so the highlight in onBindViewHolder reflects the user who was current
        // when the adapter was built.
        this.currentUserUser = CurrentUser.get().getUser();
    }

    public void setData(ArrayList<Emoji> emojis) {
        clearData();
        // The select cell is always at position 0, so an empty emoji list still shows one cell.
        // Its item is only a marker string and is never cast to Emoji.
        addItemAndViewType("SELECT_EMOJI_FLAG", SELECT_EMOJI_FLAG);
        for (Emoji emoji : emojis) {
            addItemAndViewType(emoji, EMOJI_FLAG);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMOJI_FLAG) {
            View emojiView = activity.getLayoutInflater().inflate(R.layout.cell_emoji_reaction, parent, false);
            return new EmojiViewHolder(emojiView);
        } else {
            View selectEmojiView = activity.getLayoutInflater().inflate(R.layout.cell_select_emoji, parent, false);
            return new SelectEmojiViewHolder(selectEmojiView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (this.getItemViewType(position) == EMOJI_FLAG) {
            EmojiViewHolder emojiViewHolder = (EmojiViewHolder)holder;
            final Emoji emoji = (Emoji)getItem(position);
            emojiViewHolder.textViewEmoji.setText(emoji.realmGet$emoji());
            // Counts the emoji's reaction users whose chatPrimaryKey equals this chat's primary
            // key; three matching entries display "3". The query runs again on every bind.
            long count = emoji.realmGet$chatEmojiUsers().where().equalTo("chatPrimaryKey", chat.realmGet$primaryKey()).count();
            emojiViewHolder.textViewEmojiCount.setText(Long.toString(count));
            // Listeners are reattached on each bind, so a recycled holder calls back with the
            // Emoji now at this position and not the one it showed before.
            emojiViewHolder.linearLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tappedEmojiCodeBlock.run(emoji);
                }
            });
            emojiViewHolder.linearLayoutContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no ordinary click follows it.
                    longClickCodeBlock.run(chat);
                    return true;
                }
            });
            // Set on every bind because a recycled holder keeps the colour left from its previous
            // emoji.
            emojiViewHolder.setSelected(chat.didUserReactWithEmoji(currentUserUser, emoji));
        } else {
            SelectEmojiViewHolder selectEmojiViewHolder = (SelectEmojiViewHolder)holder;
            selectEmojiViewHolder.relativeLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Callers tell this tap apart from an emoji tap because they receive a String
                    // instead of an Emoji.
                    tappedEmojiCodeBlock.run("SELECT_EMOJI_FLAG");
                }
            });
            selectEmojiViewHolder.relativeLayoutContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClickCodeBlock.run(chat);
                    return true;
                }
            });
        }
    }

    /**
     * No SearchView is attached to this adapter, so the base class never calls this.
     */
    @Override
    public void closePressed() {
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {
        TextView textViewEmoji;
        TextView textViewEmojiCount;
        LinearLayout linearLayoutContainer;

        private EmojiViewHolder(View itemView) {
            super(itemView);
            this.textViewEmoji = itemView.findViewById(R.id.textViewEmoji);
            this.textViewEmojiCount = itemView.findViewById(R.id.textViewEmojiCount);
            this.linearLayoutContainer = itemView.findViewById(R.id.linearLayoutContainer);
        }

        /**
         * Red marks an emoji the current user reacted with; any other emoji shows its count in the
         * gs80 colour.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                textViewEmojiCount.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                textViewEmojiCount.setTextColor(activity.getResources().getColor(R.color.gs80));
            }
        }
    }

    public class SelectEmojiViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayoutContainer;
        ImageView imageView;

        private SelectEmojiViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            this.relativeLayoutContainer = itemView.findViewById(R.id.relativeLayoutContainer);
        }
    }
}
