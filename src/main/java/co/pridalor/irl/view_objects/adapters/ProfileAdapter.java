/*
 * A RecyclerView adapter for one user's profile screen with three tabs: past invites, friends and
 * nominations. mSetItems clears the rows and appends a profile header and a nav row, then the
 * active tab's rows, each paired with a view-type constant. onCreateViewHolder inflates a layout
 * per type, and onBindViewHolder casts the stored item to match. Nav taps switch currentView and
 * rebuild the list; refresh rebuilds the current tab after menu actions or deletions. Whether user
 * is the current user decides many branches, and every debounced tap shares the mLastClickTime
 * field.
 */
package co.pridalor.irl.view_objects.adapters;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.AddFriendsActivity;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.activities.CreateInviteActivity;
import co.pridalor.irl.activities.ProfileSettingsActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.enums.Enums;
import co.pridalor.irl.fragments.BaseProfileFragment;
import co.pridalor.irl.fragments.ImageViewDetailsFragment;
import co.pridalor.irl.fragments.ReceiveNominationsFragment;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.BaseRealm;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.Nomination;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.models.realm.UserNomination;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ComponentProfilePicture;
import co.pridalor.irl.view_objects.ViewHolders;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ProfileAdapter extends BaseRecyclerViewAdapter {
    /**
     * View-type codes stored beside each item. Both view-holder switches branch on them, and any
     * code without a case, NOMINATION included, takes the nomination branch.
     */
    private static final int PROFILE_HEADER = 0;
    private static final int NAV = 1;
    private static final int EMPTY_INVITES = 2;
    private static final int INVITES_HEADER = 3;
    private static final int INVITES_DATE_HEADER = 4;
    private static final int INVITE = 5;
    private static final int HIDDEN_INVITE = 6;
    private static final int PEOPLE_HEADER = 7;
    private static final int USER = 8;
    private static final int CONTACT = 9;
    /**
     * Public, unlike the other codes, yet neither switch has a case for it; nominations are
     * handled by the default branches.
     */
    public static final int NOMINATION = 10;
    private static final int ALLOW_CONTACTS = 11;
    private static final int SEARCH_BAR = 12;
    /**
     * Profile owner whose rows are shown. isCurrentUser on it selects owner-only controls
     * (settings, visibility menus, nomination delete) versus visitor controls (back arrow, friend
     * or invite button, upvoting).
     */
    public User user;
    /**
     * Starts empty and is not filled in this class; mSetItems reads it for the friends tab. A
     * String becomes a header, or the search bar when it equals "search_bar". A User becomes a
     * USER row, and any other object a CONTACT row.
     */
    public ArrayList<Object> addFriendsArray = new ArrayList<>();
    /**
     * Active tab: "invites", "friends", or any other value for nominations (the nav uses "noms").
     * mSetItems sets it, and the nav listeners compare against it to skip reloading the tab
     * already shown.
     */
    public String currentView = "invites";
    /**
     * mSetNav calls into this on every tab switch, so it must be non-null by the time the nav row
     * is tapped.
     */
    public BaseProfileFragment profileFragment = null;

    /**
     * activity and user are assigned before mSetItems runs, because building the invites tab reads
     * user and binding later reads activity.
     */
    public ProfileAdapter(BaseActivity activity, User user, BaseProfileFragment profileFragment) {
        this.activity = activity;
        this.user = user;
        this.profileFragment = profileFragment;
        mSetItems(currentView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // USER and CONTACT share the cell_person layout and Person holder. INVITES_DATE_HEADER and
        // PEOPLE_HEADER use different layouts but the same plain Header holder.
        switch (viewType) {
            case PROFILE_HEADER:
                view = activity.getLayoutInflater().inflate(R.layout.cell_profile_header, parent, false);
                return new ProfileHeaderViewHolder(view);
            case NAV:
                view = activity.getLayoutInflater().inflate(R.layout.cell_profile_nav, parent, false);
                return new ProfileAdapter.NavViewHolder(view);
            case EMPTY_INVITES:
                view = activity.getLayoutInflater().inflate(R.layout.cell_profile_empty_invites, parent, false);
                return new EmptyInvitesViewHolder(view);
            case INVITES_HEADER:
                view = activity.getLayoutInflater().inflate(R.layout.cell_profile_invites_header, parent, false);
                return new ViewHolders.HeaderWithSubHeader(view);
            case INVITES_DATE_HEADER:
                view = activity.getLayoutInflater().inflate(R.layout.cell_profile_invite_date_header, parent, false);
                return new ViewHolders.Header(view);
            case INVITE:
                view = activity.getLayoutInflater().inflate(R.layout.cell_profile_invite, parent, false);
                return new InviteViewHolder(view);
            case HIDDEN_INVITE:
                view = activity.getLayoutInflater().inflate(R.layout.cell_profile_hidden_invite, parent, false);
                return new HiddenInviteViewHolder(view);
            case PEOPLE_HEADER:
                view = activity.getLayoutInflater().inflate(R.layout.cell_people_header, parent, false);
                return new ViewHolders.Header(view);
            case USER:
                view = activity.getLayoutInflater().inflate(R.layout.cell_person, parent, false);
                return new ViewHolders.Person(view);
            case CONTACT:
                view = activity.getLayoutInflater().inflate(R.layout.cell_person, parent, false);
                return new ViewHolders.Person(view);
            case ALLOW_CONTACTS:
                view = activity.getLayoutInflater().inflate(R.layout.cell_sync_contacts, parent, false);
                return new ViewHolders.GrantContactsViewHolder(view);
            case SEARCH_BAR:
                view = activity.getLayoutInflater().inflate(R.layout.cell_search_bar_not_searchable, parent, false);
                return new ViewHolders.SearchBarViewHolder(view);
            // Reached for NOMINATION and any unknown type.
            default:
                view = activity.getLayoutInflater().inflate(R.layout.cell_nomination, parent, false);
                return new NominationViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each row's item is cast by its view type, so mSetItems must pair items with matching
        // types. Header types take strings, INVITE and HIDDEN_INVITE take Invite, USER takes User,
        // CONTACT takes Contact, and everything else takes Nomination. A mismatch fails with a
        // ClassCastException here.
        int viewType = getItemViewType(position);
        Object item = getItem(position);

        switch (viewType) {
            case PROFILE_HEADER:
                mSetProfileHeader((ProfileHeaderViewHolder)holder);
                break;
            case NAV:
                mSetNav((NavViewHolder)holder);
                break;
            case EMPTY_INVITES:
                mSetEmptyInvitesView((EmptyInvitesViewHolder) holder);
                break;
            case INVITES_HEADER:
                mSetInvitesHeader((ViewHolders.HeaderWithSubHeader)holder, (String)item);
                break;
            case INVITES_DATE_HEADER:
                // Date headers show the date string that mSetItems added as the item.
                ViewHolders.Header dateHeader = (ViewHolders.Header)holder;
                dateHeader.setText((String)item);
                break;
            case INVITE:
                mSetInviteView((InviteViewHolder)holder, (Invite)item);
                break;
            case HIDDEN_INVITE:
                mSetHiddenInviteView((HiddenInviteViewHolder)holder, (Invite)item);
                break;
            case PEOPLE_HEADER:
                ViewHolders.Header friendsHeader = (ViewHolders.Header)holder;
                friendsHeader.setText((String)item);
                break;
            // Person rows get their reason text and action button from the holder itself, given
            // the activity and the User or Contact.
            case USER:
                ViewHolders.Person userViewHolder = (ViewHolders.Person)holder;
                User user = (User)item;
                userViewHolder.setUserWithReasonAndAction(activity, user);
                break;
            case CONTACT:
                ViewHolders.Person contactViewHolder = (ViewHolders.Person)holder;
                Contact contact = (Contact) item;
                contactViewHolder.setContactWithReasonAndAction(activity, contact);
                break;
            case ALLOW_CONTACTS:
                ViewHolders.GrantContactsViewHolder grantContactsViewHolder = (ViewHolders.GrantContactsViewHolder)holder;
                // The listener is reattached on every bind; the item for this row is a placeholder
                // and is not used.
                grantContactsViewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without permission it asks for READ_CONTACTS with request code 13, and
                        // Android delivers the answer to the activity's permission callback, not
                        // here. If permission is already granted, the phone's contacts are synced
                        // right away and a toast says so.
                        if (!CurrentUser.hasGrantedContacts(activity)) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_CONTACTS},
                                    13);
                        } else {
                            ContactBookParser.syncContactsInPhone(activity, true);
                            Helper.toast(activity, "Permission already granted", Toast.LENGTH_SHORT);
                        }
                    }
                });
                break;
            case SEARCH_BAR:
                ViewHolders.SearchBarViewHolder searchBarViewHolder = (ViewHolders.SearchBarViewHolder)holder;
                // The search bar is not searchable here. Focusing its field or tapping its text
                // both open AddFriendsActivity.
                searchBarViewHolder.baseSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Intent intent = new Intent(activity, AddFriendsActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                });
                searchBarViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, AddFriendsActivity.class);
                        activity.startActivity(intent);
                    }
                });
                break;
            default:
                // Nominations, and any unlisted type, bind through mSetNominationView.
                mSetNominationView((NominationViewHolder) holder, (Nomination) item);
                break;
        }
    }

    /**
     * Hidden invites show only a title and a settings icon. The icon opens the invite's
     * past-invite popup menu, and every callback from that menu rebuilds the list from pastInvites
     * and pastHiddenInvites, picking up any change the menu made.
     */
    private void mSetHiddenInviteView(final HiddenInviteViewHolder holder, final Invite invite) {
        holder.textViewTitle.setText(invite.realmGet$title());

        holder.imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced through the shared mLastClickTime; the popup's anchor is the tapped
                // icon.
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        invite.getPopupMenuForPastInviteView(activity, user, v, new CodeBlock() {
                            @Override
                            public void run(Object object) {
                                refresh();
                            }
                        }).show();
                    }
                });
            }
        });
    }

    private void mSetNominationView(final NominationViewHolder nominationViewHolder, final Nomination nomination) {
        // nomClicked decides what a tap on the card does, and the same action is reused by the
        // owner's settings menu below.
        CodeBlock nomClicked;

        // For the owner, a tap opens ReceiveNominationsFragment with the UserNomination rows whose
        // nominationId and userId match this nomination and profile user.
        if (user.isCurrentUser()) {
            nomClicked = new CodeBlock() {
                @Override
                public void run(Object object) {
                    ReceiveNominationsFragment receiveNominationsFragment = ReceiveNominationsFragment.newInstance(
                            Realm.getDefaultInstance().where(UserNomination.class)
                                    .equalTo("nominationId", nomination.realmGet$id())
                                    .equalTo("userId", user.realmGet$id()).findAll()
                    );
                    // Replaces the activity's content_activity container with the fragment; the
                    // false argument is passed through to goToFragment unchanged.
                    activity.goToFragment(receiveNominationsFragment, R.id.content_activity, false);
                }
            };
        } else {
            // Visitors see the voted or votable styling, reapplied on every bind so a recycled
            // holder drops the previous card's state. A voted card gets a no-op tap; an unvoted
            // one gets an upvote request.
            if (nomination.realmGet$currentUserHasVoted()) {
                mSetNominationVotedOn(nominationViewHolder);
                nomClicked = new NoOpCodeBlock(this);
            } else {
                mSetNominationNotVotedOn(nominationViewHolder);
                nomClicked = new NominationNominateBlock(this, nomination, nominationViewHolder);
            }
        }

        // The tap is debounced by NominationItemClickListener before nomClicked runs with an empty
        // string.
        nominationViewHolder.itemView.setOnClickListener(
            new NominationItemClickListener(this, nomClicked)
        );

        // The description ("tap to upvote" or "upvoted by you") only matters to visitors, so it is
        // GONE for the owner.
        if (user.isCurrentUser()) {
            nominationViewHolder.textViewDescription.setVisibility(View.GONE);
        } else {
            nominationViewHolder.textViewDescription.setVisibility(View.VISIBLE);
        }

        // The count comes from Realm, and NominationNominateCallback bumps both the stored count
        // and this label after an upvote.
        nominationViewHolder.buttonNominationVoteCount.setText(Integer.toString(nomination.realmGet$voteCount()));
        nominationViewHolder.textViewTitle.setText(nomination.realmGet$title());

        if (user.isCurrentUser()) {
            // Menu choices other than Delete and Share fall back to this same tap action, so the
            // owner can also reach the received-nominations screen from the menu.
            final CodeBlock finalNomClicked = nomClicked;
            nominationViewHolder.imageViewSettings.setVisibility(View.VISIBLE);
            nominationViewHolder.imageViewSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            nomination.getPopupMenu(activity, v, new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    // Delete asks for confirmation first. Only after the server
                                    // confirms the removal is the nomination unlinked from the
                                    // user's list in Realm and the list rebuilt; on error nothing
                                    // changes.
                                    if (object.equals("Delete")) {
                                        new AlertDialog.Builder(activity)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setTitle("Are you sure you want to delete the nom '" + nomination.realmGet$title() + "'?")
                                                .setMessage("You will not be able to bring it back and you will never be able to be nominated for this again")
                                                .setPositiveButton("Yes, delete", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The confirm button is also debounced, against the
                                                        // same shared timestamp as every other tap in the
                                                        // adapter.
                                                        mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                                                            @Override
                                                            public void run(Object object) {
                                                                RequestParams params = new RequestParams();
                                                                params.put("nomination_id", nomination.realmGet$id());
                                                                IrlApi api = new IrlApi(activity);
                                                                api.postRemoveNomination(new AsyncHttpInterface() {
                                                                    @Override
                                                                    public void onSuccess(JSONObject jsonObject) {
                                                                        Helper.toast(activity, "Successfully deleted", Toast.LENGTH_SHORT);
                                                                        Realm realm = Realm.getDefaultInstance();
                                                                        // This opens the transaction directly rather than
                                                                        // through beginWriteTransactionIfNeeded, so no write
                                                                        // transaction may already be open on this thread.
                                                                        realm.beginTransaction();
                                                                        // This removes the nomination from the user's
                                                                        // nominations list; refresh then rebuilds the noms
                                                                        // tab without it.
                                                                        user.realmGet$nominations().remove(nomination);
                                                                        RealmHelper.commitWriteTransaction(realm);
                                                                        refresh();
                                                                    }

                                                                    @Override
                                                                    public void onError(String error) {

                                                                    }
                                                                }, params);
                                                            }
                                                        });

                                                    }
                                                })
                                                .setNegativeButton("No, cancel", null).show();
                                    } else if (object.equals("Share")) {
                                        // Share hands the nomination's shareUrl to the activity's
                                        // shareImage.
                                        activity.shareImage(nomination.realmGet$shareUrl());
                                    } else {
                                        finalNomClicked.run("");
                                    }
                                }
                            }).show();
                        }
                    });
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the card layout for visitors.
            nominationViewHolder.imageViewSettings.setVisibility(View.INVISIBLE);
        }

        // A pictureUrl whose extension is ".json" is treated as a Lottie animation. The static
        // image is hidden, and BaseRealm.loadAnimation gets the stored file path, the remote URL
        // and the field name "animatedImageFilePath". NominationAnimationBlock receives the
        // resulting path to store and play. A null URL or any other extension goes to Glide
        // instead.
        if (nomination.realmGet$pictureUrl() != null && Helper.getFileExtension(nomination.realmGet$pictureUrl()).equals(".json")) {
            nominationViewHolder.lottieAnimationView.setVisibility(View.VISIBLE);
            nominationViewHolder.imageViewNomination.setVisibility(View.INVISIBLE);
            BaseRealm.loadAnimation(
                    activity,
                    nomination.realmGet$id(),
                    nomination.realmGet$animatedImageFilePath(),
                    nomination.realmGet$pictureUrl(),
                    "animatedImageFilePath",
                    new NominationAnimationBlock(this, nomination, nominationViewHolder)
            );
        } else {
            // Both views are set on every bind so a recycled holder does not keep the other mode's
            // visibility.
            nominationViewHolder.lottieAnimationView.setVisibility(View.INVISIBLE);
            nominationViewHolder.imageViewNomination.setVisibility(View.VISIBLE);
            Glide.with(activity).load(nomination.realmGet$pictureUrl()).into(nominationViewHolder.imageViewNomination);
        }

        // When Helper.isEmpty reports no gradient, the default nomination background is loaded;
        // otherwise the gradient's cardCircleImageUrl is used.
        if (Helper.isEmpty(nomination.realmGet$gradient())) {
            Glide.with(activity).load(R.mipmap.ic_default_nom_bg).into(nominationViewHolder.roundedImageViewGradient);
        } else {
            Glide.with(activity).load(
                    nomination.realmGet$gradient().realmGet$cardCircleImageUrl()
            ).into(nominationViewHolder.roundedImageViewGradient);
        }
    }

    /**
     * Restores the votable look on a possibly recycled holder: clickable, primaryText colour and
     * the tap-to-upvote label.
     */
    private void mSetNominationNotVotedOn(NominationViewHolder nominationViewHolder) {
        nominationViewHolder.itemView.setClickable(true);
        nominationViewHolder.buttonNominationVoteCount.setTextColor(activity.getResources().getColor(R.color.primaryText));
        nominationViewHolder.textViewDescription.setText(R.string.tap_to_upvote);
    }

    /**
     * Package-visible because NominationNominateCallback calls it after a successful upvote;
     * binding an already-voted card calls it too. It makes the card non-clickable, colours the
     * count with act and shows the upvoted label.
     */
    final void mSetNominationVotedOn(NominationViewHolder nominationViewHolder) {
        nominationViewHolder.itemView.setClickable(false);
        nominationViewHolder.buttonNominationVoteCount.setTextColor(activity.getResources().getColor(R.color.act));
        nominationViewHolder.textViewDescription.setText(R.string.upvoted_by_you);
    }

    private void mSetInviteView(final InviteViewHolder inviteViewHolder, final Invite invite) {
        inviteViewHolder.textViewTitle.setText(invite.realmGet$title());

        // Same animation-or-image split as nominations, keyed on inviteImageURL ending in ".json".
        // InviteAnimationBlock stores and plays the downloaded file.
        if (invite.realmGet$inviteImageURL() != null && Helper.getFileExtension(invite.realmGet$inviteImageURL()).equals(".json")) {
            inviteViewHolder.lottieAnimationView.setVisibility(View.VISIBLE);
            inviteViewHolder.imageView.setVisibility(View.INVISIBLE);
            BaseRealm.loadAnimation(
                    activity,
                    invite.realmGet$id(),
                    invite.realmGet$animatedImageFilePath(),
                    invite.realmGet$inviteImageURL(),
                    "animatedImageFilePath",
                    new InviteAnimationBlock(this, invite, inviteViewHolder)
            );
        } else {
            inviteViewHolder.lottieAnimationView.setVisibility(View.INVISIBLE);
            inviteViewHolder.imageView.setVisibility(View.VISIBLE);
            // Non-animated invites show the envelope icon when Helper.isEmpty reports the image
            // URL empty.
            if (!Helper.isEmpty(invite.realmGet$inviteImageURL())) {
                Glide.with(activity).load(invite.realmGet$inviteImageURL()).into(inviteViewHolder.imageView);
            } else {
                Glide.with(activity).load(R.mipmap.ic_envelope).into(inviteViewHolder.imageView);
            }
        }

        // Clearing the background when there is no gradient keeps a recycled holder from showing
        // the previous invite's image.
        if (invite.realmGet$gradient() != null) {
            Glide.with(activity).load(invite.realmGet$gradient().realmGet$fullScreenImageUrl()).into(inviteViewHolder.imageViewCardBackground);
        } else {
            Glide.with(activity).clear(inviteViewHolder.imageViewCardBackground);
        }

        // The owner gets the visibility action and a 235dp divider line; visitors get no action
        // and a 180dp line. The height is written into the line's layout params on every bind.
        if (user.isCurrentUser()) {
            inviteViewHolder.relativeLayoutVisibilityAction.setVisibility(View.VISIBLE);
            inviteViewHolder.viewLine.getLayoutParams().height = BaseActivity.getDp(235, activity);
            inviteViewHolder.relativeLayoutVisibilityAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The popup is anchored to the tapped action view, and the click is debounced
                    // through the shared timestamp.
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            invite.getPopupMenuForPastInviteView(activity, user, v, new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    // The string the menu passes back becomes the visibility label
                                    // directly. Only the hide_from_time_line choice rebuilds the
                                    // list, which moves the invite out of this section if the menu
                                    // put it in pastHiddenInvites.
                                    inviteViewHolder.textViewVisibilityAction.setText((String) object);

                                    if (object.equals(activity.getResources().getString(R.string.hide_from_time_line))) {
                                        refresh();
                                    }
                                }
                            }).show();
                        }
                    });
                }
            });
        } else {

            inviteViewHolder.relativeLayoutVisibilityAction.setVisibility(View.GONE);
            inviteViewHolder.viewLine.getLayoutParams().height = BaseActivity.getDp(180, activity);
        }

        // profileVisibility 0, 1 and 2 map to everyone, participants and only me; any other value
        // leaves the label as it was.
        if (invite.realmGet$profileVisibility() == 0) {
            inviteViewHolder.textViewVisibilityAction.setText(R.string.visible_to_everyone);
        } else if (invite.realmGet$profileVisibility() == 1) {
            inviteViewHolder.textViewVisibilityAction.setText(R.string.visible_to_participants);
        } else if (invite.realmGet$profileVisibility() == 2) {
            inviteViewHolder.textViewVisibilityAction.setText(R.string.visible_to_only_me);
        }

        // Example: three entries in usersAttending give "With 3 friends".
        inviteViewHolder.textViewFriends.setText("With " + invite.realmGet$usersAttending().size() + " friends");


    }

    /**
     * Rebuilds everything from scratch: clearData, the fixed header and nav rows, then the chosen
     * tab's rows, then notifyDataSetChanged. Any view string other than "invites" or "friends"
     * shows the nominations tab.
     */
    public void mSetItems(String view) {
        currentView = view;
        clearData();

        addItemAndViewType("Profile Header", PROFILE_HEADER);
        addItemAndViewType("Nav", NAV);

        switch (view) {
            case "invites":
                // The empty state appears only when both visible and hidden past invites are
                // empty; otherwise each non-empty group gets its own section.
                if (user.realmGet$pastInvites().size() == 0 && user.realmGet$pastHiddenInvites().size() == 0) {
                    addItemAndViewType("Empty Invites", EMPTY_INVITES);
                } else {
                    if (user.realmGet$pastInvites().size() > 0) {
                        // Records which date strings already have a header, so a date header goes
                        // in before the first invite with that date. Example: invites dated A, A,
                        // B, A give header A, invite, invite, header B, invite, invite. A date
                        // seen earlier never gets a second header, even when the order returns to
                        // it.
                        HashMap<String, Boolean> map = new HashMap<>();

                        if (user.isCurrentUser()) {
                            // The owner sees "Your past invites"; visitors see the first name plus
                            // "'s past invites".
                            addItemAndViewType("Your past invites", INVITES_HEADER);
                        } else {
                            addItemAndViewType(user.realmGet$firstName() + "'s past invites", INVITES_HEADER);
                        }

                        for (Invite invite : user.realmGet$pastInvites()) {
                            String date = invite.getDateStringForFeed();
                            if (map.get(date) == null) {
                                map.put(date, true);
                                addItemAndViewType(date, INVITES_DATE_HEADER);
                            }
                            addItemAndViewType(invite, INVITE);
                        }
                    }

                    if (user.realmGet$pastHiddenInvites().size() > 0) {
                        // The literal "hidden" is a marker that mSetInvitesHeader swaps for the
                        // localized hidden-invites title and subtitle.
                        addItemAndViewType("hidden", INVITES_HEADER);

                        for (final Invite invite : user.realmGet$pastHiddenInvites()) {
                            addItemAndViewType(invite, HIDDEN_INVITE);
                        }
                    }
                }

                break;
            // Written before the "friends" case but reached only for values other than "invites"
            // and "friends", since case order does not affect which label matches. One NOMINATION
            // row is added per entry in the user's nominations.
            default:
                for (Nomination nomination : user.realmGet$nominations()) {
                    addItemAndViewType(nomination, NOMINATION);
                }

                break;
            case "friends":
                // Becomes true at the "Friends" header, and stays true for the rest of the loop.
                Boolean containsFriends = false;
                int addFriendsViewType;

                for (Object object : addFriendsArray) {
                    if (object.equals("Friends")) {
                        containsFriends = true;
                    }
                    // Duplicated entries are skipped until the "Friends" header has been reached
                    if (Collections.frequency(addFriendsArray, object) != 1 && !containsFriends) {
                        // Example: with ["X", "X", "Friends", u, u], both "X" entries are skipped,
                        // because each appears twice before the header. "Friends" and both u
                        // entries are kept. Each skipped entry also shows a long toast.
                        Toast.makeText(activity, "filtered", Toast.LENGTH_LONG).show();
                        continue;
                    }
                    // Strings become headers unless they equal "search_bar". Non-strings are USER
                    // rows when they are User, and CONTACT rows otherwise, which onBindViewHolder
                    // then casts to Contact.
                    if (object instanceof String) {
                        if (((String)object).equals("search_bar")) {
                            addFriendsViewType = SEARCH_BAR;
                        } else {
                            addFriendsViewType = PEOPLE_HEADER;
                        }
                    } else {
                        if (object instanceof User) {
                            addFriendsViewType = USER;
                        } else {
                            addFriendsViewType = CONTACT;
                        }
                    }
                    addItemAndViewType(object, addFriendsViewType);
                }

                // The contacts prompt goes last whenever contact permission is missing. Its item
                // is a bare Object because the binder never reads it.
                if (!CurrentUser.hasGrantedContacts(activity)) {
                    addItemAndViewType(new Object(), ALLOW_CONTACTS);
                }

                break;
        }

        notifyDataSetChanged();
    }

    private void mSetProfileHeader(ProfileHeaderViewHolder profileHeaderViewHolder) {
        // This settings listener is set first for every user; the owner branch below replaces it,
        // while visitors keep it on an icon that is then made invisible.
        profileHeaderViewHolder.imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        Intent intent = new Intent(activity, ProfileSettingsActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        });

        // The owner gets the settings icon and no back arrow or action button. Visitors get a back
        // arrow that calls onBackPressed, plus the friend or invite button configured by
        // setActionButton.
        if (user.isCurrentUser()) {
            profileHeaderViewHolder.imageViewBackArrow.setVisibility(View.INVISIBLE);
            profileHeaderViewHolder.relativeLayoutProfileActionButton.setVisibility(View.GONE);
            profileHeaderViewHolder.imageViewSettings.setVisibility(View.VISIBLE);

            profileHeaderViewHolder.imageViewSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            Intent intent = new Intent(activity, ProfileSettingsActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                }
            });
        } else {
            profileHeaderViewHolder.imageViewSettings.setVisibility(View.INVISIBLE);
            profileHeaderViewHolder.setActionButton();
            profileHeaderViewHolder.imageViewBackArrow.setVisibility(View.VISIBLE);
            profileHeaderViewHolder.imageViewBackArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            activity.onBackPressed();
                        }
                    });
                }
            });
        }

        // The picture component is given the whole User and draws from it.
        profileHeaderViewHolder.componentProfilePicture.setPerson(user);

        // The full-size viewer is wired only when the user has a picture URL.
        if (!Helper.isEmpty(user.realmGet$pictureUrl())) {
            profileHeaderViewHolder.componentProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            // The keyboard is hidden before the viewer fragment covers the screen.
                            DeviceHelper.hideKeyboard(activity);
                            ImageViewDetailsFragment imageViewFragment = ImageViewDetailsFragment.newInstance(user.realmGet$pictureUrl());
                            // The viewer is added to the back stack, so Back removes it. It goes
                            // over content_fragment for the owner and over content_activity for
                            // visitors.
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction().addToBackStack(null);
                            if (user.isCurrentUser()) {
                                ft.add(R.id.content_fragment, imageViewFragment);
                            } else {
                                ft.add(R.id.content_activity, imageViewFragment);
                            }

                            ft.commit();
                        }
                    });

                }
            });
        }

        // The school line is GONE when Helper.isEmpty reports school and grade empty, so it takes
        // no space.
        profileHeaderViewHolder.textViewName.setText(user.getFirstNameLastName());
        profileHeaderViewHolder.textViewUsername.setText(user.getUsername());
        if (Helper.isEmpty(user.getSchoolAndGrade())) {
            profileHeaderViewHolder.textViewSchool.setVisibility(View.GONE);
        } else {
            profileHeaderViewHolder.textViewSchool.setVisibility(View.VISIBLE);
            profileHeaderViewHolder.textViewSchool.setText(user.getSchoolAndGrade());
        }
    }

    private void mSetNav(final NavViewHolder holder) {

        holder.relativeLayoutInvites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown does nothing. Otherwise it highlights the tab in
                // the fragment's nav and in this row, then rebuilds the items for that tab.
                if (!currentView.equals("invites")) {
                    profileFragment.mSetInvitesNavViewActive();
                    mSetInvitesNavViewActive(holder);
                    mSetItems("invites");
                }
            }
        });

        holder.relativeLayoutFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentView.equals("friends")) {
                    profileFragment.mSetFriendsNavViewActive();
                    mSetFriendsNavViewActive(holder);
                    mSetItems("friends");
                }
            }
        });

        holder.relativeLayoutNoms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentView.equals("noms")) {
                    profileFragment.mSetNomsNavViewActive();
                    mSetNomsNavViewActive(holder);
                    mSetItems("noms");
                }
            }
        });

        // The highlight follows currentView on every bind, so a recycled nav row shows the right
        // tab. Any value other than invites or friends highlights noms.
        switch (currentView) {
            case "invites":
                mSetInvitesNavViewActive(holder);
                break;
            case "friends":
                mSetFriendsNavViewActive(holder);
                break;
            default:
                mSetNomsNavViewActive(holder);
                break;
        }

    }

    /**
     * Each active-tab method first resets all three tabs to grey, then gives one tab the
     * rounded_blue background with a white icon and text.
     */
    private void mSetInvitesNavViewActive(NavViewHolder holder) {
        mResetNavButtons(holder);

        holder.relativeLayoutInvites.setBackground(activity.getResources().getDrawable(R.drawable.rounded_blue));
        holder.imageViewInvitesNav.setImageResource(R.mipmap.ic_profile_invites_white);
        holder.textViewInvitesNav.setTextColor(activity.getResources().getColor(R.color.white));
    }

    private void mSetFriendsNavViewActive(NavViewHolder holder) {
        mResetNavButtons(holder);

        holder.relativeLayoutFriends.setBackground(activity.getResources().getDrawable(R.drawable.rounded_blue));
        holder.imageViewFriendsNav.setImageResource(R.mipmap.ic_profile_friends_white);
        holder.textViewFriendsNav.setTextColor(activity.getResources().getColor(R.color.white));
    }

    private void mSetNomsNavViewActive(NavViewHolder holder) {
        mResetNavButtons(holder);

        holder.relativeLayoutNoms.setBackground(activity.getResources().getDrawable(R.drawable.rounded_blue));
        holder.imageViewNomsNav.setImageResource(R.mipmap.ic_profile_noms_white);
        holder.textViewNomsNav.setTextColor(activity.getResources().getColor(R.color.white));
    }

    private void mResetNavButtons(NavViewHolder holder) {
        // R.color.opaque is loaded as the background drawable for unselected tabs.
        Drawable transparentDrawable = activity.getResources().getDrawable(R.color.opaque);
        holder.relativeLayoutInvites.setBackground(transparentDrawable);
        holder.relativeLayoutFriends.setBackground(transparentDrawable);
        holder.relativeLayoutNoms.setBackground(transparentDrawable);

        holder.imageViewInvitesNav.setImageResource(R.mipmap.ic_profile_invite_grey);
        holder.imageViewFriendsNav.setImageResource(R.mipmap.ic_profile_friends_grey);
        holder.imageViewNomsNav.setImageResource(R.mipmap.ic_profile_noms_grey);

        // gs40 is the grey used for all unselected tab labels.
        int grey = activity.getResources().getColor(R.color.gs40);
        holder.textViewInvitesNav.setTextColor(grey);
        holder.textViewFriendsNav.setTextColor(grey);
        holder.textViewNomsNav.setTextColor(grey);
    }

    private void mSetEmptyInvitesView(EmptyInvitesViewHolder emptyInvitesViewHolder) {
        // The empty-state animation comes from the botnoinvites raw resource. If that does not
        // yield JSON, nothing plays.
        JSONObject animationJSON = Helper.getJsonObjectFromRaw(R.raw.botnoinvites, activity);
        if (animationJSON != null) {
            emptyInvitesViewHolder.lottieAnimationViewEmptyInvites.setAnimation(animationJSON);
            emptyInvitesViewHolder.lottieAnimationViewEmptyInvites.loop(true);
            emptyInvitesViewHolder.lottieAnimationViewEmptyInvites.playAnimation();
        }

        // The owner gets an Invite button that opens CreateInviteActivity to create an invite,
        // without a target user id.
        if (user.isCurrentUser()) {
            emptyInvitesViewHolder.imageViewProfileActionButton.setImageResource(R.mipmap.ic_invite_profile_white);
            emptyInvitesViewHolder.textViewProfileActionButton.setText(R.string.invite);

            emptyInvitesViewHolder.relativeLayoutProfileActionButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    Intent intent = new Intent(activity, CreateInviteActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("isCreatingInvite", true);
                                    int gradientId;
                                    // A randomGradientId of 0 stops the launch, so the invite
                                    // screen only opens with a nonzero gradient id.
                                    if((gradientId = Gradient.randomGradientId()) == 0) {
                                        return;
                                    }
                                    intent.putExtra("gradientId", gradientId);
                                    activity.startActivity(intent);
                                }
                            });
                        }
                    }
            );

            emptyInvitesViewHolder.textViewNoInvitesHeader.setText(R.string.you_dont_have_any_invites_yet);
            emptyInvitesViewHolder.textViewNoInvitesSub.setText(R.string.invite_your_friends_to_do_something_this_week);
        } else {
            // Visitors get the shared friend or invite action button and a headline naming the
            // user. The subtitle depends on friend status: Friends or RequestSent get the
            // do-something-together text, and every other status gets the be-friends text.
            emptyInvitesViewHolder.setActionButton();
            emptyInvitesViewHolder.textViewNoInvitesHeader.setText(activity.getString(R.string.name_doesnt_have_any_invites, user.realmGet$firstName()));
            Enums.FriendStatus status = CurrentUser.get().getUserFriendStatus(user);
            if (
                    status == Enums.FriendStatus.Friends ||
                    status == Enums.FriendStatus.RequestSent
            ) {
                emptyInvitesViewHolder.textViewNoInvitesSub.setText(R.string.do_something_fun_together_what_are_you_waiting_for);
            } else {
                emptyInvitesViewHolder.textViewNoInvitesSub.setText(R.string.be_friends_so_you_can_do_something_fun);
            }

        }
    }

    private void mSetInvitesHeader(ViewHolders.HeaderWithSubHeader headerAndSubHeaderViewHolder, String headerText) {
        // "hidden" is the marker that mSetItems adds. Any other text is shown as-is, and the
        // subtitle is made INVISIBLE so it keeps its space.
        if (headerText.equals("hidden")) {
            headerAndSubHeaderViewHolder.setText(activity.getString(R.string.hidden_invites));
            headerAndSubHeaderViewHolder.setSubText(activity.getString(R.string.only_visible_to_you));
            headerAndSubHeaderViewHolder.textViewSub.setVisibility(View.VISIBLE);
        } else {
            headerAndSubHeaderViewHolder.setText(headerText);
            headerAndSubHeaderViewHolder.textViewSub.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Overrides the base adapter's close hook with no action.
     */
    @Override
    public void closePressed() {

    }

    /**
     * Rebuilds the rows for the tab currently shown.
     */
    public void refresh() {
        mSetItems(currentView);
        notifyDataSetChanged();
    }

    /**
     * Package-visible because InviteAnimationBlock reads lottieAnimationView from it. Views are
     * looked up once per holder and reused across binds.
     */
    class InviteViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        TextView textViewFriends;
        ImageView imageView;
        View viewLine;
        LottieAnimationView lottieAnimationView;
        RelativeLayout relativeLayoutVisibilityAction;
        TextView textViewVisibilityAction;
        ImageView imageViewCardBackground;

        private InviteViewHolder(View v) {
            super(v);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            textViewFriends = (TextView)v.findViewById(R.id.textViewFriends);
            imageView = (ImageView)v.findViewById(R.id.imageView);
            viewLine = v.findViewById(R.id.viewLine);
            lottieAnimationView = (LottieAnimationView)v.findViewById(R.id.lottieAnimationView);
            relativeLayoutVisibilityAction = (RelativeLayout)v.findViewById(R.id.relativeLayoutVisibilityAction);
            textViewVisibilityAction = (TextView)v.findViewById(R.id.textViewVisibilityAction);
            imageViewCardBackground = (ImageView)v.findViewById(R.id.imageViewCardBackground);
        }
    }

    /**
     * Holder for hidden invites: only a title and a settings icon.
     */
    private class HiddenInviteViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        ImageView imageViewSettings;

        private HiddenInviteViewHolder(View v) {
            super(v);
            textViewTitle = (TextView)v.findViewById(R.id.textViewTitle);
            imageViewSettings = (ImageView)v.findViewById(R.id.imageViewSettings);
        }
    }

    /**
     * Holds the three tab buttons, each made of a layout, an icon and a label, which the
     * active-tab methods restyle.
     */
    private class NavViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayoutInvites;
        ImageView imageViewInvitesNav;
        TextView textViewInvitesNav;
        RelativeLayout relativeLayoutFriends;
        ImageView imageViewFriendsNav;
        TextView textViewFriendsNav;
        RelativeLayout relativeLayoutNoms;
        ImageView imageViewNomsNav;
        TextView textViewNomsNav;

        private NavViewHolder(View v) {
            super(v);
            relativeLayoutInvites = (RelativeLayout)v.findViewById(R.id.relativeLayoutInvites);
            imageViewInvitesNav = (ImageView)v.findViewById(R.id.imageViewInvitesNav);
            textViewInvitesNav = (TextView)v.findViewById(R.id.textViewInvitesNav);

            relativeLayoutFriends = (RelativeLayout)v.findViewById(R.id.relativeLayoutFriends);
            imageViewFriendsNav = (ImageView)v.findViewById(R.id.imageViewFriendsNav);
            textViewFriendsNav = (TextView)v.findViewById(R.id.textViewFriendsNav);

            relativeLayoutNoms = (RelativeLayout)v.findViewById(R.id.relativeLayoutNoms);
            imageViewNomsNav = (ImageView)v.findViewById(R.id.imageViewNomsNav);
            textViewNomsNav = (TextView)v.findViewById(R.id.textViewNomsNav);
        }
    }

    /**
     * Extends the action-button base so the empty-invites state can show the same friend or invite
     * button as the profile header.
     */
    private class EmptyInvitesViewHolder extends ProfileActionViewButton {
        LottieAnimationView lottieAnimationViewEmptyInvites;
        TextView textViewNoInvitesHeader;
        TextView textViewNoInvitesSub;
        TextView textViewNomsNav;

        private EmptyInvitesViewHolder(View v) {
            super(v);
            lottieAnimationViewEmptyInvites = (LottieAnimationView)v.findViewById(R.id.lottieAnimationViewEmptyInvites);
            textViewNoInvitesHeader = (TextView)v.findViewById(R.id.textViewNoInvitesHeader);
            textViewNoInvitesSub = (TextView)v.findViewById(R.id.textViewNoInvitesSub);
            textViewNomsNav = (TextView) v.findViewById(R.id.textViewNomsNav);
        }
    }

    /**
     * Holds the profile header views; the action button views come from the base class.
     */
    private class ProfileHeaderViewHolder extends ProfileActionViewButton {
        ComponentProfilePicture componentProfilePicture;
        View imageViewBackArrow;
        View imageViewSettings;
        BaseTextView textViewName;
        BaseTextView textViewUsername;
        BaseTextView textViewSchool;

        private ProfileHeaderViewHolder(View v) {
            super(v);
            componentProfilePicture = (ComponentProfilePicture)v.findViewById(R.id.componentProfilePicture);
            imageViewBackArrow = v.findViewById(R.id.imageViewBackArrow);
            imageViewSettings = v.findViewById(R.id.imageViewSettings);
            textViewName = (BaseTextView)v.findViewById(R.id.textViewName);
            textViewUsername = (BaseTextView)v.findViewById(R.id.textViewUsername);
            textViewSchool = (BaseTextView)v.findViewById(R.id.textViewSchool);
        }
    }

    /**
     * Shared base for the header and empty-invites holders. It finds the action-button views and
     * configures them with setActionButton. As an inner class it reads the adapter's activity,
     * user and mLastClickTime.
     */
    private abstract class ProfileActionViewButton extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayoutProfileActionButton;
        ImageView imageViewProfileActionButton;
        TextView textViewProfileActionButton;
        LottieAnimationView lottieAnimationViewActionButton;

        private ProfileActionViewButton(View v) {
            super(v);
            relativeLayoutProfileActionButton = (RelativeLayout)v.findViewById(R.id.relativeLayoutProfileActionButton);
            imageViewProfileActionButton = (ImageView)v.findViewById(R.id.imageViewProfileActionButton);
            textViewProfileActionButton = (TextView)v.findViewById(R.id.textViewProfileActionButton);
            lottieAnimationViewActionButton = (LottieAnimationView)v.findViewById(R.id.lottieAnimationViewActionButton);
        }

        /**
         * Always shows the button with the purple background and white text. Friends or
         * RequestSent get an invite button that opens CreateInviteActivity with this user's id.
         * Any other status gets an add-friend button that posts to postAddFriend.
         */
        public void setActionButton() {

            relativeLayoutProfileActionButton.setVisibility(View.VISIBLE);
            relativeLayoutProfileActionButton.setBackground(
                    activity.getResources().getDrawable(R.drawable.button_rounded_purple_profile)
            );
            textViewProfileActionButton.setTextColor(activity.getResources().getColor(R.color.white));
            imageViewProfileActionButton.setVisibility(View.VISIBLE);

            // Status is the current user's relation to the profile user.
            Enums.FriendStatus status = CurrentUser.get().getUserFriendStatus(user);
            if (
                    status == Enums.FriendStatus.Friends ||
                    status == Enums.FriendStatus.RequestSent
            ) {
                imageViewProfileActionButton.setImageResource(R.mipmap.ic_invite_profile_white);
                textViewProfileActionButton.setText(R.string.invite);
                relativeLayoutProfileActionButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                                    @Override
                                    public void run(Object object) {

                                        Intent intent = new Intent(activity, CreateInviteActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("user_id", user.realmGet$id());
                                        intent.putExtra("isCreatingInvite", true);
                                        // As in the empty-invites button, a 0 gradient id cancels
                                        // the launch.
                                        int gradientId;
                                        if((gradientId = Gradient.randomGradientId()) == 0) {
                                            return;
                                        }
                                        intent.putExtra("gradientId", gradientId);
                                        activity.startActivity(intent);
                                    }
                                });
                            }
                        }
                );
            } else {
                if (Helper.isEmpty(user.realmGet$friendButtonCopy())) {
                    textViewProfileActionButton.setText(AppConstants.lastFriendButtonCopy);
                } else {
                    textViewProfileActionButton.setText(user.realmGet$friendButtonCopy());
                }
                imageViewProfileActionButton.setImageResource(R.mipmap.ic_add_friend_profile);
                textViewProfileActionButton.setText(R.string.add_friend);
                relativeLayoutProfileActionButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                                    @Override
                                    public void run(Object object) {

                                        IrlApi api = new IrlApi(activity);
                                        RequestParams params = new RequestParams();
                                        // Only the profile user's id is sent with the friend
                                        // request.
                                        params.put("user_id", user.realmGet$id());
                                        api.postAddFriend(new AsyncHttpInterface() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                // On success the button's Lottie animation plays and
                                                // the button switches to the outline style. The
                                                // friend is then recorded locally and
                                                // wasFriendButtonTapped is set in one Realm write.
                                                lottieAnimationViewActionButton.setVisibility(View.VISIBLE);
                                                lottieAnimationViewActionButton.playAnimation();
                                                setActionButtonDisabled();
                                                Realm realm = Realm.getDefaultInstance();
                                                // This opens the transaction directly, so no write
                                                // transaction may be open on this thread at this
                                                // point.
                                                realm.beginTransaction();
                                                CurrentUser.get().addFriendLocal(user);
                                                user.realmSet$wasFriendButtonTapped(true);
                                                RealmHelper.commitWriteTransaction(realm);
                                                // Rows are rebound after 2500 ms, giving the
                                                // animation that long before setActionButton runs
                                                // again against the updated friend status.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                }, 2500);
                                            }

                                            // Failures leave the button unchanged and allow
                                            // another tap.
                                            @Override
                                            public void onError(String error) {

                                            }
                                        }, params);
                                    }
                                });

                            }
                        }
                );
            }
        }

        /**
         * Restyles the button after a sent request. It uses the user's friendButtonSuccessCopy, or
         * AppConstants.lastFriendButtonSuccessCopy when Helper.isEmpty reports it empty. It also
         * applies the purple outline background and primary text colour and hides the icon.
         */
        private void setActionButtonDisabled() {
            if (Helper.isEmpty(user.realmGet$friendButtonSuccessCopy())) {
                textViewProfileActionButton.setText(AppConstants.lastFriendButtonSuccessCopy);
            } else {
                textViewProfileActionButton.setText(user.realmGet$friendButtonSuccessCopy());
            }

            relativeLayoutProfileActionButton.setBackground(
                    activity.getResources().getDrawable(R.drawable.button_rounded_purple_outline_profile)
            );
            textViewProfileActionButton.setTextColor(activity.getResources().getColor(R.color.primary));
            imageViewProfileActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Package-visible because NominationAnimationBlock, NominationNominateBlock and
     * NominationNominateCallback read its views.
     */
    class NominationViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView roundedImageViewGradient;
        ImageView imageViewNomination;
        LottieAnimationView lottieAnimationView;
        TextView textViewTitle;
        TextView textViewDescription;
        Button buttonNominationVoteCount;
        ImageView imageViewSettings;

        private NominationViewHolder(View v) {
            super(v);
            roundedImageViewGradient = (RoundedImageView) v.findViewById(R.id.roundedImageViewGradient);
            imageViewNomination = (ImageView) v.findViewById(R.id.imageViewNomination);
            lottieAnimationView = (LottieAnimationView) v.findViewById(R.id.lottieAnimationView);
            textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
            textViewDescription = (TextView) v.findViewById(R.id.textViewDescription);
            buttonNominationVoteCount = (Button) v.findViewById(R.id.buttonNominationVoteCount);
            imageViewSettings = (ImageView) v.findViewById(R.id.imageViewSettings);
        }
    }

    /**
     * One debounce timestamp for every guarded tap in the adapter, including
     * NominationItemClickListener's. Each Helper.disableDoubleClicking call receives the stored
     * value, and its return value replaces it. Starts at 0.
     */
    long mLastClickTime = 0;
}
