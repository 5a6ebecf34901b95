/*
 * Shows one invite's chat as a RecyclerView list. refreshData reads the invite's messages in
 * timestamp order and files each under a view type: the current user's message, another user's
 * message, invite metadata, or any other type as an unread-messages banner. onCreateViewHolder
 * inflates a layout for that type, and onBindViewHolder passes the Chat at that position to its
 * holder. Chat holders look at the neighbouring items by adapter index to group a user's messages
 * sent close together, to place avatars and date separators, and to pick bubble backgrounds. When
 * a message contains a link, the page is fetched on a background thread and its title, description
 * and Open Graph fields are written to the Chat in Realm, then shown as a preview card.
 * mLastNormalChat and mLastClickTime are shared by all holders.
 */
package co.pridalor.irl.view_objects.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.ChatFragmentInteractionListener;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Emoji;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ComponentChatMetaData;
import co.pridalor.irl.view_objects.ComponentProfilePicture;
import co.pridalor.irl.view_objects.adapters.decorations.RecyclerSpacer;
import co.pridalor.irl.view_objects.adapters.layout_managers.RtlGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChatAdapter extends BaseRecyclerViewAdapter {
    /**
     * View type ids stored through addItemAndViewType. onCreateViewHolder matches 0 to 2 and
     * treats any other value as the banner.
     */
    private static int METADATA_FLAG = 0, CURRENT_USER_CHAT_FLAG = 1, CHAT_FLAG = 2, UNREAD_MESSAGES_BANNER = 3;
    public Invite invite;
    private RecyclerView.ItemDecoration emojiRecyclerItemDecoration;
    /**
     * Receives the list's outward requests (opening the detail pills, polls, emoji picker, image
     * zoom and reactions) and the empty-list state.
     */
    private ChatFragmentInteractionListener mListener;
    /**
     * The NORMAL chat with the latest timestamp, set by the last refreshData that found one.
     * setEmojis keeps the emoji row visible for this chat even when it has no reactions.
     */
    private Chat mLastNormalChat = null;
    /**
     * Value returned by Helper.disableDoubleClicking, passed back into it on the next click. It is
     * shared by the profile-picture, image and link-preview clicks of every holder.
     */
    private long mLastClickTime = 0;

    /**
     * mListener is assigned before refreshData because refreshData calls hideNoChatsView or
     * tryToShowNoChatsView on it.
     */
    public ChatAdapter(BaseActivity activity, Invite invite, ChatFragmentInteractionListener listener) {
        this.activity = activity;
        this.invite = invite;
        this.mListener = listener;
        emojiRecyclerItemDecoration = new RecyclerSpacer(DeviceHelper.getDp(1, activity), DeviceHelper.getDp(1, activity), 0, 0);
        refreshData();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == CURRENT_USER_CHAT_FLAG) {
            // attachToRoot is false because RecyclerView attaches the holder's view itself.
            View v = activity.getLayoutInflater().inflate(R.layout.cell_current_user_chat, parent, false);
            vh = new CurrentUserChatViewHolder(v);
        } else if (viewType == CHAT_FLAG) {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_chat, parent, false);
            vh = new ChatViewHolder(v);
        } else if (viewType == METADATA_FLAG) {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_invite_meta_data, parent, false);
            vh = new InviteMetadataViewHolder(v);
        } else {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_unread_messages, parent, false);
            vh = new UnreadMessagesViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Every item stored by refreshData is a Chat, so each branch below casts it.
        Object item = getItem(position);

        if (viewType == CURRENT_USER_CHAT_FLAG) {
            CurrentUserChatViewHolder currentUserChatViewHolder = (CurrentUserChatViewHolder) holder;
            currentUserChatViewHolder.setChat((Chat) item, viewType, position);

        } else if (viewType == CHAT_FLAG) {
            ChatViewHolder userChatViewHolder = (ChatViewHolder) holder;
            userChatViewHolder.setChat((Chat) item, viewType, position);

        } else if (viewType == METADATA_FLAG) {
            InviteMetadataViewHolder metadataViewHolder = (InviteMetadataViewHolder) holder;

            // The listener is set again on every bind so that a recycled holder reacts for the
            // chat now at this position, not the previous one.
            metadataViewHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Chat metadataChat = (Chat) item;

                    // Only INVITE_METADATA chats with a non-empty icon type respond to a tap. An
                    // icon type matching none of the four DETAIL_TYPE values below also does
                    // nothing.
                    if (metadataChat.realmGet$type() != Chat.TYPE.INVITE_METADATA || Helper.isEmpty(metadataChat.realmGet$iconType())) {
                        return;
                    }

                    if (metadataChat.realmGet$iconType().equals(Chat.DETAIL_TYPE.LOCATION)) {
                        mListener.openLocationPill();
                    } else if (metadataChat.realmGet$iconType().equals(Chat.DETAIL_TYPE.TIME)) {
                        mListener.openTimePill();
                    } else if (metadataChat.realmGet$iconType().equals(Chat.DETAIL_TYPE.DATE)) {
                        mListener.openDatePill();
                    } else if (metadataChat.realmGet$iconType().equals(Chat.DETAIL_TYPE.POLL)) {
                        mListener.showPolls();
                    }
                }
            });

            metadataViewHolder.setChat((Chat) item, position);
        }
    }

    public void refreshData() {
        // Clears the items first so that each refresh rebuilds the list rather than appending
        // duplicates.
        clearData();

        // Ascending order makes index - 1 the earlier message, which the grouping, avatar and
        // date-separator logic in the holders depends on.
        RealmResults<Chat> chatMessages = invite.realmGet$chatMessages().sort("timestamp", Sort.ASCENDING);

        for (Chat chat : chatMessages) {
            if (chat.realmGet$type() == Chat.TYPE.NORMAL) {
                // NORMAL chats are expected to have a user, because isCurrentUser is called on it
                // without a null check.
                if (chat.realmGet$user().isCurrentUser()) {
                    addItemAndViewType(chat, CURRENT_USER_CHAT_FLAG);
                } else {
                    addItemAndViewType(chat, CHAT_FLAG);
                }
                mLastNormalChat = chat;
            } else if (chat.realmGet$type() == Chat.TYPE.INVITE_METADATA) {
                addItemAndViewType(chat, METADATA_FLAG);
            } else {
                // Every chat type other than NORMAL and INVITE_METADATA is shown as the
                // unread-messages banner.
                addItemAndViewType(chat, UNREAD_MESSAGES_BANNER);
            }
        }

        // Toggles the empty-chat view from the item count just rebuilt.
        if (getItemCount() > 0) {
            mListener.hideNoChatsView();
        } else {
            mListener.tryToShowNoChatsView(0);
        }

        // The whole list was replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void closePressed() {

    }

    /**
     * True for the first item, or for the first item of a new calendar day, and only when the
     * timestamp, parsed as an int, is above 1000. For example, a first chat with timestamp "1000"
     * gets no separator, while "1500000000" does.
     */
    private boolean shouldShowDateSeperator(Chat previousChat, boolean isFirstChatOnTheDay, Chat chat) {
        return (previousChat == null || isFirstChatOnTheDay)
                && Integer.parseInt(chat.realmGet$timestamp()) > 1000;
    }

    /**
     * previousChat must be non-null, and both callers check this. Timestamps are seconds;
     * multiplying by 1000L makes the product a long, whereas an int product would overflow for
     * present-day values. Each date is formatted as M/d/yy in the default time zone and parsed
     * back, which drops the time of day. For example, 23:59 and 00:01 on the following day give
     * different midnights, so the result is true.
     */
    private boolean checkIfChatIsFirstOnThisDay(Chat previousChat, Chat chat) {
        Date previousDate = new Date(Integer.parseInt(previousChat.realmGet$timestamp()) * 1000L);
        Date date = new Date(Integer.parseInt(chat.realmGet$timestamp()) * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/yy");
        Date currentDate = new Date(simpleDateFormat.format(date));
        Date lastDate = new Date(simpleDateFormat.format(previousDate));
        return !lastDate.equals(currentDate);
    }

    /**
     * Holder shared by both user-chat layouts. Both layouts are looked up with the same view ids,
     * and setChat branches on viewType where the two differ.
     */
    abstract class BaseChatViewHolder extends RecyclerView.ViewHolder {

        ComponentProfilePicture componentProfilePicture;
        BaseTextView textViewName, textViewChatTime, textViewChatMessage, textViewDateSeparator;
        View dateSeparator, textSide, linearLayoutNameAndDate;
        ImageView imageViewChat;
        ComponentChatMetaData componentChatMetaData;
        RecyclerView emojiRecyclerView;

        private BaseChatViewHolder(View v) {
            super(v);
            componentProfilePicture = (ComponentProfilePicture) v.findViewById(R.id.componentProfilePicture);
            textViewName = (BaseTextView) v.findViewById(R.id.textViewName);
            textViewChatTime = (BaseTextView) v.findViewById(R.id.textViewChatTime);
            textViewChatMessage = (BaseTextView) v.findViewById(R.id.textViewChatMessage);
            textViewDateSeparator = (BaseTextView) v.findViewById(R.id.textViewDateSeparator);
            dateSeparator = v.findViewById(R.id.dateSeparator);
            textSide = v.findViewById(R.id.textSide);
            linearLayoutNameAndDate = v.findViewById(R.id.linearLayoutNameAndDate);
            imageViewChat = (ImageView) v.findViewById(R.id.imageViewChat);
            componentChatMetaData = (ComponentChatMetaData) v.findViewById(R.id.componentChatMetaData);
            emojiRecyclerView = (RecyclerView) v.findViewById(R.id.emojiRecyclerView);
        }

        private void mSetOnClickListeners(final Chat chat) {
            // Long-pressing the text registers the context menu only when the chat has a message.
            // It returns true either way, so the long press is consumed.
            textSide.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!Helper.isEmpty(chat.realmGet$message())) {
                        activity.registerForContextMenu(v);
                        mListener.setContextMenuChat(chat, v);
                    }
                    return true;
                }
            });

            imageViewChat.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mListener.openSelectEmoji(chat);
                    return true;
                }
            });
        }

        /**
         * Reads its neighbours through the adapter's items by index. The results decide grouping
         * (header and margin), avatar visibility and the date separator, and the image, if any, is
         * applied last.
         */
        public void setChat(final Chat chat, int viewType, int indexOfChat) {
            textViewChatMessage.setText(chat.realmGet$message());
            Chat previousChat = null;
            if (indexOfChat > 0) {
                // Every item is a Chat, so the neighbour is cast directly, including metadata and
                // banner items.
                previousChat = (Chat) getItem(indexOfChat - 1);
            }
            Chat nextChat = null;
            // The last item has no next chat.
            if (indexOfChat != getItemCount() - 1) {
                nextChat = (Chat) getItem(indexOfChat + 1);
            }

            ArrayList<String> tags = Helper.getMentionsFromString(chat.realmGet$message(), true);
            Helper.boldTheStringsInTextView(textViewChatMessage, tags, true);

            // See if time between two chats is less than 10 minutes
            boolean sentWithinTimeOfLastMessage = true;
            // 600 seconds is ten minutes. With the previous chat at 1000 and this one at 1599 the
            // difference is 599, so they count as within; at 1600 they do not. With no previous
            // chat the flag stays true, but multipleChatMessage is still false because it also
            // needs previousChat.
            if (previousChat != null) {
                sentWithinTimeOfLastMessage = Integer.parseInt(chat.realmGet$timestamp()) - Integer.parseInt(previousChat.realmGet$timestamp()) < 600;
            }

            boolean isFirstChatOnTheDay = false;
            if (previousChat != null && checkIfChatIsFirstOnThisDay(previousChat, chat)) {
                isFirstChatOnTheDay = true;
            }

            // See if two chats were sent within 10 minutes by same user
            boolean multipleChatMessage = sentWithinTimeOfLastMessage && !isFirstChatOnTheDay
                    && previousChat != null && previousChat.realmGet$type() == Chat.TYPE.NORMAL
                    && previousChat.realmGet$user().realmGet$id() == chat.realmGet$user().realmGet$id();

            // multipleChatMessage, computed above, holds only when the previous item is a NORMAL
            // chat by the same user id, sent within 600 s and on the same calendar day. It removes
            // the top margin, switches to the continuation background and hides the name and time.
            if (viewType == CHAT_FLAG) {
                setEmojis(chat, false);
                setOtherUserChatView(chat, multipleChatMessage);
            } else {
                setEmojis(chat, true);
                setCurrentUserChatView(multipleChatMessage);
            }

            mSetOnClickListeners(chat);
            // Whether this is the current user's chat is taken here from comparing user ids with
            // CurrentUser, not from viewType.
            mCheckAndSetChatUrlData(chat, chat.realmGet$user().realmGet$id() == CurrentUser.get().realmGet$id());
            setNameAndDate(chat, viewType, multipleChatMessage);

            // This check looks only at time and user, with no day check, so the avatar shows on
            // the last message of a run. For example, with same-user chats at 0, 100 and 900, the
            // first hides its avatar (100 - 0 < 600) and the second shows it (900 - 100 = 800).
            boolean multipleChatMessageNextMessage = false;
            if (nextChat != null) {
                multipleChatMessageNextMessage = Integer.parseInt(nextChat.realmGet$timestamp()) - Integer.parseInt(chat.realmGet$timestamp()) < 600;
            }

            boolean multipleChatMessageNextMessageSameUser = multipleChatMessageNextMessage
                    && nextChat.realmGet$type() == Chat.TYPE.NORMAL
                    && nextChat.realmGet$user().realmGet$id() == chat.realmGet$user().realmGet$id();

            if (multipleChatMessageNextMessageSameUser) {
                // INVISIBLE rather than GONE keeps the avatar's space, so grouped bubbles stay
                // aligned.
                componentProfilePicture.setVisibility(View.INVISIBLE);
            } else {
                componentProfilePicture.setVisibility(View.VISIBLE);
                componentProfilePicture.setPerson(chat.realmGet$user());

                componentProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                            @Override
                            public void run(Object o) {
                                activity.goToProfile(chat.realmGet$user());
                            }
                        });
                    }
                });
            }

            // Uses the same rule as metadata rows, so a separator appears on whichever item starts
            // a day.
            setDateSeparator(shouldShowDateSeperator(previousChat, isFirstChatOnTheDay, chat), chat);

            // Runs last because a picture hides the message text that earlier steps filled in.
            checkAndSetChatCommentPicture(chat);
        }

        /**
         * Column count is (window width - 48dp) / 48dp, using integer division. For example, a
         * 1080px window at density 3 gives (1080 - 144) / 144 = 6 columns. A new layout manager
         * and a new adapter are built on every bind.
         */
        private void setEmojis(final Chat chat, boolean isCurrentUser) {
            int emojiSize = 48;
            int totalPadding = 48;
            int sizeForEmojis = DeviceHelper.getWindowWidth(activity) - DeviceHelper.getDp(totalPadding, activity);
            int emojiSizeInDp = DeviceHelper.getDp(emojiSize, activity);

            GridLayoutManager layoutManager;

            if (isCurrentUser) {
                // The current user's chats lay out emojis with RtlGridLayoutManager; other users'
                // chats use a plain GridLayoutManager.
                layoutManager = new RtlGridLayoutManager(activity, sizeForEmojis / emojiSizeInDp);
                emojiRecyclerView.setHasFixedSize(true);
                emojiRecyclerView.setLayoutManager(layoutManager);
            } else {
                layoutManager = new GridLayoutManager(activity, sizeForEmojis / emojiSizeInDp);
                emojiRecyclerView.setHasFixedSize(true);
                emojiRecyclerView.setLayoutManager(layoutManager);
            }

            RealmList<Emoji> realmEmojis = chat.realmGet$emojis();
            // Copies the RealmList into an ArrayList for setData.
            ArrayList<Emoji> emojis = new ArrayList<>();

            for (Emoji emoji : realmEmojis) {
                emojis.add(emoji);
            }

            // An empty row is hidden, except on the latest NORMAL chat (mLastNormalChat).
            if (emojis.size() == 0 && !chat.equals(mLastNormalChat)) {
                emojiRecyclerView.setVisibility(View.GONE);
            } else {
                emojiRecyclerView.setVisibility(View.VISIBLE);
            }

            // A String passed to the first callback opens the emoji picker. Anything else is cast
            // to Emoji and applied as the current user's reaction through reactedWithEmoji. The
            // second callback opens the reactions viewer.
            ChatEmojiAdapter emojiAdapter = new ChatEmojiAdapter(activity, chat, new CodeBlock() {
                @Override
                public void run(Object o) {
                    if (o instanceof String) {
                        mListener.openSelectEmoji(chat);
                    } else {
                        chat.reactedWithEmoji(CurrentUser.get().getUser(), (Emoji) o, invite, activity);
                    }
                }
            }, new CodeBlock() {
                @Override
                public void run(Object o) {
                    mListener.openViewEmojiReactions(chat);
                }
            });

            emojiAdapter.setData(emojis);
            emojiRecyclerView.setAdapter(emojiAdapter);
        }

        /**
         * Grouped chats hide the whole header. Only other users' chats set a name, because the
         * current user's layout is not given one here.
         */
        private void setNameAndDate(Chat chat, int viewType, boolean isMultiple) {
            if (isMultiple) {
                linearLayoutNameAndDate.setVisibility(View.GONE);
            } else {
                linearLayoutNameAndDate.setVisibility(View.VISIBLE);

                if (viewType == CHAT_FLAG) {
                    textViewName.setText(chat.realmGet$user().getFirstNameLastName());
                }

                String timeString = DateHelper.convertChatDateToTime(chat.realmGet$timestamp());

                textViewChatTime.setVisibility(View.VISIBLE);
                textViewChatTime.setText(DateHelper.convertChatDateToTime(chat.realmGet$timestamp()));
                textViewChatTime.setText(timeString);
            }
        }

        /**
         * Sets the day-and-month label only when shown; otherwise the separator is GONE.
         */
        private void setDateSeparator(boolean show, Chat chat) {
            if (show) {
                textViewDateSeparator.setText(DateHelper.convertTimestampToDayAndMonth(chat.realmGet$timestamp()));
                dateSeparator.setVisibility(View.VISIBLE);
            } else {
                dateSeparator.setVisibility(View.GONE);
            }
        }

        /**
         * The first message of a run gets an 8dp top margin and the full bubble, while
         * continuations get 0 and the continuation bubble. The layout params object is changed in
         * place. The text colour is set to black on every bind of another user's chat.
         */
        private void setOtherUserChatView(final Chat chat, boolean multipleChatMessage) {
            if (multipleChatMessage) {
                RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) textSide.getLayoutParams();
                chatParams.setMargins(0, 0, 0, 0);

                textViewChatMessage.setBackground(activity.getResources().getDrawable(R.drawable.chat_background_multiple));
            } else {
                RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) textSide.getLayoutParams();
                chatParams.setMargins(0, DeviceHelper.getDp(8, activity), 0, 0);

                textViewChatMessage.setBackground(activity.getResources().getDrawable(R.drawable.chat_background));
            }
            textViewChatMessage.setTextColor(activity.getResources().getColor(R.color.black));
        }

        /**
         * Same margin and background rule as for other users' chats, using the current-user
         * drawables and leaving the text colour unchanged.
         */
        private void setCurrentUserChatView(boolean multipleChatMessage) {
            if (multipleChatMessage) {
                RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) textSide.getLayoutParams();
                chatParams.setMargins(0, 0, 0, 0);

                textViewChatMessage.setBackground(activity.getResources().getDrawable(R.drawable.chat_background_current_user_multiple));
            } else {
                RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) textSide.getLayoutParams();
                chatParams.setMargins(0, DeviceHelper.getDp(8, activity), 0, 0);

                textViewChatMessage.setBackground(activity.getResources().getDrawable(R.drawable.chat_background_current_user));
            }
        }

        private void checkAndSetChatCommentPicture(Chat chat) {
            // A chat with an image URL shows the image instead of its text.
            if (!Helper.isEmpty(chat.realmGet$imageUrl())) {
                setChatPicture(imageViewChat, chat);
                textViewChatMessage.setVisibility(View.GONE);
            } else {
                // No picture so hide picture view and show message view
                textViewChatMessage.setVisibility(View.VISIBLE);
                imageViewChat.setVisibility(View.GONE);
            }
        }

        private void setChatPicture(ImageView pictureView, final Chat chat) {
            pictureView.setVisibility(View.VISIBLE);

            // Clears any earlier load on the recycled view so that a previous chat's image cannot
            // arrive into it late.
            Glide.with(activity).clear(pictureView);

            if (chat.isPictureGif()) {
                // GIFs get no tap action; setting null removes a zoom listener left from a
                // previous chat.
                pictureView.setOnClickListener(null);
                Glide.with(activity)
                        .asGif()
                        .load(chat.realmGet$imageUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.chat_background))
                        .into(pictureView);
            } else {
                // Still images open the zoom view, debounced through the shared mLastClickTime.
                pictureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                            @Override
                            public void run(Object o) {
                                mListener.zoomChatImage(chat);
                            }
                        });
                    }
                });

                Glide.with(activity)
                        .load(chat.realmGet$imageUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.chat_background))
                        .into(pictureView);
            }
        }

        /**
         * A null or empty value hides the item. For a TextView the value is its text; for an
         * ImageView it is loaded as an image URL through Glide after clearing any earlier load.
         * Any other view type only has its visibility set.
         */
        private void mSetMetaItem(View metaItem, String value) {
            if (value == null || value.isEmpty()) {
                metaItem.setVisibility(View.GONE);
                return;
            }
            // A recycled holder may have hidden this item for its previous chat.
            metaItem.setVisibility(View.VISIBLE);
            if (metaItem instanceof TextView) {
                ((TextView) metaItem).setText(value);
            } else if (metaItem instanceof ImageView) {
                Glide.with(activity).clear(metaItem);
                Glide.with(activity).load(value).into((ImageView) metaItem);
            }
        }

        /**
         * Fetches the page with Jsoup on an AsyncTask's background thread and stores the results
         * on the Chat in Realm, then refreshes the preview on the main thread. Realm instances and
         * their objects belong to one thread, so the background thread opens its own instance,
         * reloads the chat by primary key, and closes the instance in finally.
         */
        private void mAddUrlMetaDataToChat(final Chat chat, final String url, final boolean isCurrentUser) {
            // The background thread writes to its own copy of the chat, found by this key.
            final String primaryKey = chat.realmGet$primaryKey();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Realm realm = Realm.getDefaultInstance();

                    try {
                        Document doc = Jsoup.connect(url).get();

                        // The title, og fields and url below are written inside a Realm write
                        // transaction, opened only if one is not already active.
                        RealmHelper.beginWriteTransactionIfNeeded(realm);
                        Chat threadChat = realm.where(Chat.class).equalTo("primaryKey", primaryKey).findFirst();

                        // Use the title tag as the title until an og:title is found
                        if (doc.select("title").first() != null) {
                            threadChat.realmSet$og_title(doc.select("title").first().text());
                        }

                        threadChat.realmSet$url(url);

                        // Tags are applied in document order, so a later tag overwrites an earlier
                        // one. For example, og:title replaces the title tag, and whichever of
                        // og:description or name="description" comes last sets the description.
                        final Elements metaTags = doc.select("meta");
                        for (Element element : metaTags) {
                            // attr returns an empty string when the attribute is missing, so the
                            // switch never gets null.
                            String property = element.attr("property");

                            switch (property) {
                                case "og:url":

                                    threadChat.realmSet$og_url(element.attr("content"));
                                    break;

                                case "og:image":

                                    threadChat.realmSet$og_image(element.attr("content"));
                                    break;

                                case "og:title":

                                    threadChat.realmSet$og_title(element.attr("content"));
                                    break;

                                case "og:description":

                                    threadChat.realmSet$og_description(element.attr("content"));
                                    break;

                                default:
                                    // Reached for an empty or unrecognised property, so a plain
                                    // description meta tag is used only when it carries no handled
                                    // property.
                                    if (element.attr("name").equals("description")) {
                                        threadChat.realmSet$og_description(element.attr("content"));
                                    }
                                    break;
                            }
                        }

                        RealmHelper.commitWriteTransaction(realm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // A failure after the transaction began leaves nothing half written.
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        realm.close();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The holder may have been rebound to another chat while the page loaded.
                    int position = getAdapterPosition();
                    // A non-null url on this thread's chat shows that the write is visible here.
                    // The position check avoids filling a preview into a holder that is detached
                    // or that now shows another chat.
                    if (chat.realmGet$url() != null && position != RecyclerView.NO_POSITION
                            && chat.equals(getItem(position))) {
                        mSetMetaDataView(isCurrentUser, chat);
                    }
                    super.onPostExecute(result);
                }
            }.execute();
        }

        /**
         * A stored url shows the preview at once. Otherwise a URL found in the message starts a
         * fetch, and a message with no URL hides the card and restores the plain layout.
         */
        private void mCheckAndSetChatUrlData(final Chat chat, final boolean isCurrentUser) {
            if (chat.realmGet$url() != null) {
                mSetMetaDataView(isCurrentUser, chat);
            } else {
                String url = Helper.stringHasURL(chat.realmGet$message());

                if (url != null) {
                    // A recycled holder may still show its previous chat's preview until this
                    // chat's page is fetched.
                    componentChatMetaData.setVisibility(View.GONE);
                    mAddUrlMetaDataToChat(chat, url, isCurrentUser);
                } else {
                    componentChatMetaData.setVisibility(View.GONE);
                    // Restores WRAP_CONTENT because mSetMetaDataView sets MATCH_PARENT on this
                    // holder when it showed a preview.
                    textViewChatMessage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    if (isCurrentUser) {
                        componentChatMetaData.relativeLayoutMetaTextContainer.setBackgroundResource(R.drawable.chat_background_current_user);
                    } else {
                        componentChatMetaData.relativeLayoutMetaTextContainer.setBackgroundResource(R.drawable.chat_background);
                    }
                }
            }
        }

        /**
         * Switches the bubble and card backgrounds to their preview variants and stretches the
         * message to full width. Each Open Graph field then fills or hides its matching card item.
         */
        private void mSetMetaDataView(boolean isCurrentUser, final Chat chat) {
            if (isCurrentUser) {
                componentChatMetaData.relativeLayoutMetaTextContainer.setBackgroundResource(R.drawable.chat_meta_data_background_current_user);
                textViewChatMessage.setBackgroundResource(R.drawable.chat_background_current_user_with_meta_data);
            } else {
                componentChatMetaData.relativeLayoutMetaTextContainer.setBackgroundResource(R.drawable.chat_meta_data_background);
                textViewChatMessage.setBackgroundResource(R.drawable.chat_background_with_meta_data);
            }

            textViewChatMessage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mSetMetaItem(componentChatMetaData.imageViewMeta, chat.realmGet$og_image());
            mSetMetaItem(componentChatMetaData.textViewMeta, chat.realmGet$og_title());
            mSetMetaItem(componentChatMetaData.textViewDesc, chat.realmGet$og_description());
            mSetMetaItem(componentChatMetaData.textViewUrl, chat.realmGet$og_url());
            componentChatMetaData.setVisibility(View.VISIBLE);

            componentChatMetaData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object o) {
                            Uri uri = Uri.parse(chat.realmGet$url());
                            String scheme = uri.getScheme();
                            // Only http and https links are opened, in a browsable activity; other
                            // schemes do nothing.
                            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                activity.startActivity(browserIntent);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Separate classes let onCreateViewHolder map the two user-chat types to their own layouts;
     * the behaviour is all in the base class.
     */
    private class ChatViewHolder extends BaseChatViewHolder {

        private ChatViewHolder(View v) {
            super(v);
        }
    }

    private class CurrentUserChatViewHolder extends BaseChatViewHolder {

        private CurrentUserChatViewHolder(View v) {
            super(v);
        }
    }

    /**
     * onBindViewHolder has no branch for this holder, so its view shows the inflated layout
     * unchanged.
     */
    private class UnreadMessagesViewHolder extends RecyclerView.ViewHolder {
        BaseTextView textViewHeader;

        private UnreadMessagesViewHolder(View v) {
            super(v);
        }
    }

    private class InviteMetadataViewHolder extends RecyclerView.ViewHolder {
        BaseTextView textView, textViewDateSeparator;
        View content;
        View dateSeparator;

        private InviteMetadataViewHolder(View v) {
            super(v);
            content = v.findViewById(R.id.content);
            textView = (BaseTextView) v.findViewById(R.id.textView);
            dateSeparator = v.findViewById(R.id.dateSeparator);
            textViewDateSeparator = (BaseTextView) v.findViewById(R.id.textViewDateSeparator);
        }

        /**
         * When indexOfName is not -1 and there is a user, the user's short name is inserted at
         * that index. For example, the message "Time set by " with indexOfName 12 becomes "Time
         * set by " followed by the name.
         */
        public void setChat(Chat chat, int indexOfChat) {
            String text = chat.realmGet$message();

            if (chat.realmGet$indexOfName() != -1 && chat.realmGet$user() != null) {
                text = chat.realmGet$message().substring(0, chat.realmGet$indexOfName()) + chat.realmGet$user().getFirstNameSpaceLastInitialPlusPeriod()
                        + chat.realmGet$message().substring(chat.realmGet$indexOfName());
            }

            textView.setText(text);
            Chat previousChat = null;
            if (indexOfChat > 0) {
                previousChat = (Chat) getItem(indexOfChat - 1);
            }

            boolean isFirstChatOnTheDay = false;
            if (previousChat != null && checkIfChatIsFirstOnThisDay(previousChat, chat)) {
                isFirstChatOnTheDay = true;
            }

            // Same separator rule as chat rows, using this item's own previous neighbour.
            if (shouldShowDateSeperator(previousChat, isFirstChatOnTheDay, chat)) {
                textViewDateSeparator.setText(DateHelper.convertTimestampToDayAndMonth(chat.realmGet$timestamp()));
                dateSeparator.setVisibility(View.VISIBLE);
            } else {
                dateSeparator.setVisibility(View.GONE);
            }
        }
    }
}
