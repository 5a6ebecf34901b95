/*
 * Shows one invite loaded from Realm by the id in the launching intent, and puts its chat and
 * people pages in a ViewPager with two tappable tabs. The invite's title and date fields are
 * copied into fields here on create, and again each time Realm reports a change to the invite. The
 * tool fragments read and overwrite those copies through InviteActivityInteractionListener. Photo
 * and place-picker results come back through onActivityResult and are posted to the server. The
 * result is then either sent as a chat or written back into Realm, which fires the same change
 * listener. A receiver registered in activityOnResume and unregistered in onPause passes emoji
 * broadcasts to the pager adapter.
 */
package co.pridalor.irl.activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.fragments.invite.tools.poll.ShowPollFragment;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.InviteActivityInteractionListener;
import co.pridalor.irl.interfaces.ReceiveNominationsFragmentInteractionListener;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.Emoji;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.Poll;
import co.pridalor.irl.modules.PhotoAndCameraModule;
import co.pridalor.irl.modules.notification.shared_preferences.SharedPreferencesInviteNotification;
import co.pridalor.irl.network.FirebaseApi;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.adapters.InviteViewPagerAdapter;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An opened invite: its chat and people pages, with the invite tools in content_sub_activity and
 * the full-screen overlays in content_activity. It keeps the date state the tools read and write.
 */
public class InviteActivity extends BaseActivity implements InviteActivityInteractionListener, ReceiveNominationsFragmentInteractionListener {

    /**
     * The Realm-managed invite found in activityOnCreate; every other member reads it, including
     * the callbacks and the change listener.
     */
    private Invite mInvite;
    /**
     * Both are taken from the intent extras and handed unchanged to InviteViewPagerAdapter, which
     * decides what they do.
     */
    private String mType;
    private boolean mOpenChatMenu;
    private InviteViewPagerAdapter mInviteViewPagerAdapter;
    private PhotoAndCameraModule mPhotoAndCameraModule;
    private InviteReceiver mInviteReceiver;
    /**
     * The chat whose text bubble was long-pressed last, for the context menu.
     */
    private Chat mContextMenuChat;

    /**
     * Working copies of the invite's date state. mFollowInvite overwrites them from Realm on
     * create and on every change to the invite. didSelectDates and the setters overwrite them from
     * the tools in between, so a Realm update replaces any choice a tool has not saved yet.
     */
    private String mStartDate;
    private String mEndDate;
    private boolean mStartTimeSet;
    private boolean mHasDateRange;

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);

        // MainActivity, the home feed and CreateInviteActivity store the invite before opening it.
        Bundle b = getIntent().getExtras();
        // Looks up by the int extra invite_id; Bundle.getInt gives 0 when that extra is absent,
        // and findFirst gives null when no stored invite matches.
        mInvite = Realm.getDefaultInstance().where(Invite.class).equalTo("id", b.getInt("invite_id")).findFirst();
        mType = b.getString("type");
        // Bundle.getBoolean gives false when the extra is absent, so callers that do not set it
        // get the default behaviour.
        mOpenChatMenu = b.getBoolean("open_chat_menu");

        mPhotoAndCameraModule = new PhotoAndCameraModule(this);
        // Seeds the emoji table before the pager builds the chat pages.
        mLoadEmojis();
        // Its writes to Realm reach this screen through the change listener added below.
        new FirebaseApi(this).listenForInviteData(mInvite);

        initializeViews();
        // Fills the title and dates once now, because the listener fires only on later changes.
        mFollowInvite();
        // The edit screen and FirebaseApi write the invite's changes into Realm.
        mInvite.addChangeListener(new RealmChangeListener<Invite>() {
            @Override
            public void onChange(Invite invite) {
                mFollowInvite();
            }
        });
    }

    /**
     * Shows the invite's title and takes its date state, which the tools read.
     */
    private void mFollowInvite() {
        ((TextView) findViewById(R.id.textViewTitle)).setText(mInvite.realmGet$title());
        mStartDate = mInvite.realmGet$serverDateString();
        mEndDate = mInvite.realmGet$serverEndDateString();
        mStartTimeSet = mInvite.realmGet$startTimeSet();
        mHasDateRange = mInvite.realmGet$hasDateRange();
    }

    @Override
    public void initializeViews() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter keeps this activity as its listener, so its fragments call back into the
        // interface methods further down.
        mInviteViewPagerAdapter = new InviteViewPagerAdapter(getSupportFragmentManager(), this, mInvite, mType, mOpenChatMenu);
        viewPager.setAdapter(mInviteViewPagerAdapter);

        final TextView textViewChatTab = (TextView) findViewById(R.id.textViewChatTab);
        final TextView textViewPeopleTab = (TextView) findViewById(R.id.textViewPeopleTab);
        textViewChatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(InviteViewPagerAdapter.CHAT_POSITION);
            }
        });
        textViewPeopleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(InviteViewPagerAdapter.PEOPLE_POSITION);
            }
        });
        // The tab of the page shown is in the primary colour.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each tab is compared with the selected page: on CHAT_POSITION the chat tab gets
                // primary and the people tab gs60, and the other way round on PEOPLE_POSITION.
                textViewChatTab.setTextColor(getResources().getColor(position == InviteViewPagerAdapter.CHAT_POSITION ? R.color.primary : R.color.gs60));
                textViewPeopleTab.setTextColor(getResources().getColor(position == InviteViewPagerAdapter.PEOPLE_POSITION ? R.color.primary : R.color.gs60));
            }
        });

        findViewById(R.id.textViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View textViewMenu = findViewById(R.id.textViewMenu);
        textViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup calls back with the text of the tapped button, which is matched
                // against the unjoin string resource.
                mInvite.getPopupMenu(InviteActivity.this, textViewMenu, new CodeBlock() {
                    @Override
                    public void run(Object selectedButtonText) {
                        // Leaving the invite from here brings the join banner back.
                        if (selectedButtonText.equals(getString(R.string.unjoin))) {
                            mInviteViewPagerAdapter.unjoinTapped();
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    public void activityOnResume() {
        mInviteReceiver = new InviteReceiver();
        // The filter names the action the chat broadcasts; only that action reaches
        // InviteReceiver.
        registerReceiver(mInviteReceiver, new IntentFilter("com.irl.irl.emojisAdded"));

        // Opening the invite clears its badges and the notifications stacked for it.
        mInvite.removeBadge(false, true, this);
        SharedPreferencesInviteNotification sharedPreferencesInviteNotification = new SharedPreferencesInviteNotification();
        // The stored notification data is keyed by the invite id, so setting it selects which
        // stacked notifications are deleted.
        sharedPreferencesInviteNotification.id = mInvite.realmGet$id();
        sharedPreferencesInviteNotification.deleteSharedPreferencesData(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered only once activityOnResume has run.
        try { unregisterReceiver(mInviteReceiver); } catch (Exception e) {}
    }

    /**
     * Fills Realm's emoji list from the catalogue in res/raw the first time an invite opens.
     */
    private void mLoadEmojis() {
        Realm realm = Realm.getDefaultInstance();
        // Any stored emoji counts as seeded, so the catalogue is read at most until one load
        // succeeds.
        if (realm.where(Emoji.class).count() > 0) {
            return;
        }
        try {
            JSONArray emojis = Helper.getJsonObjectFromRaw(R.raw.emojis, this).getJSONArray("emojis");
            // The whole catalogue goes in one transaction, committed only after the loop.
            RealmHelper.beginWriteTransactionIfNeeded(realm);
            for (int i = 0; i < emojis.length(); i++) {
                // Each entry is stored with its position in the file, 0 for the first.
                Emoji.createOrUpdateWithValue(realm, emojis.getJSONObject(i), i);
            }
            RealmHelper.commitWriteTransaction(realm);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The module asks for camera and storage permissions through this activity, so it needs
        // their results.
        mPhotoAndCameraModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The module sees every result, cancelled ones included, before the RESULT_OK check below.
        mPhotoAndCameraModule.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PhotoAndCameraModule.CONFIRMED_PHOTO_REQUEST_CODE) {
            // The module has written the cropped photo to this file; the server keeps it and
            // gives back the URL that every member loads.
            RequestParams params = new RequestParams();
            params.put("invite_id", mInvite.realmGet$id());
            try {
                // Loopj's RequestParams.put with a File throws FileNotFoundException when the file
                // is missing; then no upload is made.
                params.put("picture", new File(mPhotoAndCameraModule.currentPhotoPath));
            } catch (FileNotFoundException e) {
                return;
            }
            IrlApi irlApi = new IrlApi(this);
            irlApi.showDefaultLoader("Uploading");
            irlApi.postChatPicture(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The chat is sent with empty text and the picture URL from the response.
                    mInvite.sendChat(InviteActivity.this, "", response.optString("picture"), false, true, false);
                }

                @Override
                public void onError(String error) {
                }
            }, params);
        } else if (requestCode == ChatFragment.LOCATION_PICK_REQUEST_CODE) {
            // Reads the chosen place from the picker's result intent.
            Place place = PlacePicker.getPlace(this, data);
            RequestParams params = new RequestParams();
            params.put("invite_id", mInvite.realmGet$id());
            params.put("location_name", place.getName().toString());
            params.put("address", place.getAddress().toString());
            params.put("latitude", Double.toString(place.getLatLng().latitude));
            params.put("longitude", Double.toString(place.getLatLng().longitude));

            IrlApi irlApi = new IrlApi(this);
            irlApi.showDefaultLoader("Saving Changes");
            irlApi.addSuccessMessage("Saved");
            irlApi.postUpdateInvite(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The response's invite is stored in Realm. When it is this invite, the write
                    // fires the change listener set in activityOnCreate, which refreshes the title
                    // and dates.
                    Realm realm = Realm.getDefaultInstance();
                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                    try {
                        Invite.createOrUpdateWithValue(realm, response.getJSONObject("invite"));
                    } catch (Exception e) {
                    }
                    // Runs even when parsing fails, so the transaction begun above is still
                    // committed.
                    RealmHelper.commitWriteTransaction(realm);
                }

                @Override
                public void onError(String error) {
                }
            }, params);
        }
    }

    @Override
    public Invite getInvite() {
        return mInvite;
    }

    @Override
    public int getInviteId() {
        return mInvite.realmGet$id();
    }

    @Override
    public void showPoll(Poll poll) {
        goToFragment(ShowPollFragment.newInstance(poll.realmGet$key()), R.id.content_sub_activity, false);
    }

    /**
     * ChatAdapter has registered the bubble for a context menu; the long press that called this
     * was consumed, so the menu is opened here.
     */
    @Override
    public void setContextMenuChat(Chat chat, View view) {
        // Stored before the menu opens, because onContextItemSelected reads it and is given no
        // chat of its own.
        mContextMenuChat = chat;
        openContextMenu(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu has this single item, so onContextItemSelected does not check which item was
        // chosen.
        menu.add("Copy");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the stored chat's message text as plain text labelled chat.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("chat", mContextMenuChat.realmGet$message()));
        Helper.toast(this, "Copied", Toast.LENGTH_SHORT);
        return true;
    }

    @Override
    public void didSelectDates(String startDate, String endDate) {
        // Only the local copies change; nothing is written to the invite here.
        mStartDate = startDate;
        mEndDate = endDate;
    }

    @Override
    public String getStartDate() {
        return mStartDate;
    }

    @Override
    public String getEndDate() {
        return mEndDate;
    }

    @Override
    public void setStartTimeSet(boolean set) {
        // Kept until the next mFollowInvite, which resets it from the invite.
        mStartTimeSet = set;
    }

    @Override
    public boolean getStartTimeSet() {
        return mStartTimeSet;
    }

    @Override
    public void setHasDateRange(boolean hasRange) {
        mHasDateRange = hasRange;
    }

    @Override
    public void inviteMoreFriends() {
        // Reuses the invite-creation screen to add people to this invite rather than create a new
        // one.
        Intent intent = new Intent(this, CreateInviteActivity.class);
        intent.putExtra("isCreatingInvite", false);
        intent.putExtra("addingPeopleToInviteId", mInvite.realmGet$id());
        startActivity(intent);
    }

    @Override
    public void receiveNominationsDone() {
        // Leaves the nominations step by going back, as a hardware back press would.
        onBackPressed();
    }

    /**
     * Chat sends this broadcast when reactions change, so the chat keeps its scroll position.
     */
    class InviteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter passes the change on to its pages.
            mInviteViewPagerAdapter.emojisAdded();
        }
    }
}
