/*
 * Chat is a Realm-stored chat message for an invite, built from a Firebase-style map by
 * createOrUpdateWithValue, which either updates the stored chat with the same primary key or fills
 * a new one. Normal messages get their sender, picture and emoji reactions, and, when built off
 * the main thread, Open Graph preview data scraped from the first URL in the text. Invite-metadata
 * messages get their text prefixed with the names of the users involved. Emoji reactions are kept
 * in two places: as Emoji entries in this chat's emojis list, and as ChatEmojiUser rows keyed by
 * chat, user and emoji. reactedWithEmoji toggles those rows locally and mirrors the change to
 * Firebase and IrlApi.
 */
package co.pridalor.irl.models.realm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;

import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.network.FirebaseApi;
import co.pridalor.irl.network.IrlApi;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.loopj.android.http.RequestParams;

import io.realm.ChatRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * **********************************************************************************************
 * Primary Key Patterns
 * **********************************************************************************************
 * <p>
 * Primary Key  generatePrimaryKey()
 */

public class Chat extends RealmObject implements ChatRealmProxyInterface {

    /**
     * createOrUpdateWithValue looks chats up by this key, and ChatEmojiUser rows copy it into
     * their own keys and are queried by it, so it must stay stable once reactions exist.
     */
    @PrimaryKey
    public String primaryKey;

    public Date date;

    /**
     * Firebase child key of this message; used as the path segment under chats/<invite id>/ and
     * sent as firebase_key when a reaction is posted.
     */
    public String key;

    /**
     * Holds one of the TYPE codes; createOrUpdateWithValue branches on NORMAL and INVITE_METADATA.
     */
    public int type;

    public abstract static class TYPE {
        public static int NORMAL = 0;
        public static int INVITE_METADATA = 1;
        public static int UNREAD_MESSAGES = 2;
    }

    public abstract static class DETAIL_TYPE {
        public static String LOCATION = "location";
        public static String JOIN = "join";
        public static String UNJOIN = "unjoin";
        public static String POLL = "poll";
        public static String TIME = "time";
        public static String DATE = "date";
        public static String SHARE = "share";
        public static String REMIND = "remind";
        public static String SHARED_LOCATION = "shared_location";
        public static String UNSHARED_LOCATION = "unshared_location";
    }

    /**
     * For invite-metadata chats this is rewritten to start with the names of the users from
     * user_ids, so the stored text is not the raw server message.
     */
    public String message;

    public String action;

    public User user;

    public RealmList<Integer> userIds;

    public String timestamp;

    /**
     * Set from index_of_name when present, otherwise -1; also forced to -1 whenever names were
     * prepended from user_ids.
     */
    public int indexOfName;

    public String reason;

    public RealmList<User> inviteMetadataUsers;

    public String iconType;

    public boolean isOnlyEmoji;

    public String note;

    public boolean isNotLoaded;

    public String imageUrl;

    public RealmList<String> boldedStrings;

    public boolean containsLink;

    public boolean needsToBeDeleted;

    /**
     * Emojis with at least one reaction on this chat; the per-user detail lives in each Emoji's
     * chatEmojiUsers list.
     */
    public RealmList<Emoji> emojis;

    // Link URL data

    public String url;

    /**
     * Becomes true only after a page was fetched and parsed without an IOException, so later
     * updates skip the network; it stays false on failure, so the fetch is retried.
     */
    public boolean linkDataFetched;

    public String linkURL;

    public String linkTitle;

    public String linkDescription;

    public String linkImageURL;

    /**
     * Filled by the scrape in mUpdateChatToIncludeUrlMetaData, together with the three og_ fields
     * below.
     */
    public String og_url;

    public String og_title;

    public String og_image;

    public String og_description;

    // END

    public Chat() {
        // A Realm proxy needs its object context injected before any field access, so this step
        // comes before the list setters.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Unmanaged chats start with empty lists rather than null, so setEmojisDict can clear and
        // add to emojis on a chat that has never been stored.
        this.realmSet$userIds(new RealmList<Integer>());
        this.realmSet$inviteMetadataUsers(new RealmList<User>());
        this.realmSet$boldedStrings(new RealmList<String>());
        this.realmSet$emojis(new RealmList<Emoji>());
    }

    // **********************************************************************************************
    // primary key generators
    // **********************************************************************************************

    public static String generatePrimaryKey() {

        // createOrUpdateWithValue falls back to this random string when it is given an empty key
        // for a chat that is not yet stored.
        return Helper.generateRandomString();
    }

    // **********************************************************************************************
    // model creators
    // **********************************************************************************************

    @SuppressWarnings({"unchecked", "Duplicates"})
    public static Chat createOrUpdateWithValue(Realm realm, HashMap<String, Object> chatData, String key, String primaryKey, User parseUser, Invite parseInvite, int type, Activity activity) {

        // Must run inside a Realm write transaction, since a found chat is managed and is changed
        // in place, and insertOrUpdate writes at the end. chatData must hold non-null message and
        // timestamp values, or toString throws. Returns either the found managed chat or the new
        // unmanaged one.
        Chat chatObject = new Chat();

        // An existing chat with this key is reused, so fields not set below, such as reason or
        // url, keep their stored values.
        Chat foundChat = realm.where(Chat.class).equalTo("primaryKey", primaryKey).findFirst();

        if(foundChat != null) {

            chatObject = foundChat;

        } else {

            chatObject.realmSet$primaryKey(primaryKey);
        }

        chatObject.realmSet$key(key);

        // Covers a null or empty primaryKey argument when no chat matched; a found chat keeps its
        // stored key.
        if (Helper.isEmpty(chatObject.realmGet$primaryKey()))
            chatObject.realmSet$primaryKey(Chat.generatePrimaryKey());

        chatObject.realmSet$message(chatData.get("message").toString());

        chatObject.realmSet$timestamp(chatData.get("timestamp").toString());

        // Any other type, such as UNREAD_MESSAGES, only gets key, message and timestamp written.
        // It keeps whatever type it already had, which is NORMAL (0) for a new object.
        if (type == TYPE.NORMAL) {

            chatObject.realmSet$type(Chat.TYPE.NORMAL);

            chatObject.realmSet$user(parseUser);

            // Must follow the message assignment, because the URL is taken from the message text;
            // on the main thread this call changes nothing.
            mUpdateChatToIncludeUrlMetaData(chatObject);

            if(chatData.get("picture") != null) {

                chatObject.realmSet$imageUrl(chatData.get("picture").toString());
            }

            if (chatData.get("emojis") != null) {

                // The broadcast goes out before the emojis are written, and activity must be
                // non-null for any chat that carries emojis.
                activity.sendBroadcast(new Intent("com.irl.irl.emojisAdded"));

                // Expected shape: emoji string mapped to a map whose keys are user keys such as
                // "-42-"; see setEmojisDict.
                HashMap emojis = (HashMap) chatData.get("emojis");

                chatObject.setEmojisDict(emojis, realm);
            }

        } else if (type == TYPE.INVITE_METADATA) {

            chatObject.realmSet$type(Chat.TYPE.INVITE_METADATA);

            // Metadata chats carry no picture, so any earlier image URL is blanked.
            chatObject.realmSet$imageUrl("");

            if (chatData.containsKey("index_of_name")) {

                // Firebase delivers whole numbers as Long, hence the cast before narrowing to int.
                chatObject.realmSet$indexOfName(((Long) chatData.get("index_of_name")).intValue());
            } else {

                chatObject.realmSet$indexOfName(-1);
            }

            Object userIds = chatData.get("user_ids");

            if (userIds != null) {

                // Each id is a Long for the same reason. Ids with no matching local User add no
                // name and are only counted in the "more" totals.
                ArrayList<Long> user_ids = (ArrayList<Long>) userIds;

                ArrayList<String> firstNames = new ArrayList<>();

                int foundUserCount = 0;

                for (Long id : user_ids) {

                    User inviteUser = realm.where(User.class).equalTo("id", id).findFirst();

                    if (inviteUser != null) {

                        firstNames.add(inviteUser.getFirstNameSpaceLastInitialPlusPeriod());
                        foundUserCount++;
                    }
                }

                // Example: user_ids [5, 6, 7, 8], with users 5 and 6 stored as "Ann B." and "Cal
                // D.", gives "Ann B., Cal D. and 2 more" followed by the original message. With
                // none of them stored it gives "4 users " followed by the message.
                if (foundUserCount == 0) {

                    chatObject.realmSet$message(
                            Integer.toString(user_ids.size()) + " users " + chatObject.realmGet$message());

                } else if (foundUserCount == 1 && foundUserCount == user_ids.size()) {

                    chatObject.realmSet$message(firstNames.get(0) + chatObject.realmGet$message());

                } else if (foundUserCount == 1 && foundUserCount <= user_ids.size()) {

                    chatObject.realmSet$message(
                            firstNames.get(0) + " and " + Integer.toString((user_ids.size() - foundUserCount)) + " more" + chatObject.realmGet$message());

                } else if (foundUserCount == 2 && foundUserCount == user_ids.size()) {

                    chatObject.realmSet$message(firstNames.get(0) + " and " + firstNames.get(1) + chatObject.realmGet$message());

                } else if (foundUserCount == 2 && foundUserCount < user_ids.size()) {

                    chatObject.realmSet$message(firstNames.get(0) + ", " + firstNames.get(1) + " and " +
                            Integer.toString((user_ids.size() - foundUserCount)) + " more" + chatObject.realmGet$message());

                } else if (foundUserCount == 3 && foundUserCount == user_ids.size()) {

                    chatObject.realmSet$message(firstNames.get(0) + ", " + firstNames.get(1) + ", and " + firstNames.get(2) + chatObject.realmGet$message());

                } else {

                    // Also reached with three found out of more ids, or with more than three
                    // found; only the first three names are shown and the rest counted as size
                    // minus 3. For example, 5 found of 6 gives "A, B, C and 3 more".
                    chatObject.realmSet$message(firstNames.get(0) + ", " + firstNames.get(1) + ", " + firstNames.get(2) + " and " +
                            Integer.toString((user_ids.size() - 3)) + " more" + chatObject.realmGet$message());
                }

                // Names were prepended to the message, so the position given by index_of_name no
                // longer applies.
                chatObject.realmSet$indexOfName(-1);
            }

            if (chatData.get("reason") != null) {

                String reason = chatData.get("reason").toString();

                // Empty strings are ignored, which leaves any earlier stored reason in place.
                if (!Helper.isEmpty(reason)) {

                    chatObject.realmSet$reason(reason);
                }
            }

            if (chatData.get("icon_type") != null) {

                String iconType = chatData.get("icon_type").toString();

                if(!Helper.isEmpty(iconType)) {

                    chatObject.realmSet$iconType(iconType);
                }
            }
        }

        // For a new chat this stores a copy, and the object returned below stays unmanaged.
        realm.insertOrUpdate(chatObject);

        return chatObject;
    }

    // **********************************************************************************************
    // link data creator
    // **********************************************************************************************

    @SuppressWarnings("Duplicates")
    private static Chat mUpdateChatToIncludeUrlMetaData(Chat chat) {

        // A Jsoup fetch is blocking network I/O, which Android forbids on the main thread. There
        // the chat is returned unchanged, and not even url is set.
        if(Looper.myLooper() != Looper.getMainLooper()) {

            // Whatever Helper finds in the message replaces any earlier url; a null result skips
            // the fetch.
            String url = Helper.stringHasURL(chat.realmGet$message());

            chat.realmSet$url(url);

            // The linkDataFetched check stops a second fetch when an already-parsed chat is
            // updated again.
            if (chat.realmGet$url() != null && !chat.realmGet$linkDataFetched()) {

                Document doc = null;

                try {

                    doc = Jsoup.connect(chat.realmGet$url()).get();

                    Elements ogTags = doc.select("meta");

                    // The page title is only a fallback; an og:title tag met later in the loop
                    // overwrites it.
                    Elements titles = doc.select("title");

                    if (titles.first() != null) {

                        chat.realmSet$og_title(titles.first().text());
                    }

                    for (Element tag : ogTags) {

                        // attr returns an empty string when the attribute is missing, so tags
                        // without a property attribute fall to the default branch.
                        String property = tag.attr("property");

                        switch (property) {

                            case "og:url":

                                chat.realmSet$og_url(tag.attr("content"));

                                break;

                            case "og:title":

                                chat.realmSet$og_title(tag.attr("content"));

                                break;

                            case "og:image":

                                chat.realmSet$og_image(tag.attr("content"));

                                break;

                            case "og:description":

                                chat.realmSet$og_description(tag.attr("content"));

                                break;

                            default:

                                // Plain description meta tags also fill og_description; whichever
                                // of these and og:description comes last in the page wins.
                                if (tag.attr("name").equals("description")) {

                                    chat.realmSet$og_description(tag.attr("content"));
                                }

                                break;
                        }
                    }

                    // Reached only when both the request and the parsing succeeded.
                    chat.realmSet$linkDataFetched(true);
                } catch (IOException e) {

                    // The error is only logged, and the chat is returned without preview data.
                    e.printStackTrace();
                }
            }
        }

        return chat;
    }

    // **********************************************************************************************
    // is picture gif?
    // **********************************************************************************************

    public boolean isPictureGif() {

        // A null or empty image URL counts as not a GIF without asking Helper.
        if (Helper.isEmpty(this.realmGet$imageUrl())) {
            return false;
        } else {
            return Helper.isUrlGif(this.realmGet$imageUrl());
        }
    }

    // **********************************************************************************************
    // set emoji dict
    // **********************************************************************************************

    public void setEmojisDict(HashMap<String, HashMap<String, String>> dict, Realm realm) {

        // Remove all existing emojis

        this.realmGet$emojis().clear();

        // A null dict leaves the chat with no emojis. Emojis missing from the local Emoji table,
        // or with no user keys, are left out of the list. Needs an open write transaction.
        if (dict != null) {

            for (String emojiStr : dict.keySet()) {

                // Only the keys of the inner map are read; its values are ignored.
                Set<String> keys = dict.get(emojiStr).keySet();

                Emoji emojiClass = realm.where(Emoji.class).equalTo("emoji", emojiStr).findFirst();

                if (emojiClass != null) {

                    if (keys.size() > 0) {

                        this.realmGet$emojis().add(emojiClass);

                        // Remove all ChatEmojiUsers of this chat
                        emojiClass.realmGet$chatEmojiUsers().where().equalTo("chatPrimaryKey", this.realmGet$primaryKey()).findAll().deleteAllFromRealm();

                        // Rows for this chat and emoji were deleted just before, so users who have
                        // since removed their reaction do not keep a row.
                        for (String userIdStr : keys) {

                            // User keys are written to Firebase as "-<id>-" (see
                            // reactedWithEmoji), so "-42-" becomes "42" and then 42. A key with
                            // any other non-digit character makes parseInt throw
                            // NumberFormatException.
                            String userId = userIdStr.replaceAll("-", "");

                            int userIdInt = Integer.parseInt(userId);

                            emojiClass.realmGet$chatEmojiUsers().add(ChatEmojiUser.createOrUpdateWithValue(realm, this, userIdInt, emojiClass));
                        }
                    }
                }
            }
        }
    }

    // **********************************************************************************************
    // Did user react with emoji?
    // **********************************************************************************************

    public boolean didUserReactWithEmoji(User user, Emoji emoji) {

        // Looks up the composite key built by ChatEmojiUser.primaryKey, so the check is per chat,
        // user and emoji; user and emoji must be non-null.
        return emoji.realmGet$chatEmojiUsers().where().equalTo("chatEmojiUserPrimaryKey", ChatEmojiUser.primaryKey(this, user.realmGet$id(), emoji)).count() > 0;
    }

    // **********************************************************************************************
    // react with emoji
    // **********************************************************************************************

    public boolean reactedWithEmoji(final User user, final Emoji emoji, final Invite invite, final BaseActivity activity) {

        // Toggles this user's reaction: returns true when the reaction was added and false when it
        // was removed. invite and activity must be non-null, because they build the Firebase path
        // and the API call.
        activity.sendBroadcast(new Intent("com.irl.irl.emojisAdded"));

        // A default instance is opened and closed here, so this chat and the emoji are expected to
        // belong to the default Realm.
        Realm realm = Realm.getDefaultInstance();

        RealmHelper.beginWriteTransactionIfNeeded(realm);

        // Read before anything changes, so this one value decides both the branch and the return
        // value.
        final boolean didUserReactWithEmoji = this.didUserReactWithEmoji(user, emoji);

        if (didUserReactWithEmoji) {

            ChatEmojiUser foundChatEmojiUser =
                    emoji.realmGet$chatEmojiUsers().where().equalTo("chatEmojiUserPrimaryKey", ChatEmojiUser.primaryKey(this, user.realmGet$id(), emoji)).findFirst();

            emoji.realmGet$chatEmojiUsers().remove(foundChatEmojiUser);

            // The count is taken after unlinking, so the emoji leaves the chat's list only when
            // this was its last reaction on the chat.
            long countOfChatEmojiUsersWithPrimaryKey =
                    emoji.realmGet$chatEmojiUsers().where().equalTo("chatPrimaryKey", this.realmGet$primaryKey()).count();

            if (countOfChatEmojiUsersWithPrimaryKey == 0) {

                if (this.realmGet$emojis().contains(emoji)) {

                    this.realmGet$emojis().remove(emoji);
                }
            }

            // Remove from firebase

            final String path = "chats/" + invite.realmGet$id() + "/" + this.realmGet$key() + "/emojis/" + emoji.realmGet$emoji();

            // The node is chats/<invite id>/<chat key>/emojis/<emoji>/-<user id>-. Writing null
            // deletes it, and nothing is sent to IrlApi on removal.
            new FirebaseApi(activity).run(new CodeBlock() {

                @Override
                public void run(Object param) {

                    // The dashes around the id form the key that setEmojisDict strips when it
                    // reads reactions back.
                    String userKey = "-" + user.realmGet$id() + "-";

                    DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl);

                    DatabaseReference userEmojiDataNode = firebaseDatabase.child(path).child(userKey);

                    userEmojiDataNode.setValue(null);
                }
            });

        } else {

            // createOrUpdateWithValue returns the managed row, which is then linked into the
            // emoji's list.
            emoji.realmGet$chatEmojiUsers().add(ChatEmojiUser.createOrUpdateWithValue(realm, this, user.realmGet$id(), emoji));

            // The contains check keeps the emoji from appearing twice in the chat's list.
            if (!this.realmGet$emojis().contains(emoji)) {

                this.realmGet$emojis().add(emoji);
            }

            // Add to firebase

            final String path = "chats/" + invite.realmGet$id() + "/" + this.realmGet$key() + "/emojis/" + emoji.realmGet$emoji();

            new FirebaseApi(activity).run(new CodeBlock() {

                @Override
                public void run(Object param) {

                    String userKey = "-" + user.realmGet$id() + "-";

                    DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReferenceFromUrl(AppConstants.firebaseUrl);

                    DatabaseReference userEmojiDataNode = firebaseDatabase.child(path).child(userKey);

                    // The API post runs in onComplete, which fires whether the Firebase write
                    // succeeded or failed, and the empty callbacks ignore its outcome.
                    userEmojiDataNode.setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            RequestParams params = new RequestParams();
                            params.put("emoji", emoji.realmGet$emoji());
                            params.put("user_id", user.realmGet$id());
                            params.put("invite_id", invite.realmGet$id());
                            params.put("firebase_key", Chat.this.realmGet$key());

                            IrlApi api = new IrlApi(activity);

                            api.postEmojiReaction(new AsyncHttpInterface() {

                                @Override
                                public void onSuccess(JSONObject response) {

                                }

                                @Override
                                public void onError(String response) {

                                }
                            }, params);
                        }
                    });
                }
            });
        }

        // The local toggle is committed here whatever the remote writes later report.
        realm.commitTransaction();

        realm.close();

        // Example: a user with no existing reaction gets false from the check, so the add branch
        // runs and true is returned.
        return !didUserReactWithEmoji;
    }

    /**
     * Convenience getters that go through the proxy accessors below.
     */
    public String getPrimaryKey() { return this.realmGet$primaryKey(); }
    public String getKey() { return this.realmGet$key(); }

    /**
     * These realmGet$/realmSet$ methods implement the generated proxy interface. On a managed
     * instance the proxy subclass overrides them to read and write the database, so code should
     * use them rather than the fields.
     */
    public String realmGet$action() {
        return action;
    }

    public RealmList<String> realmGet$boldedStrings() {
        return boldedStrings;
    }

    public boolean realmGet$containsLink() {
        return containsLink;
    }

    public Date realmGet$date() {
        return date;
    }

    public RealmList<Emoji> realmGet$emojis() {
        return emojis;
    }

    public String realmGet$iconType() {
        return iconType;
    }

    public String realmGet$imageUrl() {
        return imageUrl;
    }

    public int realmGet$indexOfName() {
        return indexOfName;
    }

    public RealmList<User> realmGet$inviteMetadataUsers() {
        return inviteMetadataUsers;
    }

    public boolean realmGet$isNotLoaded() {
        return isNotLoaded;
    }

    public boolean realmGet$isOnlyEmoji() {
        return isOnlyEmoji;
    }

    public String realmGet$key() {
        return key;
    }

    public boolean realmGet$linkDataFetched() {
        return linkDataFetched;
    }

    public String realmGet$linkDescription() {
        return linkDescription;
    }

    public String realmGet$linkImageURL() {
        return linkImageURL;
    }

    public String realmGet$linkTitle() {
        return linkTitle;
    }

    public String realmGet$linkURL() {
        return linkURL;
    }

    public String realmGet$message() {
        return message;
    }

    public boolean realmGet$needsToBeDeleted() {
        return needsToBeDeleted;
    }

    public String realmGet$note() {
        return note;
    }

    public String realmGet$og_description() {
        return og_description;
    }

    public String realmGet$og_image() {
        return og_image;
    }

    public String realmGet$og_title() {
        return og_title;
    }

    public String realmGet$og_url() {
        return og_url;
    }

    public String realmGet$primaryKey() {
        return primaryKey;
    }

    public String realmGet$reason() {
        return reason;
    }

    public String realmGet$timestamp() {
        return timestamp;
    }

    public int realmGet$type() {
        return type;
    }

    public String realmGet$url() {
        return url;
    }

    public User realmGet$user() {
        return user;
    }

    public RealmList<Integer> realmGet$userIds() {
        return userIds;
    }

    public void realmSet$action(String value) {
        action = value;
    }

    public void realmSet$boldedStrings(RealmList<String> value) {
        boldedStrings = value;
    }

    public void realmSet$containsLink(boolean value) {
        containsLink = value;
    }

    public void realmSet$date(Date value) {
        date = value;
    }

    public void realmSet$emojis(RealmList<Emoji> value) {
        emojis = value;
    }

    public void realmSet$iconType(String value) {
        iconType = value;
    }

    public void realmSet$imageUrl(String value) {
        imageUrl = value;
    }

    public void realmSet$indexOfName(int value) {
        indexOfName = value;
    }

    public void realmSet$inviteMetadataUsers(RealmList<User> value) {
        inviteMetadataUsers = value;
    }

    public void realmSet$isNotLoaded(boolean value) {
        isNotLoaded = value;
    }

    public void realmSet$isOnlyEmoji(boolean value) {
        isOnlyEmoji = value;
    }

    public void realmSet$key(String value) {
        key = value;
    }

    public void realmSet$linkDataFetched(boolean value) {
        linkDataFetched = value;
    }

    public void realmSet$linkDescription(String value) {
        linkDescription = value;
    }

    public void realmSet$linkImageURL(String value) {
        linkImageURL = value;
    }

    public void realmSet$linkTitle(String value) {
        linkTitle = value;
    }

    public void realmSet$linkURL(String value) {
        linkURL = value;
    }

    public void realmSet$message(String value) {
        message = value;
    }

    public void realmSet$needsToBeDeleted(boolean value) {
        needsToBeDeleted = value;
    }

    public void realmSet$note(String value) {
        note = value;
    }

    public void realmSet$og_description(String value) {
        og_description = value;
    }

    public void realmSet$og_image(String value) {
        og_image = value;
    }

    public void realmSet$og_title(String value) {
        og_title = value;
    }

    public void realmSet$og_url(String value) {
        og_url = value;
    }

    public void realmSet$primaryKey(String value) {
        primaryKey = value;
    }

    public void realmSet$reason(String value) {
        reason = value;
    }

    public void realmSet$timestamp(String value) {
        timestamp = value;
    }

    public void realmSet$type(int value) {
        type = value;
    }

    public void realmSet$url(String value) {
        url = value;
    }

    public void realmSet$user(User value) {
        user = value;
    }

    /**
     * Replaces the whole list; the constructor uses it to start with an empty list.
     */
    public void realmSet$userIds(RealmList<Integer> value) {
        userIds = value;
    }
}
