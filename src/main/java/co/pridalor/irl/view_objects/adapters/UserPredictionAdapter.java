/*
 * Shows mention suggestions for a chat input as a list of person rows, and puts the chosen
 * username into the text. The constructor adds every passed mention as a row. afterChatTextChanged
 * is meant to run after each edit of the input; it re-adds the items from getItemsOriginal() whose
 * search matches the word typed after "@". When rows remain, this list is shown and the chat
 * fragment's own list is hidden, and the other way round when none match. Tapping a row rewrites
 * the input and moves the cursor past the inserted name.
 */
package co.pridalor.irl.view_objects.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.view_objects.BaseEditText;
import co.pridalor.irl.view_objects.ViewHolders;

import io.realm.RealmObject;

import java.util.ArrayList;

public class UserPredictionAdapter extends BaseRecyclerViewAdapter {
    private BaseEditText mEditTextChatInput;

    private ChatFragment mChatFragment;
    private RecyclerView mRecyclerViewUserPrediction;

    /**
     * Every row uses this one view type, whether it holds a User or a Contact.
     */
    private static int USER_OR_CONTACT_FLAG = 1;

    public UserPredictionAdapter(BaseActivity activity, RecyclerView recyclerView, ChatFragment chatFragment, BaseEditText editText,
                                 ArrayList<RealmObject> listMentions) {
        this.activity = activity;
        mChatFragment = chatFragment;
        mEditTextChatInput = editText;
        mRecyclerViewUserPrediction = recyclerView;

        for (RealmObject m : listMentions) {
            addItemAndViewType(m, USER_OR_CONTACT_FLAG);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows inflate the same person cell, and viewType is not consulted.
        View v = activity.getLayoutInflater().inflate(R.layout.cell_person, parent, false);
        return new ViewHolders.Person(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Object cellObject = getItem(position);

        ViewHolders.Person vh = (ViewHolders.Person) holder;

        final User user = (User) cellObject;
        vh.setUser(activity, user);

        vh.relativeLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap acts only when a word after "@" is being typed; otherwise it leaves the
                // input unchanged.
                String word = mEditTextChatInput.getLastWordTypedAfterDelimiter("@");
                if(word != null) {
                    int selectionEnd = mEditTextChatInput.getSelectionEnd();
                    String oldText = mEditTextChatInput.getText().toString();

                    // Replace the partially typed mention with the selected username
                    StringBuffer stringBuffer = new StringBuffer(oldText);
                    // The search for "@" starts where it should sit before the typed word. For "hi
                    // @jo" with the cursor at 6 and the word "jo", the search starts at 6 - 1 - 2
                    // = 3 and finds "@" there. Characters 3 to 6 are then replaced by the username
                    // and a space, and the cursor lands at 3 plus the replacement length, right
                    // after that space.
                    int start = oldText.indexOf("@", selectionEnd - 1 - word.length());
                    // When no "@" is found from that index, the replacement starts at the
                    // beginning of the text.
                    start = start < 0 ? 0 : start;
                    String replacement = user.getUsername() + " ";
                    String newText = stringBuffer.replace(start, selectionEnd, replacement).toString();
                    mEditTextChatInput.setText(newText);
                    mEditTextChatInput.setSelection(start + replacement.length());
                }
            }
        });

        // Suggestion rows have no action button; the whole row is the tap target.
        vh.buttonPersonAction.setVisibility(View.GONE);
    }

    @Override
    public void closePressed() {
    }

    public void afterChatTextChanged() {
        String text = mEditTextChatInput.getText().toString();
        ArrayList<String> mentions = Helper.getMentionsFromString(text, false);
        // charAtAsString holds the character just before the cursor. It stays empty when the text
        // is empty or the cursor is at position 0.
        char charAt = ' ';
        String charAtAsString = "";
        int selectionEnd = mEditTextChatInput.getSelectionEnd();
        if (text.length() > 0 && selectionEnd > 0) {
            charAt = text.charAt(selectionEnd - 1);
            charAtAsString = Character.toString(charAt);
        }

        clearSearchData();

        // Suggestions are looked up when the text already holds mentions or the character before
        // the cursor is "@". When that character is a space, no lookup is made, so typing a space
        // ends the suggestions for that word.
        if (mentions.size() > 0 || (charAtAsString.equals("@"))) {
            String currentName = mEditTextChatInput.getLastWordTypedAfterDelimiter("@");
            if (currentName != null && !charAtAsString.equals(" ")) {
                ArrayList<RealmObject> filteredMentions = mFilterMentions(currentName.toLowerCase());
                for (RealmObject rO : filteredMentions) {
                    addItemAndViewType(rO, USER_OR_CONTACT_FLAG);
                }
            }
        }

        // With no matches, the chat messages list takes the space back; with matches, the
        // suggestions replace it.
        if(getItemCount() == 0) {
            mRecyclerViewUserPrediction.setVisibility(View.GONE);
            mChatFragment.getRecyclerView().setVisibility(View.VISIBLE);

        }
        else {
            mRecyclerViewUserPrediction.setVisibility(View.VISIBLE);
            mChatFragment.getRecyclerView().setVisibility(View.GONE);
            notifyDataSetChanged();
        }
    }

    /**
     * Matches each item of getItemsOriginal() against the lowercased query, in the original order.
     * Any item that is not a User is treated as a Contact. The contains() check stops an item
     * equal to one already taken from being added twice.
     */
    private ArrayList<RealmObject> mFilterMentions(String query) {
        ArrayList<RealmObject> filteredMentions = new ArrayList<>();
        for (Object o : getItemsOriginal()) {
            if (o instanceof User) {
                User u = (User) o;
                if (!filteredMentions.contains(u)) {
                    if (u.searchMatches(query.toLowerCase())) {
                        filteredMentions.add(u);
                    }
                }
            } else {
                Contact c = (Contact) o;
                if (!filteredMentions.contains(c)) {
                    if (c.searchMatches(query.toLowerCase())) {
                        filteredMentions.add(c);
                    }
                }
            }
        }

        return filteredMentions;
    }
}
