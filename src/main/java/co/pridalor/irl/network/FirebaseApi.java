/*
 * Keeps parts of a Firebase Realtime Database in step with the local Realm store for one activity.
 * run() gates Firebase work behind an anonymous sign-in, and getUserOrContact() turns a user id
 * into a stored User or Contact, reading users/<id> from Firebase when neither is stored and
 * sharing one request between concurrent callers through two static maps that use one lock.
 * listenForInviteData() attaches child listeners to an invite's public, private and chat nodes,
 * and each event is routed by its key to a modify method. These methods clear a local list on the
 * listener's thread and refill it from background writes once each referenced user is resolved. A
 * value listener on the user's missed-notification count flags activity, and sawNotifs() deletes
 * that count.
 */
package co.pridalor.irl.network;

import android.support.annotation.NonNull;

import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.Poll;
import co.pridalor.irl.models.realm.PollOption;
import co.pridalor.irl.models.realm.PollVote;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.IrlApiDataSync;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FirebaseApi {
    /**
     * Gate read by run(); it starts true, and both outcomes of signIn() set it to true, so no
     * assignment in this class makes it false.
     */
    private static boolean mIsVerified = true;
    /**
     * Callbacks waiting for a user id that is being fetched, keyed by id. An entry is created
     * together with its mRunningUserIds entry and both are removed together when the fetch ends,
     * just before its callbacks run. Lookups run on the main and background threads, so both maps
     * are read and changed only while holding this map's lock.
     */
    private static HashMap<Integer, ArrayList<CodeBlock>> mUserIdCompletionBlocks = new HashMap<Integer, ArrayList<CodeBlock>>();

    /**
     * Blocks queued by run() while the flag is false; only a successful sign-in runs them, each
     * with an empty string, and then empties the list, so a failed attempt leaves them queued.
     */
    private static ArrayList<CodeBlock> mCompletionBlocks = new ArrayList<CodeBlock>();
    /**
     * Paths that already have a child listener, shared by every instance; a repeated
     * listenForInviteData call for the same invite adds no second listener to a path already
     * listed here.
     */
    private static ArrayList<String> firebaseEndpoints = new ArrayList<String>();
    /**
     * Marks ids whose users/<id> fetch is in flight; this class reads and changes it only while
     * holding the lock on mUserIdCompletionBlocks, and any other writer must take that lock too to
     * keep the two maps in step.
     */
    public static HashMap<Integer, Boolean> mRunningUserIds = new HashMap<Integer, Boolean>();

    /**
     * Context for the Play services check, lifecycle scope of the sign-in listener, argument to
     * Chat.createOrUpdateWithValue, and the activity that listenForNewNotifs checks for
     * MainActivity.
     */
    private BaseActivity activity;

    /**
     * Only the activity is kept per instance; every other field is static and shared by all
     * instances.
     */
    public FirebaseApi(BaseActivity _activity) {
        this.activity = _activity;
    }

    /**
     * Checks Google Play services, then signs in anonymously. Only a successful sign-in drains
     * mCompletionBlocks, running each block on the main thread, where Tasks listeners are called.
     */
    public void signIn() {
        // Check Google Play to ensure Firebase is valid
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // When services are missing or out of date, the platform's resolution dialog is shown
            // and no sign-in is attempted, so queued blocks keep waiting for a later call.
            availability.showErrorDialogFragment(activity, resultCode, 1234 /*PLAY_SERVICES_RESOLUTION_REQUEST*/);
            return;
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();

        auth.signInAnonymously()
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure the queue is left as it is.
                        if (!task.isSuccessful()) {
                            mIsVerified = true;
                        } else {
                            mIsVerified = true;
                            for (CodeBlock block : mCompletionBlocks){
                                block.run("");
                            }
                            // The list is cleared after the loop. The flag is already true by
                            // then, so a block that calls run() during the loop runs at once and
                            // is not added to the list being iterated.
                            mCompletionBlocks.clear();
                        }
                    }
                });
    }

    /**
     * mIsVerified starts true and every assignment sets it true, so the block runs at once on the
     * caller's thread; the queue-and-sign-in branch is taken only when the flag is false.
     */
    public void run(CodeBlock block) {
        if (mIsVerified) {
            block.run("");
        } else {
            // Each call made while the flag is false queues its block and starts another sign-in;
            // all queued blocks run together on the first success.
            mCompletionBlocks.add(block);
            signIn();
        }
    }

    /**
     * Resolves a user id to a local User, then a Contact, and otherwise fetches users/<id> from
     * Firebase. An id of 0, or one whose node is absent or can't be stored, yields null. The block
     * runs synchronously on a local hit and later on the main or a background thread after a
     * fetch, so callers must handle both. Concurrent calls for the same id share a single fetch.
     */
    public void getUserOrContact(final int userId, final CodeBlock block) {
        if (userId == 0) {
            block.run(null);
        } else {
            // The default Realm of the calling thread; a local hit hands the caller an object
            // bound to it, so that object must be used on this thread.
            final Realm realm = Realm.getDefaultInstance();
            // Users are checked before contacts, so an id stored as both yields the User.
            User user = realm.where(User.class).equalTo("id", userId).findFirst();

            if (user != null) {
                block.run(user);
            } else {
                Contact contact = realm.where(Contact.class).equalTo("userId", userId).findFirst();

                if (contact != null) {
                    block.run(contact);
                } else {
                    // Checking and registering under one lock keeps two callers from both starting
                    // a fetch for the same id.
                    synchronized (mUserIdCompletionBlocks) {
                        // A flag for the id means a fetch is in flight and its list exists, so
                        // this block joins that list; two lookups of id 42 made before the reply
                        // both receive the same saved object from one request.
                        if (mRunningUserIds.get(userId) != null) {
                            mUserIdCompletionBlocks.get(userId).add(block);
                        } else {
                            mUserIdCompletionBlocks.put(userId, new ArrayList<CodeBlock>());
                            mRunningUserIds.put(userId, true);

                            mUserIdCompletionBlocks.get(userId).add(block);

                            // The read is issued through run(), behind the sign-in gate; the id
                            // stays marked as running until a reply arrives and mEndUserIdFetch
                            // ends it.
                            run(new CodeBlock() {
                                @Override
                                public void run(Object data) {
                                    String userPath = "users/" + Integer.toString(userId);
                                    FirebaseDatabase database = FirebaseDatabase.getInstance();

                                    // A single-value read fires once with the current node and is
                                    // then removed, so later server changes to this user are not
                                    // followed here.
                                    database.getReferenceFromUrl(AppConstants.firebaseUrl + userPath)
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // When the node is absent, the queued callbacks get
                                                    // null, as for an id of 0, and the id is cleared
                                                    // from both maps so a later lookup fetches again.
                                                    if (dataSnapshot.getValue() == null) {
                                                        ArrayList<CodeBlock> blocks = mEndUserIdFetch(userId);
                                                        for (CodeBlock blockTemp : blocks) {
                                                            blockTemp.run(null);
                                                        }
                                                        return;
                                                    }
                                                    // The node's fields become a JSONObject that the
                                                    // User and Contact models parse.
                                                    Map newUser = (Map) dataSnapshot.getValue();

                                                    if (newUser != null) {
                                                        final JSONObject object = new JSONObject(newUser);
                                                        // The id is read back from the snapshot key, the
                                                        // last path segment, which equals userId.
                                                        final int user_id = Integer.parseInt(dataSnapshot.getKey());

                                                        // Parsing and storing happen off the listener's
                                                        // thread, in a Realm instance opened on the
                                                        // background thread.
                                                        Helper.backgroundThread(new CodeBlock() {
                                                            @Override
                                                            public void run(Object data) {
                                                                Realm realm = Realm.getDefaultInstance();
                                                                try {
                                                                    RealmHelper.beginWriteTransactionIfNeeded(realm);

                                                                    User savedUser = null;
                                                                    Contact savedContact = null;

                                                                    // When getBoolean of signed_up is true a User is
                                                                    // stored, otherwise a Contact; a missing signed_up
                                                                    // field makes JSONObject.get throw, and the catch
                                                                    // below then hands null to the waiting blocks.
                                                                    if (IrlApiDataSync.getBoolean(object.get("signed_up"))) {
                                                                        savedUser = User.createOrUpdateWithValue(realm, object);
                                                                    } else {
                                                                        savedContact = Contact.createOrUpdateWithValue(realm, object);
                                                                    }

                                                                    RealmHelper.commitWriteTransaction(realm);

                                                                    // Callbacks run on this background thread and
                                                                    // receive objects from this thread's Realm. The
                                                                    // id is cleared first, so a lookup from another
                                                                    // thread either joins these callbacks or finds
                                                                    // the committed row.
                                                                    ArrayList<CodeBlock> blocks = mEndUserIdFetch(user_id);

                                                                    // Every waiting block gets the User when one was
                                                                    // stored, otherwise the Contact result.
                                                                    if (savedUser != null) {
                                                                        for (CodeBlock blockTemp : blocks) {
                                                                            blockTemp.run(savedUser);
                                                                        }
                                                                    } else {
                                                                        for (CodeBlock blockTemp : blocks) {
                                                                            blockTemp.run(savedContact);
                                                                        }
                                                                    }
                                                                } catch(Exception e) {
                                                                    Helper.log(e.toString());
                                                                    // The failed write is undone, and callbacks still
                                                                    // waiting get null, as for an absent node.
                                                                    if (realm.isInTransaction()) realm.cancelTransaction();
                                                                    ArrayList<CodeBlock> blocks = mEndUserIdFetch(user_id);
                                                                    // Null when the entry was already taken, for example
                                                                    // when a callback at the success path threw after
                                                                    // mEndUserIdFetch had removed it; then no callback
                                                                    // is run a second time with null.
                                                                    if (blocks != null) {
                                                                        for (CodeBlock blockTemp : blocks) {
                                                                            blockTemp.run(null);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError error) {
                                                }
                                            });
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the id from both maps and returns the callbacks that waited for its fetch, or null when
     * they were already taken.
     */
    private static ArrayList<CodeBlock> mEndUserIdFetch(int userId) {
        synchronized (mUserIdCompletionBlocks) {
            mRunningUserIds.remove(userId);
            return mUserIdCompletionBlocks.remove(userId);
        }
    }

    // Invite-related functions
    public void listenForInviteData(final Invite invite) {
        // Needs a signed-in CurrentUser, whose id forms the private path; for invite 5 and user 9
        // the paths are invites/5/public, invites/5/private/9 and chats/5.
        CurrentUser currentUser = CurrentUser.get();

        final String publicPath = "invites/" + Integer.toString(invite.getId()) + "/public";
        final String privatePath = "invites/" + Integer.toString(invite.getId()) + "/private/" + Integer.toString(currentUser.getId());
        final String chatsPath = "chats/" + Integer.toString(invite.getId());

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        // A path is listed before its listener is attached, and this class never removes paths, so
        // the listener's captured Invite is the one from the first call for that path.
        if (!firebaseEndpoints.contains(publicPath)) {
            firebaseEndpoints.add(publicPath);
            database.getReferenceFromUrl(AppConstants.firebaseUrl + publicPath)
                    .addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                            mProcessFirebaseInviteData(invite, dataSnapshot);
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                            mProcessFirebaseInviteData(invite, dataSnapshot);
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            mProcessFirebaseInviteDataRemoved(invite, dataSnapshot);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }

        // Private children go through the same handlers as public ones.
        if (!firebaseEndpoints.contains(privatePath)) {
            firebaseEndpoints.add(privatePath);
            database.getReferenceFromUrl(AppConstants.firebaseUrl + privatePath)
                    .addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                            mProcessFirebaseInviteData(invite, dataSnapshot);
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                            mProcessFirebaseInviteData(invite, dataSnapshot);
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            mProcessFirebaseInviteDataRemoved(invite, dataSnapshot);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }

        if (!firebaseEndpoints.contains(chatsPath)) {
            firebaseEndpoints.add(chatsPath);
            // Each child of chats/<id> is one message, saved as a NORMAL chat under its child key.
            database.getReferenceFromUrl(AppConstants.firebaseUrl + chatsPath)
                    .addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                            mProcessFirebaseChat(invite, dataSnapshot);
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                            mProcessFirebaseChat(invite, dataSnapshot);
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            // The message was deleted on the server, so its chat is deleted here
                            // too. A chat's key is its Firebase key.
                            Realm realm = Realm.getDefaultInstance();
                            RealmHelper.beginWriteTransactionIfNeeded(realm);
                            realm.where(Chat.class).equalTo("key", dataSnapshot.getKey()).findAll().deleteAllFromRealm();
                            RealmHelper.commitWriteTransaction(realm);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }
    }

    /**
     * Routes one child of an invite node by its key to the matching modify method, inside a write
     * transaction on the calling thread's Realm; values that aren't maps change nothing, and
     * unlisted keys only open and commit a transaction.
     */
    private void mProcessFirebaseInviteData(Invite invite, DataSnapshot dataSnapshot) {
        String key = dataSnapshot.getKey();

        if (dataSnapshot.getValue() instanceof HashMap) {
            HashMap<String, Object> value = (HashMap) dataSnapshot.getValue();
            Realm realm = Realm.getDefaultInstance();
            // This transaction also covers the synchronous changes to the managed invite: the list
            // clears in modifyPeopleModelForInvite and modifyPollsModelForInvite, and
            // setAllBadges.
            RealmHelper.beginWriteTransactionIfNeeded(realm);

            if (key.equals("attending") ||
                    key.equals("invited") ||
                    key.equals("next_time") ||
                    key.equals("share_location")) {
                modifyPeopleModelForInvite(invite, value, key);
            } else if (key.equals("metadata")) {
                modifyMetadataChatModelForInvite(invite, value, key);
            } else if (key.equals("info")) {
                modifyModelForInvite(invite, value, key);
            } else if (key.equals("badges")) {
                modifyBadgesModelForInvite(invite, value, key);
            } else if (key.equals("polls")) {
                modifyPollsModelForInvite(invite, value, key);
            }

            // modifyModelForInvite commits on its own default instance of this thread's Realm,
            // which can end the transaction opened here, so this commit is skipped when none is
            // open.
            if (realm.isInTransaction()) {
                RealmHelper.commitWriteTransaction(realm);
            }
        }
    }

    /**
     * Firebase drops a node left empty, so the last poll or person taken out of a list arrives
     * here: the list is emptied locally too.
     */
    private void mProcessFirebaseInviteDataRemoved(Invite invite, DataSnapshot dataSnapshot) {
        // Only polls, invited, next_time and share_location are emptied; a removed attending node
        // or any other key only opens and commits a transaction.
        String key = dataSnapshot.getKey();
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);

        if (key.equals("polls")) {
            // With an empty map the callee clears the invite's polls and, having no keys, adds
            // none back.
            modifyPollsModelForInvite(invite, new HashMap<String, Object>(), key);
        } else if (key.equals("invited") || key.equals("next_time") || key.equals("share_location")) {
            modifyPeopleModelForInvite(invite, new HashMap<String, Object>(), key);
        }

        RealmHelper.commitWriteTransaction(realm);
    }

    private void mProcessFirebaseChat(Invite invite, DataSnapshot dataSnapshot) {
        String primaryKey = dataSnapshot.getKey();
        // The map's primaryKey field is read in modifyNormalChatModelForInvite, and the node's key
        // becomes the chat key.
        modifyNormalChatModelForInvite(invite, (HashMap) dataSnapshot.getValue(), primaryKey);
    }

    /**
     * Rebuilds one of the invite's people lists from a map whose keys are user ids. The list is
     * cleared at once inside the caller's transaction, and entries come back later, one background
     * write per resolved id, so readers can briefly see it empty or partly filled.
     */
    private void modifyPeopleModelForInvite(final Invite invite, final HashMap<String, Object> value, final String key) {
        final int inviteId = invite.getId();

        if (key.equals("attending")) {
            invite.getUsersAttending().clear();
            // The invite's own user is put back first in the attending list, whether or not the
            // map names it.
            invite.getUsersAttending().add(invite.getUser());
        } else if (key.equals("invited")) {
            invite.getUsersInvited().clear();
            invite.getContactsInvited().clear();
        } else if (key.equals("next_time")) {
            invite.getUsersNextTime().clear();
        } else if (key.equals("share_location")) {
            invite.getUsersSharingLocation().clear();
        }

        Set users;
        try {
            // A null map throws here and ends the method after the clear, leaving the list empty;
            // an empty map leaves it empty the same way.
            users = value.keySet();
        } catch (Exception e) {
            return;
        }

        // Keys are user ids as strings and are read from a snapshot array; a key that is not a
        // number makes Integer.parseInt throw out of the loop, and the ids after it are not added.
        for (Object userIdObject : users.toArray()) {
            final String userId = (String) userIdObject;

            getUserOrContact(Integer.parseInt(userId), new CodeBlock() {
                @Override
                public void run(final Object optional) {
                    // Ids that resolve to null are left out of the rebuilt list.
                    if (optional != null) {
                        Helper.backgroundThread(new CodeBlock() {
                            @Override
                            public void run(Object data) {
                                // Managed objects belong to the thread that read them, so the
                                // invite and the user or contact are read again by id in this
                                // thread's Realm and not reused.
                                Realm realm = Realm.getDefaultInstance();
                                RealmHelper.beginWriteTransactionIfNeeded(realm);

                                Invite invite = realm.where(Invite.class).equalTo("id", inviteId).findFirst();

                                // The callback's object only decides between User and Contact; the
                                // row that is written comes from this thread's Realm.
                                if (optional instanceof User) {
                                    User user = realm.where(User.class).equalTo("id", Integer.parseInt(userId)).findFirst();

                                    if (key.equals("attending")) {
                                        invite.addUserAttending(user);
                                    } else if (key.equals("invited")) {
                                        invite.addUserInvited(user);
                                    } else if (key.equals("next_time")) {
                                        // next_time and share_location skip a user already in the
                                        // list, since a changed node rebuilds the list from all
                                        // its keys again.
                                        if (!invite.getUsersNextTime().contains(user)) invite.getUsersNextTime().add(user);
                                    } else if (key.equals("share_location")) {
                                        if (!invite.getUsersSharingLocation().contains(user)) invite.getUsersSharingLocation().add(user);
                                    }
                                } else {
                                    Contact contact = realm.where(Contact.class).equalTo("userId", Integer.parseInt(userId)).findFirst();

                                    // A contact is added only under invited and only when
                                    // isTrueContact holds; under any other key it is ignored.
                                    if (contact.isTrueContact() && key.equals("invited")) invite.addContactInvited(contact);
                                }

                                RealmHelper.commitWriteTransaction(realm);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Upserts the invite from the info map; the invite and key arguments are not used, and
     * Invite.createOrUpdateWithValue decides from the map's contents which record is written.
     */
    private void modifyModelForInvite(Invite invite, HashMap<String, Object> value, String key) {
        JSONObject object = new JSONObject(value);
        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);
        Invite.createOrUpdateWithValue(realm, object);
        RealmHelper.commitWriteTransaction(realm);
    }

    private void modifyBadgesModelForInvite(Invite invite, HashMap<String, Object> value, String key) {
        // The managed invite is changed inside the transaction that mProcessFirebaseInviteData
        // opened.
        invite.setAllBadges(value);
    }

    private void modifyNormalChatModelForInvite(Invite invite, HashMap<String, Object> chats, String key) {
        // The message map's own primaryKey field is passed along with its Firebase key as the chat
        // key.
        saveChat(chats, key, (String) chats.get("primaryKey"), invite, Chat.TYPE.NORMAL);
    }

    /**
     * Each entry of the metadata map is saved as an INVITE_METADATA chat under the entry's key,
     * and every entry gets the map's single primaryKey value.
     */
    private void modifyMetadataChatModelForInvite(Invite invite, HashMap<String, Object> value, String key) {
        Set metadata = value.keySet();

        for (Object chatKeyObject : metadata) {
            String chatKey = (String) chatKeyObject;
            String primaryKey = (String) value.get("primaryKey");
            saveChat((HashMap) value.get(chatKey), chatKey, primaryKey, invite, Chat.TYPE.INVITE_METADATA);
        }
    }

    /**
     * Stores one chat for the invite. With a user_id the user is resolved first and the chat is
     * written later on a background thread; without one it is written at once on the caller's
     * thread with no user.
     */
    private void saveChat(final HashMap<String, Object> chat, final String key, final String primaryKey, final Invite invite, final int type) {
        // Firebase returns whole numbers as Long, hence the cast; a user_id outside the int range
        // makes Integer.parseInt throw.
        final Long userId = (Long) chat.get("user_id");
        final int inviteId = invite.getId();

        if (userId != null) {
            getUserOrContact(Integer.parseInt(Long.toString(userId)), new CodeBlock() {
                @Override
                public void run(Object optional) {
                    if (optional != null) {
                        Helper.backgroundThread(new CodeBlock() {
                            @Override
                            public void run(Object data) {
                                Realm realm = Realm.getDefaultInstance();
                                RealmHelper.beginWriteTransactionIfNeeded(realm);

                                // Only User rows are looked up, so a sender who resolved to a
                                // Contact is saved with a null user.
                                User user = realm.where(User.class).equalTo("id", userId).findFirst();
                                Invite invite = realm.where(Invite.class).equalTo("id", inviteId).findFirst();

                                // When this thread's Realm has no row for the invite, the chat is
                                // skipped and an empty transaction is committed.
                                if (invite != null) {
                                    Chat savedChat = Chat.createOrUpdateWithValue(realm, chat, key, primaryKey, user, invite, type, activity);

                                    // doesChatExist keeps a chat that is already in the invite's
                                    // list from being added again when its node changes.
                                    if (!invite.doesChatExist(savedChat)) invite.getChatMessages().add(savedChat);
                                }

                                RealmHelper.commitWriteTransaction(realm);
                            }
                        });
                    }
                }
            });
        } else {
            // Runs on the listener's thread, with the invite instance the listener holds.
            Realm realm = Realm.getDefaultInstance();
            RealmHelper.beginWriteTransactionIfNeeded(realm);

            Chat savedChat = Chat.createOrUpdateWithValue(realm, chat, key, primaryKey, null, invite, type, activity);

            if (!invite.doesChatExist(savedChat)) invite.getChatMessages().add(savedChat);

            RealmHelper.commitWriteTransaction(realm);
        }
    }

    /**
     * Replaces the invite's polls from a map keyed by poll key. Each poll, then each of its
     * options, then each vote is stored by its own background write, and each level commits before
     * scheduling the next so that thread's Realm can find the poll by key. For example {p1:
     * {user_id: 7, options: {o1: {votes: {12: ...}}}}} gives poll p1 and option o1 with user 7 and
     * a vote by user 12 on o1.
     */
    private void modifyPollsModelForInvite(Invite invite, HashMap<String, Object> polls, String key) {
        final int inviteId = invite.getId();
        Set allPolls = polls.keySet();

        // Cleared at once in the caller's transaction; polls come back one by one as their
        // background writes commit.
        invite.getPolls().clear();

        for (Object pollKeyObject : allPolls.toArray()) {
            final String pollKey = (String) pollKeyObject;
            final HashMap pollData = (HashMap) polls.get(pollKey);

            // user_id must be present: a missing one leaves userId null, and unboxing it for
            // Long.toString throws.
            final Long userId = (Long) pollData.get("user_id");

            getUserOrContact(Integer.parseInt(Long.toString(userId)), new CodeBlock() {
                @Override
                public void run(Object optional) {
                    if (optional != null) {
                        Helper.backgroundThread(new CodeBlock() {
                            @Override
                            public void run(Object data) {
                                Realm realm = Realm.getDefaultInstance();
                                RealmHelper.beginWriteTransactionIfNeeded(realm);

                                Invite invite = realm.where(Invite.class)
                                        .equalTo("id", inviteId).findFirst();
                                User user = realm.where(User.class).equalTo("id", userId).findFirst();

                                JSONObject pollJson = new JSONObject(pollData);
                                // Upserted by poll key, so a changed poll updates its row, and the
                                // contains check keeps it listed once.
                                Poll poll = Poll.createOrUpdateWithValue(realm, pollKey, user, pollJson);

                                if (!invite.getPolls().contains(poll)) invite.getPolls().add(poll);

                                // Options and votes are cleared and then re-added by the option
                                // callbacks below.
                                poll.getPollOptions().clear();
                                poll.getPollVotes().clear();

                                RealmHelper.commitWriteTransaction(realm);

                                HashMap options = (HashMap) pollData.get("options");

                                // options must be a map; each key becomes one PollOption under
                                // this poll.
                                for (Object optionKeyObject : options.keySet()) {
                                    final String optionKey = (String) optionKeyObject;
                                    final HashMap<String, Object> optionData = (HashMap) options.get(optionKey);

                                    // The option's user is looked up by the poll's user_id, the
                                    // same id the poll itself used.
                                    final Long userId = (Long) pollData.get("user_id");

                                    getUserOrContact(Integer.parseInt(Long.toString(userId)), new CodeBlock() {
                                        @Override
                                        public void run(Object optional) {
                                            if (optional != null) {
                                                Helper.backgroundThread(new CodeBlock() {
                                                    @Override
                                                    public void run(Object data) {
                                                        Realm realm = Realm.getDefaultInstance();
                                                        RealmHelper.beginWriteTransactionIfNeeded(realm);

                                                        // The poll is found by key in this thread's Realm,
                                                        // which can see the commit made one level up.
                                                        Poll poll = realm.where(Poll.class).equalTo("key", pollKey).findFirst();
                                                        User user = realm.where(User.class).equalTo("id", userId).findFirst();

                                                        JSONObject optionJson = new JSONObject(optionData);
                                                        PollOption pollOption = PollOption.createOrUpdateWithValue(realm, pollKey, optionKey, user, optionJson);

                                                        if (!poll.getPollOptions().contains(pollOption)) poll.getPollOptions().add(pollOption);

                                                        RealmHelper.commitWriteTransaction(realm);

                                                        // Votes are optional: an absent or non-map votes
                                                        // field leaves the option with none, and the keys of
                                                        // a votes map are voter ids.
                                                        if (optionData.containsKey("votes") && optionData.get("votes") instanceof HashMap) {
                                                            HashMap<String, Object> votes = (HashMap<String, Object>) optionData.get("votes");
                                                            for (Object pollVoteKeyObject : votes.keySet()) {
                                                                final String pollVoteKey = (String) pollVoteKeyObject;

                                                                getUserOrContact(Integer.parseInt(pollVoteKey), new CodeBlock() {
                                                                    @Override
                                                                    public void run(Object optional) {
                                                                        if (optional != null) {
                                                                            Helper.backgroundThread(new CodeBlock() {
                                                                                @Override
                                                                                public void run(Object data) {
                                                                                    Realm realm = Realm.getDefaultInstance();
                                                                                    RealmHelper.beginWriteTransactionIfNeeded(realm);

                                                                                    User user = realm.where(User.class).equalTo("id", Integer.parseInt(pollVoteKey)).findFirst();

                                                                                    JSONObject optionJson = new JSONObject(optionData);
                                                                                    // Each vote row is built from the voter and the
                                                                                    // option's whole map, not from the vote entry's own
                                                                                    // value.
                                                                                    PollVote pollVote = PollVote.createOrUpdateWithValue(realm, pollKey, optionKey, user, optionJson);

                                                                                    Poll poll = realm.where(Poll.class).equalTo("key", pollKey).findFirst();

                                                                                    // The vote is attached to the poll, not to the
                                                                                    // option; the contains check keeps a repeated event
                                                                                    // from adding it twice.
                                                                                    if (!poll.getPollVotes().contains(pollVote)) poll.getPollVotes().add(pollVote);

                                                                                    RealmHelper.commitWriteTransaction(realm);
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * For a signed-in user on MainActivity, keeps a value listener on notifications/<id>/missed
     * and reports whether the count is positive. The listener fires on attach and on every change
     * until removed; for example a count of 3 reports true, while 0 or an absent node reports
     * false.
     */
    public void listenForNewNotifs() {
        if (activity instanceof MainActivity) {
            final MainActivity mainActivity = (MainActivity) this.activity;

            if (CurrentUser.isSignedIn()) {
                run(new CodeBlock() {
                    @Override
                    public void run(Object data) {
                        final CurrentUser currentUser = CurrentUser.get();
                        FirebaseDatabase database = FirebaseDatabase.getInstance();

                        database.getReferenceFromUrl(AppConstants.firebaseUrl + "notifications/" + currentUser.getId() + "/missed")
                                .addValueEventListener(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.getValue() != null) {
                                            // Firebase returns whole numbers as Long, hence the
                                            // cast.
                                            if ((Long) dataSnapshot.getValue() > 0) {
                                                currentUser.checkHasActivity(true, mainActivity);
                                            } else {
                                                currentUser.checkHasActivity(false, mainActivity);
                                            }
                                        } else {
                                            currentUser.checkHasActivity(false, mainActivity);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Deleting the missed count makes a listener set up by listenForNewNotifs receive an empty
     * node and report no activity.
     */
    public void sawNotifs() {
        if (CurrentUser.isSignedIn()) {
            run(new CodeBlock() {
                @Override
                public void run(Object data) {
                    CurrentUser currentUser = CurrentUser.get();

                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    database.getReferenceFromUrl(AppConstants.firebaseUrl + "notifications/" + currentUser.getId() + "/missed")
                            .removeValue();
                }
            });
        }
    }
}
