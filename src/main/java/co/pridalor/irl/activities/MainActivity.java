/*
 * Runs the app's main screen: a four-tab bottom bar backed by a FragNavController, plus routing
 * from launch intents to profiles, invites, nominations and suggested invites. Creation checks for
 * a signed-in CurrentUser, builds the navigation builder from saved state, and initializeViews
 * wires the tabs. Each resume re-highlights lastTab, registers the broadcast receiver and replays
 * the current intent through onNewIntent. That method reads the "object" extra and looks the
 * target up in the default Realm. Only when it is absent does it fetch it through IrlApi and store
 * it in a write transaction; both paths then run the same CodeBlock to open the screen. Tab images
 * are redrawn by resetting all four to inactive and then marking one active, with the tab index
 * constants used as list positions and navigation stack indexes.
 */
package co.pridalor.irl.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import co.pridalor.irl.R;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.application.BaseApplication;
import co.pridalor.irl.fragments.CurrentUserProfileFragment;
import co.pridalor.irl.fragments.ExploreFragment;
import co.pridalor.irl.fragments.HomeFragment;
import co.pridalor.irl.fragments.NotificationsFragment;
import co.pridalor.irl.fragments.ReceiveNominationsFragment;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.ReceiveNominationsFragmentInteractionListener;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.Nomination;
import co.pridalor.irl.models.realm.SuggestedInvite;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.models.realm.UserNomination;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.modules.DelayedExecuter;
import co.pridalor.irl.network.FirebaseApi;
import co.pridalor.irl.network.IrlApi;

import com.ncapdevi.fragnav.FragNavController;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements RootFragmentListener so FragNavController can recreate a tab's root through
 * getRootFragment. Implements ReceiveNominationsFragmentInteractionListener so the nominations
 * fragment can close itself through receiveNominationsDone.
 */
public class MainActivity extends BaseActivity implements FragNavController.RootFragmentListener, ReceiveNominationsFragmentInteractionListener {

    // Unique Identifier for each tab fragment.
    private static final int HOME_INDEX = 0;
    /**
     * These indexes must stay 0 to 3 in tab order. They are passed to switchTab and used as
     * ArrayList insert positions in the two image helpers, where a gap in the sequence would make
     * add(index, element) throw IndexOutOfBoundsException.
     */
    private static final int EXPLORE_INDEX = 1;
    private static final int NOTIFICATIONS_INDEX = 2;
    private static final int PROFILE_INDEX = 3;

    /**
     * Created in activityOnCreate with savedInstanceState so restored tab stacks carry over, then
     * built once in initializeBottomNavigationBar.
     */
    private FragNavController.Builder mBuilder;
    /**
     * Stays null when activityOnCreate returns early for a signed-out user, which is why
     * onSaveInstanceState checks it before use.
     */
    private FragNavController mNavController;
    /**
     * A new receiver is created on each resume by registerMainReceiver and unregistered again in
     * onPause.
     */
    private MainReceiver mainReceiver;
    /**
     * Records whether the notifications icon shows its active variant, so
     * disableAllBottomNavigationTabImages keeps that variant when resetting the tab images.
     */
    private boolean isShowingActiveNotifs = false;
    /**
     * Handed to Helper.disableDoubleClicking on each create-invite tap and replaced by the value
     * it returns.
     */
    private long mLastClickTime = 0l;
    /**
     * Last index passed to setActiveBottomNavigationBarTab. It starts at 0, so the first resume
     * highlights the home tab.
     */
    private int lastTab;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //You can only do fragment sensitive transactions prior to Activity#onSaveInstanceState
        if (mNavController != null) {
            // Saves the tab stacks into the bundle that newBuilder reads back in activityOnCreate
            // after recreation.
            mNavController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Wrapped in try because unregisterReceiver throws when the receiver was never registered,
        // as happens when activityOnResume returned early before registerMainReceiver.
        try { unregisterReceiver(mainReceiver); } catch (Exception e) {}
    }

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        // Checked before setContentView. Without a user the app reboots and nothing is built, so
        // mBuilder and mNavController stay null.
        if (CurrentUser.get() == null) {
            // user is not logged in.
            BaseApplication.reBoot(MainActivity.this);
            return;
        }

        setContentView(R.layout.activity_main);

        // R.id.content_fragment is the container that holds the tab root fragments. Nominations
        // screens go into R.id.content_activity instead.
        mBuilder = FragNavController.newBuilder(savedInstanceState, getSupportFragmentManager(), R.id.content_fragment);

        initializeViews();

        // Starts listening for new notifications through FirebaseApi on every creation of this
        // activity.
        new FirebaseApi(this).listenForNewNotifs();
    }

    @Override
    public void activityOnResume() {
        if (CurrentUser.get() == null) {
            // user is not logged in.
            BaseApplication.reBoot(MainActivity.this);
            return;
        }

        // Only the lastTab image is switched to its selected variant here. The other images keep
        // whatever they showed before the pause.
        setActiveBottomNavigationBarTab(lastTab);
        registerMainReceiver();
        // Replays the current intent so a launch intent is routed after the views exist. Because
        // onNewIntent ends with setIntent(null), a later resume passes null and routes nothing
        // twice.
        onNewIntent(getIntent());

        if (CurrentUser.isSignedIn()) {
            // Sets the notifications icon from the stored hasActivity flag of the current user.
            activityHasChanged(CurrentUser.get().realmGet$hasActivity());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored before routing so shouldPresentSendNomsActivity, which reads getIntent(), sees
        // this same intent.
        setIntent(intent);

        if (CurrentUser.get() == null) {
            // user is not logged in.
            BaseApplication.reBoot(MainActivity.this);
            return;
        }

        // The user check comes first, then this null check. activityOnResume passes getIntent(),
        // which is null once an earlier call has already routed the intent.
        if (intent == null) { return; }

        // determine where we are to redirect
        if (intent.hasExtra("object")) {
            final String object = intent.getStringExtra("object");
            if (!Helper.isEmpty(object)) {
                if (object.equals("user")) {
                    // if it is going to a user, open user
                    final String userIdString = intent.getStringExtra("user_id");
                    // The id arrives as a string extra. It is parsed to an int for the Realm
                    // query, and the raw string is reused as the request parameter.
                    final int userId = Integer.parseInt(userIdString);
                    // One CodeBlock serves both the cached path and the fetched path, so the
                    // profile opens the same way either way.
                    final CodeBlock showUserBlock = new CodeBlock() {
                        @Override
                        public void run(Object userObj) {
                            final User user = (User)userObj;
                            goToProfile(user);
                        }
                    };

                    // findFirst returns null when the user is not cached locally, which sends the
                    // flow to the network request below.
                    final User existingUser = Realm.getDefaultInstance().where(User.class)
                            .equalTo("id", userId).findFirst();
                    if (existingUser != null) {
                        showUserBlock.run(existingUser);
                    } else {
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", userIdString);

                        new IrlApi(this).getUser(new AsyncHttpInterface() {
                            @Override
                            public void onSuccess(JSONObject responseJSON) {
                                try {
                                    Realm realm = Realm.getDefaultInstance();
                                    // The fetched user is written to Realm before the profile
                                    // opens, so a later intent for the same id takes the local
                                    // path.
                                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                                    User user = User.createOrUpdateWithValue(realm, responseJSON.getJSONObject("user"));
                                    RealmHelper.commitWriteTransaction(realm);
                                    showUserBlock.run(user);
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onError(String errorMessage) {

                            }
                        }, params);
                    }
                } else if (object.equals("invite")) {
                    final String inviteIdString = intent.getStringExtra("invite_id");
                    final int inviteId = Integer.parseInt(inviteIdString);
                    // Passed through unchanged to InviteActivity and is null when the extra is
                    // absent.
                    final String type = intent.hasExtra("type") ? intent.getStringExtra("type") : null;
                    final CodeBlock showInviteBlock = new CodeBlock() {
                        @Override
                        public void run(Object inviteObj) {
                            Intent intent = new Intent(MainActivity.this, InviteActivity.class);
                            // InviteActivity receives only the id, not the invite object. On the
                            // fetch path the invite is stored in Realm before this block runs.
                            intent.putExtra("invite_id", inviteId);
                            intent.putExtra("type", type);
                            startActivity(intent);
                        }
                    };

                    final Invite existingInvite = Realm.getDefaultInstance().where(Invite.class)
                            .equalTo("id", inviteId).findFirst();
                    if (existingInvite != null) {
                        showInviteBlock.run(existingInvite);
                    } else {
                        IrlApi irlApi = new IrlApi(this);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("invite_id", inviteIdString);

                        irlApi.getInvite(new AsyncHttpInterface() {
                            @Override
                            public void onSuccess(JSONObject responseJSON) {
                                try {
                                    Realm realm = Realm.getDefaultInstance();
                                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                                    Invite invite = Invite.createOrUpdateWithValue(realm, responseJSON.getJSONObject("invite"));
                                    // The fetched invite is added to the current user's invites
                                    // inside the same write transaction that creates it.
                                    CurrentUser.get().realmGet$invites().add(invite);
                                    RealmHelper.commitWriteTransaction(realm);
                                    showInviteBlock.run(invite);
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onError(String errorMessage) {

                            }
                        }, params);
                    }
                } else if (object.equals("nomination")) {
                    String action = intent.getStringExtra("action");
                    String objectIdString = intent.getStringExtra("object_id");
                    final int nominationId = Integer.parseInt(objectIdString);
                    // The nominator id defaults to 0 when no "user_id" extra is present. The local
                    // lookup below matches on both nominationId and userId, so a missing extra
                    // searches for userId 0.
                    int nominatorId = 0;
                    if (intent.hasExtra("user_id")) {
                        nominatorId = Integer.parseInt(intent.getStringExtra("user_id"));
                    }
                    // Only the "view" action is routed. Any other action value leaves this branch
                    // without doing anything.
                    if (!Helper.isEmpty(action) && action.equals("view")) {
                        UserNomination userNomination = Realm.getDefaultInstance().where(UserNomination.class).equalTo("nominationId", nominationId).equalTo("userId", nominatorId).findFirst();
                        final CodeBlock showNominationBlock = new CodeBlock() {
                            @Override
                            public void run(Object userNominationObj) {
                                UserNomination userNomination = (UserNomination) userNominationObj;
                                // The store is queried again by id because newInstance takes
                                // RealmResults. The result is a list holding this single
                                // nomination, the same shape showUnseenNominations passes.
                                ReceiveNominationsFragment fragment = ReceiveNominationsFragment.newInstance(Realm.getDefaultInstance().where(UserNomination.class).equalTo("id", userNomination.realmGet$id()).findAll());
                                // Shown in R.id.content_activity rather than a tab container, so
                                // it covers the tab content.
                                goToFragment(fragment, R.id.content_activity, false);
                            }
                        };

                        if (userNomination != null) {
                            showNominationBlock.run(userNomination);
                        } else {
                            IrlApi irlApi = new IrlApi(this);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("nomination_id", objectIdString);
                            params.put("nominator_id", Integer.toString(nominatorId));
                            irlApi.getNomination(new AsyncHttpInterface() {
                                @Override
                                public void onSuccess(JSONObject responseJSON) {
                                    try {
                                        Realm realm = Realm.getDefaultInstance();
                                        RealmHelper.beginWriteTransactionIfNeeded(realm);
                                        CurrentUser currentUser = CurrentUser.get();
                                        JSONObject nominationJson = responseJSON.getJSONObject("nomination");
                                        Nomination nomination = Nomination.createOrUpdateWithValue(realm, nominationJson);
                                        // The same JSON object builds both the Nomination and the
                                        // UserNomination, and addUserNomination links them to the
                                        // current user within the open transaction.
                                        UserNomination userNomination = UserNomination.createOrUpdateWithValue(realm, nominationJson);
                                        currentUser.addUserNomination(nomination, userNomination, nominationJson, realm);
                                        RealmHelper.commitWriteTransaction(realm);
                                        showNominationBlock.run(userNomination);
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {

                                }
                            }, params);
                        }
                    }
                } else if (object.equals("suggested_invite")) {
                    final int suggestedInviteId;

                    // Prefers the "suggested_invite_id" extra and falls back to "object_id" when
                    // it is missing.
                    if (intent.hasExtra("suggested_invite_id")) {
                        String objectIdString = intent.getStringExtra("suggested_invite_id");
                        suggestedInviteId = Integer.parseInt(objectIdString);
                    } else {
                        String objectIdString = intent.getStringExtra("object_id");
                        suggestedInviteId = Integer.parseInt(objectIdString);
                    }

                    final CodeBlock showSuggestedInviteBlock = new CodeBlock() {
                        @Override
                        public void run(Object inviteObj) {
                            SuggestedInvite suggestedInvite = (SuggestedInvite) inviteObj;

                            Intent intent = new Intent(MainActivity.this, CreateInviteActivity.class);
                            // Opens CreateInviteActivity in creating mode, seeded with the
                            // suggested invite's id instead of a gradient.
                            intent.putExtra("isCreatingInvite", true);
                            intent.putExtra("suggestedInviteId", suggestedInvite.realmGet$id());
                            startActivity(intent);
                        }
                    };

                    SuggestedInvite suggestedInvite = Realm.getDefaultInstance().where(SuggestedInvite.class).equalTo("id", suggestedInviteId).findFirst();
                    if (suggestedInvite != null) {
                        showSuggestedInviteBlock.run(suggestedInvite);
                    } else {
                        IrlApi irlApi = new IrlApi(this);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("suggested_invite_id", Integer.toString(suggestedInviteId));

                        irlApi.getSuggestedInvite(new AsyncHttpInterface() {
                            @Override
                            public void onSuccess(JSONObject responseJSON) {
                                try {
                                    Realm realm = Realm.getDefaultInstance();
                                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                                    SuggestedInvite suggestedInvite = SuggestedInvite.createOrUpdateWithValue(realm, responseJSON.getJSONObject("suggested_invite"));
                                    RealmHelper.commitWriteTransaction(realm);
                                    showSuggestedInviteBlock.run(suggestedInvite);
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onError(String errorMessage) {

                            }
                        }, params);
                    }
                }
            }
        } else if (intent.hasExtra("action")) {
            // Only an action of "send_noms" with contacts permission granted qualifies. The screen
            // then opens after 2800 ms through DelayedExecuter.
            if (shouldPresentSendNomsActivity()) {
                new DelayedExecuter(new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        Intent intent = new Intent(MainActivity.this, SendNominationsActivity.class);
                        // The transition override is set just before startActivity so the slide
                        // animation applies to this launch.
                        overridePendingTransition(R.animator.slide_in_from_left, R.animator.slide_out_to_left);
                        startActivity(intent);
                    }
                }).executeDelayed(2800l);
            }
        }

        // Clearing the intent makes the next activityOnResume replay a null intent instead of
        // routing the same target again.
        setIntent(null);
    }

    /**
     * Returns true only when the current intent carries action "send_noms" and
     * CurrentUser.hasGrantedContacts is true. Empty, missing or other actions and a null intent
     * all give false.
     */
    public boolean shouldPresentSendNomsActivity() {
        Intent intent = getIntent();
        if (intent == null) { return false; }
        String action = getIntent().getStringExtra("action");
        if (!Helper.isEmpty(action)) {
            if (action.equals("send_noms")) {
                return CurrentUser.hasGrantedContacts(MainActivity.this);
            }
        }
        return false;
    }

    /**
     * Requires mNavController to be built, since the inactive case asks it for the current stack.
     * For example, false while the notifications stack is shown gives notifs_selected, and false
     * on another tab gives the plain notifs icon.
     */
    public void activityHasChanged(boolean active) {
        ImageView notifIconImageView = (ImageView)findViewById(R.id.notificationsTabImage);
        if (active) {
            isShowingActiveNotifs = true;
            notifIconImageView.setImageResource(R.mipmap.notifs_active);
        } else {
            isShowingActiveNotifs = false;
            if ( mNavController.getCurrentStackIndex() == NOTIFICATIONS_INDEX ) {
                notifIconImageView.setImageResource(R.mipmap.notifs_selected);
            } else {
                notifIconImageView.setImageResource(R.mipmap.notifs);
            }
        }
    }

    private void registerMainReceiver() {
        // One receiver listens for the four action strings from AppConstants: explore, profile,
        // home and notification.
        IntentFilter intentFilter = new IntentFilter(AppConstants.exploreFilePath);
        intentFilter.addAction(AppConstants.profileFilePath);
        intentFilter.addAction(AppConstants.homeFilePath);
        intentFilter.addAction(AppConstants.notificationFilePath);
        mainReceiver = new MainReceiver();
        registerReceiver(mainReceiver, intentFilter);
    }

    private void initializeBottomNavigationBar() {
        // The list order must match the index constants, because FragNavController takes root
        // fragments by position. The list size of 4 is also passed as the root count.
        final List<Fragment> fragments = new ArrayList<>(4);

        // add your fragments
        fragments.add(HomeFragment.newInstance());
        fragments.add(ExploreFragment.newInstance());
        fragments.add(NotificationsFragment.newInstance());
        fragments.add(CurrentUserProfileFragment.newInstance(CurrentUser.get().getUser()));

        mBuilder.rootFragmentListener(this, fragments.size());
        mBuilder.rootFragments(fragments);
        mNavController = mBuilder.build();

        // Each tab handler first resets every image, then highlights its own tab, which also
        // updates lastTab, and then switches the navigation stack.
        final View componentIrlBottomNavigationBar = findViewById(R.id.componentIrlBottomNavigationBar);
        componentIrlBottomNavigationBar.findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAllBottomNavigationTabImages();
                setActiveBottomNavigationBarTab(HOME_INDEX);
                mNavController.switchTab(HOME_INDEX);
            }
        });
        componentIrlBottomNavigationBar.findViewById(R.id.exploreTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAllBottomNavigationTabImages();
                setActiveBottomNavigationBarTab(EXPLORE_INDEX);
                mNavController.switchTab(EXPLORE_INDEX);
            }
        });
        componentIrlBottomNavigationBar.findViewById(R.id.createInviteTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch runs inside disableDoubleClicking, and the returned timestamp becomes
                // the reference for the next tap.
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        disableAllBottomNavigationTabImages();
                        // The tab is disabled while the launch intent is prepared and is
                        // re-enabled on both exit paths below.
                        componentIrlBottomNavigationBar.findViewById(R.id.createInviteTab).setEnabled(false);
                        Intent intent = new Intent(MainActivity.this, CreateInviteActivity.class);
                        intent.putExtra("isCreatingInvite", true);
                        intent.putExtra("editingInviteId", 0);
                        intent.putExtra("addingPeopleToInviteId", 0);
                        intent.putExtra("suggestedInviteId", 0);
                        int gradientId = Gradient.randomGradientId();
                        // A gradient id of 0 aborts the launch and only re-enables the tab.
                        if (gradientId == 0) {
                            componentIrlBottomNavigationBar.findViewById(R.id.createInviteTab).setEnabled(true);
                            return;
                        }
                        intent.putExtra("gradientId", gradientId);
                        startActivity(intent);
                        componentIrlBottomNavigationBar.findViewById(R.id.createInviteTab).setEnabled(true);
                    }
                });
            }
        });
        componentIrlBottomNavigationBar.findViewById(R.id.notificationsTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAllBottomNavigationTabImages();
                setActiveBottomNavigationBarTab(NOTIFICATIONS_INDEX);
                mNavController.switchTab(NOTIFICATIONS_INDEX);
                // Called after switchTab so getCurrentStackIndex already returns
                // NOTIFICATIONS_INDEX. That yields the selected icon and clears the unread state;
                // reversing the order would show the plain icon.
                activityHasChanged(false);
            }
        });
        componentIrlBottomNavigationBar.findViewById(R.id.profileTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAllBottomNavigationTabImages();
                setActiveBottomNavigationBarTab(PROFILE_INDEX);
                mNavController.switchTab(PROFILE_INDEX);
            }
        });
    }

    /**
     * Builds a view-id to image-id map for each of the four image tabs and applies every inactive
     * image. The create-invite tab has no image here, and the notifications entry keeps
     * notifs_active while isShowingActiveNotifs is true.
     */
    private void disableAllBottomNavigationTabImages() {
        List<HashMap<String, Integer>> inactiveTabSections = new ArrayList<>();
        HashMap<String, Integer> homeSection = new HashMap<>();
        homeSection.put("imageViewId", R.id.homeTabImage);
        homeSection.put("imageId", R.mipmap.home);

        HashMap<String, Integer> exploreSection = new HashMap<>();
        exploreSection.put("imageViewId", R.id.exploreTabImage);
        exploreSection.put("imageId", R.mipmap.explore);

        HashMap<String, Integer> notificationsSection = new HashMap<>();
        notificationsSection.put("imageViewId", R.id.notificationsTabImage);
        notificationsSection.put("imageId", isShowingActiveNotifs ? R.mipmap.notifs_active : R.mipmap.notifs);

        HashMap<String, Integer> profileSection = new HashMap<>();
        profileSection.put("imageViewId", R.id.profileTabImage);
        profileSection.put("imageId", R.mipmap.profile);

        // this is important. the order is determined by the tabs
        inactiveTabSections.add(HOME_INDEX, homeSection);
        inactiveTabSections.add(EXPLORE_INDEX, exploreSection);
        inactiveTabSections.add(NOTIFICATIONS_INDEX, notificationsSection);
        inactiveTabSections.add(PROFILE_INDEX, profileSection);

        // Each entry is applied in list order. Since every image is reset, calling
        // setActiveBottomNavigationBarTab afterwards leaves exactly one tab highlighted.
        for (HashMap<String, Integer> section : inactiveTabSections) {
            ImageView imageView = (ImageView)findViewById(section.get("imageViewId"));
            imageView.setImageResource(section.get("imageId"));
        }
    }

    /**
     * Changes only one image. For example, tabId 2 looks up the third entry and sets
     * notificationsTabImage to notifs_selected, then stores 2 in lastTab. A tabId outside 0 to 3
     * makes get throw IndexOutOfBoundsException.
     */
    private void setActiveBottomNavigationBarTab(int tabId) {
        List<HashMap<String, Integer>> activeTabSections = new ArrayList<>();
        HashMap<String, Integer> homeSection = new HashMap<>();
        homeSection.put("imageViewId", R.id.homeTabImage);
        homeSection.put("imageId", R.mipmap.home_selected);

        HashMap<String, Integer> exploreSection = new HashMap<>();
        exploreSection.put("imageViewId", R.id.exploreTabImage);
        exploreSection.put("imageId", R.mipmap.explore_selected);

        HashMap<String, Integer> notificationsSection = new HashMap<>();
        notificationsSection.put("imageViewId", R.id.notificationsTabImage);
        notificationsSection.put("imageId", R.mipmap.notifs_selected);

        HashMap<String, Integer> profileSection = new HashMap<>();
        profileSection.put("imageViewId", R.id.profileTabImage);
        profileSection.put("imageId", R.mipmap.profile_selected);

        // this is important. the order is determined by the tabs
        activeTabSections.add(HOME_INDEX, homeSection);
        activeTabSections.add(EXPLORE_INDEX, exploreSection);
        activeTabSections.add(NOTIFICATIONS_INDEX, notificationsSection);
        activeTabSections.add(PROFILE_INDEX, profileSection);

        HashMap<String, Integer> activeSection = activeTabSections.get(tabId);
        ImageView activeImage = (ImageView)findViewById(activeSection.get("imageViewId"));
        activeImage.setImageResource(activeSection.get("imageId"));
        lastTab = tabId;
    }

    /**
     * FragNavController calls this to recreate a tab's root fragment. It uses the same factories
     * as the initial list in initializeBottomNavigationBar and throws for any index other than the
     * four constants.
     */
    @Override
    public Fragment getRootFragment(int index) {
        switch (index) {
            case HOME_INDEX:
                return HomeFragment.newInstance();
            case EXPLORE_INDEX:
                return ExploreFragment.newInstance();
            case NOTIFICATIONS_INDEX:
                return NotificationsFragment.newInstance();
            case PROFILE_INDEX:
                return CurrentUserProfileFragment.newInstance(CurrentUser.get().getUser());
        }
        throw new IllegalStateException("Need to send an index that we know");
    }

    @Override
    public void initializeViews() {
        // Everything view-related for this screen is the bottom bar, so this only delegates to
        // initializeBottomNavigationBar.
        initializeBottomNavigationBar();
    }

    @Override
    public void receiveNominationsDone() {
        // Leaves the nominations fragment through the activity's normal back handling.
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // contacts permission request
            case 13:
                // Request code 13 handles the contacts permission. When the first result is
                // granted, the phone's contacts are synced through ContactBookParser.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ContactBookParser.syncContactsInPhone(this, true);
                } else if (permissions.length > 0){
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                }
                break;
            default:
                // Any request code other than 13 is passed to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Collects every UserNomination whose seen flag is false and shows them in one
     * ReceiveNominationsFragment placed over R.id.content_activity.
     */
    public void showUnseenNominations() {
        RealmResults<UserNomination> unseenNominations = Realm.getDefaultInstance().where(UserNomination.class).equalTo("seen", false).findAll();
        ReceiveNominationsFragment fragment = ReceiveNominationsFragment.newInstance(unseenNominations);
        goToFragment(fragment, R.id.content_activity, false);
    }

    /**
     * Registered in registerMainReceiver for the four AppConstants actions and unregistered in
     * onPause.
     */
    class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
