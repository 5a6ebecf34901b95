/*
 * Lists who reacted to a chat with each emoji: a header row with the emoji and its count for this
 * chat, followed by a person row for each reacting user. Headers are added at once, while users
 * are fetched one by one through FirebaseApi and collected per emoji in groups. When every lookup
 * for an emoji has answered, the rows are rebuilt from all groups on the main thread and the list
 * is refreshed. The view type stored with each row picks the cell layout in onCreateViewHolder and
 * the binding in onBindViewHolder.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.ChatEmojiUser;
import co.pridalor.irl.models.realm.Emoji;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.network.FirebaseApi;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ViewHolders;

import io.realm.RealmList;

import java.util.ArrayList;

public class ViewEmojiReactionsAdapter extends BaseRecyclerViewAdapter {
    private Chat chat;

    private static int USER_OR_CONTACT_FLAG = 1;
    /**
     * This is never assigned, so it is 0, which keeps header rows apart from the user type 1.
     * onCreateViewHolder treats any type other than 1 as a header.
     */
    private static int HEADER_FLAG;

    public ViewEmojiReactionsAdapter(BaseActivity activity, final Chat chat) {
        this.activity = activity;
        this.chat = chat;

        RealmList<Emoji> chatEmojis = chat.realmGet$emojis();
        // Each emoji's header followed by its users loaded so far, in the order of the emojis.
        final ArrayList<ArrayList<Object>> groups = new ArrayList<>();
        for (final Emoji emoji : chatEmojis) {
            // A one-element array, so the anonymous callbacks below can increment the number of
            // finished lookups for this emoji.
            final int[] count = {0};

            // The number of this chat's reactions with this emoji; it is shown in the header and
            // is the number of lookups to wait for.
            final long emojiCount = emoji.realmGet$chatEmojiUsers().where()
                    .equalTo("chatPrimaryKey", chat.realmGet$primaryKey()).count();

            final ArrayList<Object> group = new ArrayList<>();
            // The header text is the emoji, a space and the count, for example the emoji followed
            // by " 3" for three reactions. An emoji with no reaction in this chat starts no
            // lookup, so its header shows 0 and has no users under it.
            group.add(emoji.realmGet$emoji() + " " + Long.toString(emojiCount));
            groups.add(group);
            addItemAndViewType(group.get(0), HEADER_FLAG);
            // The emoji also holds the reactions of other chats; only this chat's are listed.
            for (ChatEmojiUser chatEmojiUser : emoji.realmGet$chatEmojiUsers().where()
                    .equalTo("chatPrimaryKey", chat.realmGet$primaryKey()).findAll()) {
                // A new FirebaseApi is made for each reaction, and each lookup answers on its own.
                FirebaseApi firebaseApi = new FirebaseApi(activity);
                final int userId = chatEmojiUser.realmGet$userId();
                firebaseApi.getUserOrContact(userId, new CodeBlock() {
                    @Override
                    public void run(final Object object) {
                        // A user fetched from Firebase arrives on a background thread, and the list
                        // may only change on the main thread.
                        Helper.mainThread(new CodeBlock() {
                            @Override
                            public void run(Object data) {
                                // A null result or a Contact adds no row but is still counted
                                // below, so the refresh still fires.
                                if(object instanceof User) {
                                    group.add(object);
                                }

                                count[0]++;

                                // Refresh once every user of this emoji has been loaded. The
                                // rows are rebuilt so that each user sits under its own emoji's
                                // header, whichever lookup returns first.
                                if(count[0] == emojiCount) {
                                    clearData();
                                    for (ArrayList<Object> shown : groups) {
                                        for (Object item : shown) {
                                            // Groups only ever hold header strings and User
                                            // objects, so anything that is not a User is a header.
                                            // Groups of other emojis are included with whatever
                                            // users they have loaded so far.
                                            addItemAndViewType(item, item instanceof User ? USER_OR_CONTACT_FLAG : HEADER_FLAG);
                                        }
                                    }
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == USER_OR_CONTACT_FLAG) {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_person, parent, false);
            return new ViewHolders.Person(v);
        }
        else {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_view_emoji_reaction_header, parent, false);
            return new ViewEmojiReactionsHeaderViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object cellObject = getItem(position);

        // The stored view type decides the branch. User rows always hold User objects, because
        // only those are added with the user type.
        if(getItemViewType(position) == USER_OR_CONTACT_FLAG) {
            ViewHolders.Person vh = (ViewHolders.Person) holder;
            User user = (User) cellObject;

            vh.setUser(activity, user);
            vh.buttonPersonAction.setVisibility(View.GONE);
        }
        else {
            ViewEmojiReactionsHeaderViewHolder vh = (ViewEmojiReactionsHeaderViewHolder) holder;

            // Header rows hold the text built in the constructor.
            String headerText = (String) getItem(position);
            vh.textView.setText(headerText);
        }
    }

    @Override
    public void closePressed() {

    }

    /**
     * Holds the single text view of a header row, looked up by the id textView.
     */
    private class ViewEmojiReactionsHeaderViewHolder extends RecyclerView.ViewHolder {
        BaseTextView textView;

        private ViewEmojiReactionsHeaderViewHolder(View v) {
            super(v);

            textView = (BaseTextView) v.findViewById(R.id.textView);
        }
    }
}
