/*
 * Builds the home feed list. refresh flattens the current user's invites, hidden invites and
 * featured suggested invites into an ordered list of rows, each tagged with one of the view-type
 * ints. onCreateViewHolder inflates a layout per type, and onBindViewHolder casts the holder and
 * hands it to an mSet* method that fills it. The fixed top rows carry a marker string as their
 * item, invite rows carry the Realm model, and date headers carry the date text they display. The
 * setters and the hidden-invites toggle only change state and show up on the next refresh or bind.
 * Every click handler is gated through one shared last-click timestamp.
 */
package co.pridalor.irl.view_objects.adapters;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.AddFriendsActivity;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.activities.CreateInviteActivity;
import co.pridalor.irl.activities.InviteActivity;
import co.pridalor.irl.activities.SendNominationsActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.HomeFragmentInteractionListener;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.BaseRealm;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.SuggestedInvite;
import co.pridalor.irl.modules.DelayedExecuter;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ViewHolders;
import co.pridalor.irl.view_objects.adapters.decorations.RecyclerSpacer;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeAdapter extends BaseRecyclerViewAdapter {

    /**
     * View-type tags compared with == in onCreateViewHolder and onBindViewHolder, so each value
     * must stay distinct. A type matched by no branch, including HIDDEN_INVITE_FLAG, falls through
     * to the hidden-invite layout and binder.
     */
    private static int
            GREETING_CONTAINER = 1,
            SUGGESTED_INVITE_HEADER = 2,
            SUGGESTED_INVITES_CAROUSEL = 3,
            SEND_NOMINATIONS_VIEW = 4,
            ADD_FRIENDS_CAROUSEL = 5,
            CALENDAR_HEADER_FLAG = 6,
            INVITE_FLAG = 7,
            SUGGESTED_INVITE_FLAG = 8,
            NEW_INVITES_HEADER_FLAG = 9,
            INVITE_DATE_HEADER = 10,
            HIDDEN_INVITES_HEADER_FLAG = 11,
            HIDDEN_INVITE_FLAG = 12;

    /**
     * Server-provided copy keyed by name ("greeting", "suggested_invites_title",
     * "friend_suggestion_sections_title", "notification_banner_suggestion_message",
     * "send_noms_copy"). It is read with get() during binds, so it must be non-null, but any key
     * may be missing.
     */
    private HashMap<String, String> copies;
    /**
     * Snapshot taken in the constructor and used by the greeting and subtitle binds. refresh looks
     * the user up again into a local of the same name instead of using this field.
     */
    private CurrentUser currentUser;

    /**
     * Nested adapters are created lazily on the first bind of their carousel row, then reused so
     * later binds only swap in new data.
     */
    public SuggestedInvitesAdapter suggestedInvitesAdapter;
    public SuggestedFriendsAdapter suggestedFriendsAdapter;

    /**
     * Checked for null and emptiness in refresh to decide whether the friends carousel row exists
     * at all.
     */
    private ArrayList<Object> suggestedFriends;
    private RealmList<SuggestedInvite> suggestedInvites;
    /**
     * Appended after the dated invites in the calendar section, and also used in refresh to decide
     * whether that section is shown. It must be set before refresh runs, because its size is read
     * without a null check.
     */
    private RealmList<SuggestedInvite> featuredSuggestedInvites;
    /**
     * Starts false, so the hidden-invites header is collapsed at first. It is flipped only by
     * tapping that header.
     */
    private boolean isShowingHiddenInvites;
    /**
     * Decides whether the nominations banner shows its call-to-action and accepts taps. Changing
     * it has no visible effect until that row is bound again.
     */
    public boolean nomsActive;

    /**
     * Passed to Helper.disableDoubleClicking and replaced by its return value on every tap. Since
     * every listener here shares it, the gate spans all rows rather than one view.
     */
    private long mLastClickTime = 0;
    /**
     * Receives scrollToBottom after the hidden invites are expanded.
     */
    private HomeFragmentInteractionListener mListener;

    /**
     * The activity is kept in the inherited field and serves as the context for inflating, loading
     * images and starting activities.
     */
    public HomeAdapter(BaseActivity activity, HashMap<String, String> copies, HomeFragmentInteractionListener listener, boolean nomsActive) {
        super();

        this.currentUser = CurrentUser.get();
        this.copies = copies;
        this.activity = activity;
        this.nomsActive = nomsActive;
        this.mListener = listener;
    }

    /**
     * None of these setters notifies the list. The new values appear only when refresh or the
     * relevant bind runs next.
     */
    public void setCopies(HashMap<String, String> copies) {
        this.copies = copies;
    }

    public void setNomsActive(boolean nomsActive) {
        this.nomsActive = nomsActive;
    }

    public void setSuggestedInvites(RealmList<SuggestedInvite> suggestedInvites){
        this.suggestedInvites = suggestedInvites;
    }

    public void setSuggestedFriends(ArrayList<Object> suggestedFriends){
        this.suggestedFriends = suggestedFriends;
    }

    public void setFeaturedSuggestedInvites(RealmList<SuggestedInvite> featuredSuggestedInvites){
        this.featuredSuggestedInvites = featuredSuggestedInvites;
    }

    @Override
    public void closePressed() {

    }

    /**
     * Rebuilds the whole row list from Realm queries and then notifies once. The feed order is the
     * order of the add calls below, and position lookups in onBindViewHolder depend on it.
     */
    public void refresh() {
        clearData();

        CurrentUser currentUser = CurrentUser.get();

        // Tracks which date strings already have a header. A date string gets a header only the
        // first time it appears across the dated invites, the suggested invites and the undated
        // invites. For example, items dated A, A, B, A produce header A, item, item, header B,
        // item, item.
        HashMap<String, Boolean> sortedInvitesDateMap = new HashMap<>();
        // These four rows are always present, whether or not the user has any invites.
        addItemAndViewType("cell_greeting_container", GREETING_CONTAINER);
        addItemAndViewType("cell_suggested_invites_header", SUGGESTED_INVITE_HEADER);
        addItemAndViewType("cell_suggested_invites", SUGGESTED_INVITES_CAROUSEL);
        addItemAndViewType("cell_send_nominations", SEND_NOMINATIONS_VIEW);

        // A null or empty friends list adds no carousel row, so mSetAddFriendsCarousel never runs
        // for it.
        if (suggestedFriends != null && !suggestedFriends.isEmpty()) {
            addItemAndViewType("cell_add_friends", ADD_FRIENDS_CAROUSEL);
        }

        // The calendar section appears if any non-deleted visible or hidden invite exists, or any
        // featured suggestion. This check ignores the isHidden flag that the hidden-invite query
        // below also requires.
        boolean hasInvites = currentUser.realmGet$invites().where().equalTo("isDeleted", false).findAll().size()  > 0;
        boolean hasHiddenInvites = currentUser.realmGet$hiddenInvites().where().equalTo("isDeleted", false).findAll().size()  > 0;
        boolean hasSuggestedInvites = featuredSuggestedInvites.size() > 0;

        if (hasInvites || hasHiddenInvites || hasSuggestedInvites) {
            addItemAndViewType("cell_calendar_header", CALENDAR_HEADER_FLAG);

            // New invites go first under their own header, in ascending date order, and never get
            // per-date headers.
            RealmResults<Invite> newInvites = currentUser.realmGet$invites().where().equalTo("isDeleted", false).equalTo("isNewInvite", true).equalTo("isHidden", false).sort("date", Sort.ASCENDING).findAll();

            if (newInvites.size() > 0) {
                addItemAndViewType("cell_new_invites_header", NEW_INVITES_HEADER_FLAG);

                for (Invite invite : newInvites) addItemAndViewType(invite, INVITE_FLAG);
            }

            // Dated, already-seen, visible invites. The featured suggestions are appended after
            // the whole sorted list rather than merged by date, so a suggestion joins an earlier
            // date only through the map check, not through its position.
            RealmResults<Invite> sortedInvites = currentUser.realmGet$invites().where().equalTo("isDeleted", false).isNotNull("date").equalTo("isNewInvite", false).equalTo("isHidden", false).sort("date", Sort.ASCENDING).findAll();
            ArrayList<Object> displayInvites = new ArrayList<>();
            displayInvites.addAll(sortedInvites);
            displayInvites.addAll(featuredSuggestedInvites);

            for (Object item : displayInvites) {
                String inviteDate = null;
                boolean isSuggested = item instanceof SuggestedInvite;
                if (isSuggested) {
                    inviteDate = ((SuggestedInvite) item).getDateStringForFeed();
                } else {
                    inviteDate = ((Invite) item).getDateStringForFeed();
                }

                // HashMap.get returns null for a string not seen yet. The put records it so later
                // items with the same text don't repeat the header.
                if (sortedInvitesDateMap.get(inviteDate) == null) {
                    sortedInvitesDateMap.put(inviteDate, true);
                    addItemAndViewType(inviteDate, INVITE_DATE_HEADER);
                }

                if (isSuggested) addItemAndViewType(item, SUGGESTED_INVITE_FLAG);
                else addItemAndViewType(item, INVITE_FLAG);
            }

            // Undated invites come last in the visible list. Any date strings they yield share the
            // same map, so they can reuse an earlier header.
            sortedInvites = currentUser.realmGet$invites().where().equalTo("isDeleted", false).isNull("date").equalTo("isNewInvite", false).equalTo("isHidden", false).sort("date", Sort.ASCENDING).findAll();

            for (Invite invite : sortedInvites) {
                String inviteDate = invite.getDateStringForFeed();

                if (sortedInvitesDateMap.get(inviteDate) == null) {
                    sortedInvitesDateMap.put(inviteDate, true);
                    addItemAndViewType(inviteDate, INVITE_DATE_HEADER);
                }

                addItemAndViewType(invite, INVITE_FLAG);
            }

            // The header row appears whenever at least one non-deleted hidden invite exists. The
            // invite rows under it are added only while the section is expanded.
            RealmResults<Invite> hiddenInvites = currentUser.realmGet$hiddenInvites().where().equalTo("isDeleted", false).equalTo("isHidden", true).sort("date", Sort.ASCENDING).findAll();
            if (hiddenInvites.size() > 0) {
                addItemAndViewType("cell_hidden_invites_header", HIDDEN_INVITES_HEADER_FLAG);

                if (isShowingHiddenInvites) {
                    for (Invite invite : hiddenInvites) {
                        addItemAndViewType(invite, HIDDEN_INVITE_FLAG);
                    }
                }
            }
        }

        // A single full-data notification follows the rebuild, so no item-level animations are
        // computed.
        notifyDataSetChanged();
    }

    /**
     * INVITE_FLAG and SUGGESTED_INVITE_FLAG inflate the same layout and holder class. Keeping them
     * as separate types means their recycled holders stay in separate pools, even though both
     * binders set every field they use.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == GREETING_CONTAINER) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_home_greeting, parent, false);
            return new GreetingViewHolder(v);
        } else if (viewType == SUGGESTED_INVITE_HEADER) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_home_suggested_invite_header, parent, false);
            return new ViewHolders.Header(v);
        } else if (viewType == SUGGESTED_INVITES_CAROUSEL) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_suggested_invite_group, parent, false);
            return new ViewHolders.SuggestedInvitesViewHolder(activity, v);
        } else if (viewType == ADD_FRIENDS_CAROUSEL) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_add_friend_carousel, parent, false);
            return new AddFriendsCarouselViewHolder(v);
        } else if (viewType == INVITE_FLAG) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_invite, parent, false);
            return new InviteViewHolder(v);
        } else if (viewType == SUGGESTED_INVITE_FLAG) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_invite, parent, false);
            return new InviteViewHolder(v);
        } else if (viewType == CALENDAR_HEADER_FLAG) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_calendar_header, parent, false);
            return new ViewHolders.Header(v);
        } else if (viewType == NEW_INVITES_HEADER_FLAG) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_new_invites_header, parent, false);
            return new NewInvitesHeaderViewHolder(v);
        } else if (viewType == SEND_NOMINATIONS_VIEW) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_send_nominations, parent, false);
            return new SendNominationsViewHolder(v);
        } else if (viewType == INVITE_DATE_HEADER) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_invite_date_header, parent, false);
            return new InviteDateHeaderViewHolder(v);
        } else if (viewType == HIDDEN_INVITES_HEADER_FLAG) {
            v = activity.getLayoutInflater().inflate(R.layout.cell_hidden_invites_header, parent, false);
            return new HiddenInvitesHeaderViewHolder(v);
        } else {
            v = activity.getLayoutInflater().inflate(R.layout.cell_hidden_invite, parent, false);
            return new HiddenInviteViewHolder(v);
        }
    }

    /**
     * Reads the type and item back for the position, casts the holder to the class that
     * onCreateViewHolder made for that type, and delegates to the matching mSet* method.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Object object = getItem(position);

        if (viewType == GREETING_CONTAINER) {
            GreetingViewHolder greetingViewHolder = (GreetingViewHolder) holder;
            mSetGreetingsView(greetingViewHolder);
        } else if (viewType == SUGGESTED_INVITE_HEADER) {
            ViewHolders.Header header = (ViewHolders.Header) holder;

            header.setText(copies.get("suggested_invites_title"));
        } else if (viewType == SUGGESTED_INVITES_CAROUSEL) {
            ViewHolders.SuggestedInvitesViewHolder suggestedInvitesViewHolder = (ViewHolders.SuggestedInvitesViewHolder) holder;

            mSetSuggestedInvitesView(suggestedInvitesViewHolder, object);
        } else if (viewType == ADD_FRIENDS_CAROUSEL) {
            AddFriendsCarouselViewHolder addFriendsCarouselViewHolder = (AddFriendsCarouselViewHolder) holder;

            mSetAddFriendsCarousel(addFriendsCarouselViewHolder);
        } else if (viewType == INVITE_FLAG) {
            Invite invite = (Invite) getItem(position);
            InviteViewHolder inviteViewHolder = (InviteViewHolder) holder;
            mSetInviteView(inviteViewHolder, invite);
        } else if (viewType == SUGGESTED_INVITE_FLAG) {
            SuggestedInvite suggestedInvite = (SuggestedInvite) getItem(position);
            InviteViewHolder suggestedInviteViewHolder = (InviteViewHolder) holder;
            mSetSuggestedInviteView(suggestedInviteViewHolder, suggestedInvite);
        } else if (viewType == CALENDAR_HEADER_FLAG) {
            ViewHolders.Header calendarHeaderViewHolder = (ViewHolders.Header) holder;
        } else if (viewType == NEW_INVITES_HEADER_FLAG) {
            NewInvitesHeaderViewHolder newInvitesHolder = (NewInvitesHeaderViewHolder) holder;
        } else if (viewType == SEND_NOMINATIONS_VIEW) {
            SendNominationsViewHolder sendNomsView = (SendNominationsViewHolder)holder;
            mSetSendNominationsViewHolder(sendNomsView);
        } else if (viewType == INVITE_DATE_HEADER) {
            InviteDateHeaderViewHolder inviteDateHeaderViewHolder = (InviteDateHeaderViewHolder) holder;
            inviteDateHeaderViewHolder.textView.setText((String)object);
        } else if (viewType == HIDDEN_INVITES_HEADER_FLAG) {
            HiddenInvitesHeaderViewHolder hiddenInviteHeaderHolder = (HiddenInvitesHeaderViewHolder)holder;
            mSetHiddenInviteHeaderView(hiddenInviteHeaderHolder);
        } else {
            Invite invite = (Invite) getItem(position);
            HiddenInviteViewHolder hiddenInviteViewHolder = (HiddenInviteViewHolder) holder;
            mSetHiddenInviteView(hiddenInviteViewHolder, invite);
        }
    }

    /**
     * Hidden rows reuse the subtitle, settings-menu and open-invite helpers of normal invite rows.
     * They have no image, badge or join button.
     */
    private void mSetHiddenInviteView(final HiddenInviteViewHolder holder, final Invite invite) {
        holder.textViewTitle.setText(invite.realmGet$title());

        mSetTextViewSubTitle(holder.textViewSubTitle, invite);

        mSetSettingsButton(holder.relativeLayoutSettingsButton, invite);

        mSetInviteOnClickListener(holder.relativeLayoutContent, invite);
    }

    /**
     * The up arrow shows while collapsed and the down arrow while expanded. The two are swapped
     * with INVISIBLE rather than GONE, so the header keeps its size.
     */
    private void mSetHiddenInviteHeaderView(HiddenInvitesHeaderViewHolder holder) {
        if (isShowingHiddenInvites) {
            holder.imageViewArrowUp.setVisibility(View.INVISIBLE);
            holder.imageViewArrowDown.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewArrowUp.setVisibility(View.VISIBLE);
            holder.imageViewArrowDown.setVisibility(View.INVISIBLE);
        }

        holder.relativeLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewParam) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        // Toggling and then calling refresh rebuilds the list with or without the
                        // hidden rows. This holder is rebound through the full notification, which
                        // flips the arrows.
                        isShowingHiddenInvites = !isShowingHiddenInvites;

                        refresh();

                        // The scroll is deferred through DelayedExecuter so it runs after the
                        // notification from refresh, not inside the same click callback.
                        // Collapsing does not scroll.
                        if (isShowingHiddenInvites) {
                            new DelayedExecuter(new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    // scroll to bottom of feed after displaying hidden invites
                                    mListener.scrollToBottom();
                                }
                            }).executeDelayed(100);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both the whole card and its button open the invite. The bind then sets title, subtitle or
     * badge, media, gradient circle, button style and settings button. Every branch sets
     * visibility explicitly, because a recycled holder may carry the state of another invite.
     */
    private void mSetInviteView(final InviteViewHolder holder, final Invite invite) {
        mSetInviteOnClickListener(holder.itemView, invite);
        mSetInviteOnClickListener(holder.button, invite);

        holder.textViewTitle.setText(invite.realmGet$title());

        // Any badge replaces the subtitle with the badge card showing getBadgesText. With no
        // badges the card is hidden and the creator or inviter line is shown.
        if (invite.realmGet$badges().size() > 0) {
            holder.textViewSubTitle.setVisibility(View.INVISIBLE);

            holder.relativeLayoutCardActive.setVisibility(View.VISIBLE);
            holder.textViewCardActive.setText(invite.getBadgesText());
        } else {
            holder.relativeLayoutCardActive.setVisibility(View.INVISIBLE);

            mSetTextViewSubTitle(holder.textViewSubTitle, invite);
        }



        // An invite created from a suggestion shows that suggestion's media. Any other invite gets
        // the envelope icon.
        if (invite.realmGet$suggestedInvite() != null ) {
            final SuggestedInvite suggestedInvite = invite.realmGet$suggestedInvite();

            // A ".json" extension on the image URL marks a Lottie animation. The check tests for
            // null first, since the extension helper is called on the URL. Other URLs are loaded
            // as images by Glide.
            if (suggestedInvite.realmGet$imageURL() != null && Helper.getFileExtension(suggestedInvite.realmGet$imageURL()).equals(".json")) {
                holder.lottieAnimationView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.INVISIBLE);

                // Ignores its argument and reads the cached path from the model, which is why the
                // download callback stores the path before calling it. When the file does not
                // parse into a JSON object, the view is left as it was.
                final CodeBlock animationReadyCodeBlock = new CodeBlock() {
                    @Override
                    public void run(Object cachedFilePath) {
                        JSONObject animationJSONObject = Helper.convertStringToJsonObject(new IrlFile(activity, suggestedInvite.realmGet$animatedImageFilePath()).read());

                        if (animationJSONObject != null) {
                            holder.lottieAnimationView.setVisibility(View.VISIBLE);
                            holder.lottieAnimationView.setAnimation(animationJSONObject);
                            holder.lottieAnimationView.loop(true);
                        }
                    }
                };

                // An empty cached path means the animation has not been downloaded yet, so
                // loadAnimation fetches it by URL and reports the local path. A non-empty path is
                // played straight from the file.
                if (Helper.isEmpty(suggestedInvite.realmGet$animatedImageFilePath())) {
                    BaseRealm.loadAnimation(activity, suggestedInvite.realmGet$id(), suggestedInvite.realmGet$animatedImageFilePath(), suggestedInvite.realmGet$imageURL(), "animatedImageFilePath", new CodeBlock() {
                        @Override
                        public void run(Object cachedFilePath) {
                            // The new path is stored inside a write transaction on the default
                            // Realm instance, which is closed right after. Later binds then find
                            // the file already cached and skip the download.
                            Realm realm = Realm.getDefaultInstance();
                            RealmHelper.beginWriteTransactionIfNeeded(realm);

                            suggestedInvite.realmSet$animatedImageFilePath((String)cachedFilePath);

                            realm.commitTransaction();
                            realm.close();

                            // The row may have been reused for another one while the file
                            // downloaded; that one's bind shows its own media.
                            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION
                                    && getItem(holder.getAdapterPosition()) == invite) {
                                animationReadyCodeBlock.run("");
                            }
                        }
                    });
                } else {
                    // The empty string passed here is unused, because the block reads the path
                    // from the suggestion.
                    animationReadyCodeBlock.run("");
                }
            } else {
                // Non-animated suggestion media hides the Lottie view and loads the URL into the
                // plain image view.
                holder.lottieAnimationView.setVisibility(View.INVISIBLE);
                holder.imageView.setVisibility(View.VISIBLE);

                Glide.with(activity).load(suggestedInvite.realmGet$imageURL()).into(holder.imageView);
            }


        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.lottieAnimationView.setVisibility(View.INVISIBLE);

            holder.imageView.setImageResource(R.mipmap.ic_envelope);
        }

        // Every invite is expected to have a gradient, because its card-circle URL is read without
        // a null check.
        Glide.with(activity)
                .load(invite.realmGet$gradient().realmGet$cardCircleImageUrl())
                .into(holder.roundedImageViewGradient);

        // The button style and label depend only on whether the user is attending. Both labels
        // open the same invite screen.
        if (invite.realmGet$isUserAttending()) {
            holder.button.setBackground(activity.getResources().getDrawable(R.drawable.rounded_blue));
            holder.button.setText("View Plans!");
        } else {
            holder.button.setBackground(activity.getResources().getDrawable(R.drawable.rounded_green));
            holder.button.setText("Wanna join?");
        }

        mSetSettingsButton(holder.relativeLayoutSettingsButton, invite);
    }

    /**
     * Mirrors mSetInviteView for a suggestion that is not an invite yet: a fixed label in place of
     * the subtitle, no badge, a purple "Create Invite!" button and no settings menu. Taps start
     * invite creation instead of opening an invite.
     */
    private void mSetSuggestedInviteView(final InviteViewHolder holder, final SuggestedInvite suggestedInvite) {
        mSetSuggestedInviteOnClickListener(holder.button, suggestedInvite);
        mSetSuggestedInviteOnClickListener(holder.itemView, suggestedInvite);

        holder.textViewTitle.setText(suggestedInvite.realmGet$title());

        holder.textViewSubTitle.setVisibility(View.VISIBLE);
        holder.relativeLayoutCardActive.setVisibility(View.INVISIBLE);
        holder.textViewSubTitle.setText("SUGGESTED INVITE");

        // Same Lottie-or-envelope choice as for invites, but a non-animated suggestion always
        // shows the envelope instead of loading its image URL.
        if (suggestedInvite.realmGet$imageURL() != null && Helper.getFileExtension(suggestedInvite.realmGet$imageURL()).equals(".json")) {
            holder.lottieAnimationView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.INVISIBLE);

            final CodeBlock animationReadyCodeBlock = new CodeBlock() {
                @Override
                public void run(Object cachedFilePath) {
                    JSONObject animationJSONObject = Helper.convertStringToJsonObject(new IrlFile(activity, suggestedInvite.realmGet$animatedImageFilePath()).read());

                    if (animationJSONObject != null) {
                        holder.lottieAnimationView.setVisibility(View.VISIBLE);
                        holder.lottieAnimationView.setAnimation(animationJSONObject);
                        holder.lottieAnimationView.loop(true);
                    }
                }
            };

            // The download, storage and playback steps match those in mSetInviteView, keyed on
            // this suggestion's own cached path.
            if (Helper.isEmpty(suggestedInvite.realmGet$animatedImageFilePath())) {
                BaseRealm.loadAnimation(activity, suggestedInvite.realmGet$id(), suggestedInvite.realmGet$animatedImageFilePath(), suggestedInvite.realmGet$imageURL(), "animatedImageFilePath", new CodeBlock() {
                    @Override
                    public void run(Object cachedFilePath) {
                        Realm realm = Realm.getDefaultInstance();
                        RealmHelper.beginWriteTransactionIfNeeded(realm);

                        suggestedInvite.realmSet$animatedImageFilePath((String)cachedFilePath);

                        realm.commitTransaction();
                        realm.close();

                        // As for invites, a row reused meanwhile keeps its own media.
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION
                                && getItem(holder.getAdapterPosition()) == suggestedInvite) {
                            animationReadyCodeBlock.run("");
                        }
                    }
                });
            } else {
                animationReadyCodeBlock.run("");
            }
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.lottieAnimationView.setVisibility(View.INVISIBLE);

            holder.imageView.setImageResource(R.mipmap.ic_envelope);
        }

        Glide.with(activity)
                .load(suggestedInvite.realmGet$gradient().realmGet$cardCircleImageUrl())
                .into(holder.roundedImageViewGradient);

        holder.button.setBackground(activity.getResources().getDrawable(R.drawable.button_rounded_purple));
        holder.button.setText("Create Invite!");

        // Hidden explicitly because the holder type is shared with invite rows, which show this
        // button.
        holder.relativeLayoutSettingsButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The ids of the invite's owner and the current user snapshot are compared. A match shows the
     * created-by-you string. Otherwise the text is the invited-by string plus the inviter's first
     * name, so an invite owned by someone else needs a non-null inviter.
     */
    private void mSetTextViewSubTitle(TextView textView, Invite invite) {
        textView.setVisibility(View.VISIBLE);

        if (invite.realmGet$user().realmGet$id() == currentUser.realmGet$id()) {
            textView.setText(R.string.created_by_you);
        } else {
            textView.setText(activity.getString(R.string.invited_by) + " " + invite.realmGet$inviter().realmGet$firstName());
        }
    }

    /**
     * The button is made visible on each bind and its listener replaced, so a recycled row never
     * keeps another invite's menu.
     */
    private void mSetSettingsButton(RelativeLayout relativeLayoutSettingsButton, final Invite invite) {
        relativeLayoutSettingsButton.setVisibility(View.VISIBLE);
        relativeLayoutSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        // The invite builds its own popup, anchored on the tapped view, and passes
                        // the chosen item's title to the callback as a String.
                        invite.getPopupMenu(activity, v, new CodeBlock() {
                            @Override
                            public void run(Object object) {
                                String menuTitle = (String)object;

                                if (!menuTitle.equals(activity.getResources().getString(R.string.hide)) && !menuTitle.equals(activity.getResources().getString(R.string.unhide))) {
                                    if (menuTitle.equals(activity.getResources().getString(R.string.delete))) {
                                        Helper.log("");
                                    } else if (menuTitle.equals(activity.getResources().getString(R.string.unjoin))) {
                                    }
                                }
                            }
                        }).show();
                    }
                });
            }
        });
    }

    /**
     * Opens InviteActivity with the invite id as the "invite_id" extra. The listener replaces any
     * earlier one on the same view.
     */
    private void mSetInviteOnClickListener(View view, final Invite invite) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        Intent intent = new Intent(activity, InviteActivity.class);
                        intent.putExtra("invite_id", invite.realmGet$id());
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Opens CreateInviteActivity in create mode with the suggestion id. The zero editing and
     * adding-people ids mark that no existing invite is involved.
     */
    private void mSetSuggestedInviteOnClickListener(View view, final SuggestedInvite suggestedInvite) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        Intent intent = new Intent(activity, CreateInviteActivity.class);
                        intent.putExtra("isCreatingInvite", true);
                        intent.putExtra("editingInviteId", 0);
                        intent.putExtra("addingPeopleToInviteId", 0);
                        intent.putExtra("suggestedInviteId", suggestedInvite.realmGet$id());

                        // A gradient id of 0 stops the tap without starting the activity, so a new
                        // invite is never launched without a gradient.
                        int randomGradientId = Gradient.randomGradientId();
                        if (randomGradientId == 0) return;

                        intent.putExtra("gradientId", randomGradientId);

                        activity.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * When suggestedFriends is null, the nested list keeps whatever adapter and data it had. The
     * "see all" link and the title are set on every bind.
     */
    private void mSetAddFriendsCarousel(AddFriendsCarouselViewHolder holder) {
        if(suggestedFriends != null){
            // The nested adapter is created once and attached to whichever holder is being bound,
            // then handed the current list.
            if (suggestedFriendsAdapter == null) suggestedFriendsAdapter = new SuggestedFriendsAdapter(activity);
            holder.recyclerView.setAdapter(suggestedFriendsAdapter);
            suggestedFriendsAdapter.setData(suggestedFriends);
        }

        holder.relativeLayoutSeeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        Intent intent = new Intent(activity, AddFriendsActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        });

        holder.textViewFriendSuggestionTitle.setText(copies.get("friend_suggestion_sections_title"));
    }

    /**
     * Works like the friends carousel: a null list leaves the nested recycler untouched. The
     * object argument is the marker string and is not used.
     */
    private void mSetSuggestedInvitesView(ViewHolders.SuggestedInvitesViewHolder holder, Object object) {
        if (suggestedInvites != null) {
            if (suggestedInvitesAdapter == null) suggestedInvitesAdapter = new SuggestedInvitesAdapter(activity);
            holder.recyclerView.setAdapter(suggestedInvitesAdapter);
            suggestedInvitesAdapter.setData(suggestedInvites);
        }
    }

    /**
     * A missing "greeting" copy falls back to "Hey there, " followed by the cached user's first
     * name. A missing sub-greeting leaves that text view as it already was.
     */
    private void mSetGreetingsView(GreetingViewHolder holder) {
        String copyGreeting = copies.get("greeting");
        if (copyGreeting == null) {
            String greeting = "Hey there, " + currentUser.realmGet$firstName();
            holder.textViewGreeting.setText(greeting);
        } else {
            holder.textViewGreeting.setText(copyGreeting);
        }

        String copySubGreeting = copies.get("notification_banner_suggestion_message");
        if (copySubGreeting != null) {
            holder.textViewGreetingSub.setText(copySubGreeting);
        }

        // The greeting background comes from the user's feed background URL and is loaded through
        // Glide.
        Glide.with(activity).load(currentUser.realmGet$feedBackgroundUrl()).into(holder.imageView);
    }

    /**
     * When nominations are active, the label and animation are shown and the whole row opens
     * SendNominationsActivity. Otherwise both are GONE, collapsing their space, and the click
     * listener is cleared. The description copy is set in both cases.
     */
    private void mSetSendNominationsViewHolder(final SendNominationsViewHolder sendNomsView) {
        if (nomsActive){
            sendNomsView.textViewSendNoms.setVisibility(View.VISIBLE);
            sendNomsView.lottieAnimationView.setVisibility(View.VISIBLE);

            sendNomsView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            Intent intent = new Intent(activity, SendNominationsActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                }
            });
        } else {
            sendNomsView.textViewSendNoms.setVisibility(View.GONE);
            sendNomsView.lottieAnimationView.setVisibility(View.GONE);

            // Clearing the listener matters because a recycled row may still carry the listener
            // set while nominations were active.
            sendNomsView.itemView.setOnClickListener(null);
        }

        sendNomsView.textViewSendNomsDesc.setText(copies.get("send_noms_copy"));
    }

    /**
     * Holds the single text view that shows the date string.
     */
    private class InviteDateHeaderViewHolder extends RecyclerView.ViewHolder {
        BaseTextView textView;

        InviteDateHeaderViewHolder(View view) {
            super(view);

            textView = (BaseTextView)view.findViewById(R.id.textView);
        }
    }

    /**
     * Configures the nested friends list once per holder. Doing this in the constructor keeps
     * repeated binds from stacking spacer decorations.
     */
    private class AddFriendsCarouselViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView textViewFriendSuggestionTitle;
        public RelativeLayout relativeLayoutSeeAll;

        public AddFriendsCarouselViewHolder(View view) {
            super(view);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            // Horizontal spacing of 7 dp, converted to pixels for this activity, and no vertical
            // spacing. This assumes RecyclerSpacer's first two arguments are the horizontal ones.
            recyclerView.addItemDecoration(new RecyclerSpacer(DeviceHelper.getDp(7, activity), DeviceHelper.getDp(7, activity), 0, 0));
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);

            textViewFriendSuggestionTitle = (TextView) view.findViewById(R.id.textViewFriendSuggestionTitle);

            relativeLayoutSeeAll = (RelativeLayout) view.findViewById(R.id.relativeLayoutSeeAll);
        }
    }

    /**
     * Holds the greeting text, sub-greeting text and background image.
     */
    private class GreetingViewHolder extends RecyclerView.ViewHolder {

        TextView textViewGreeting, textViewGreetingSub;
        ImageView imageView;

        private GreetingViewHolder(View view) {
            super(view);

            textViewGreeting = (TextView) view.findViewById(R.id.textViewGreeting);
            textViewGreetingSub = (TextView) view.findViewById(R.id.textViewGreetingSub);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        };
    }

    /**
     * Static header with nothing to bind. Its layout supplies all content.
     */
    private class NewInvitesHeaderViewHolder extends RecyclerView.ViewHolder {

        private NewInvitesHeaderViewHolder(View view) {
            super(view);
        };
    }

    /**
     * Holds the tappable container and the two arrows whose visibility shows the expanded state.
     */
    private class HiddenInvitesHeaderViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeLayoutContainer;
        ImageView imageViewArrowDown, imageViewArrowUp;

        private HiddenInvitesHeaderViewHolder(View view) {
            super(view);

            relativeLayoutContainer = (RelativeLayout)view.findViewById(R.id.relativeLayoutContainer);
            imageViewArrowDown = (ImageView) view.findViewById(R.id.imageViewArrowDown);
            imageViewArrowUp = (ImageView) view.findViewById(R.id.imageViewArrowUp);
        };
    }

    /**
     * The animation view is kept as a plain View because only its visibility is changed here.
     */
    private class SendNominationsViewHolder extends RecyclerView.ViewHolder {

        BaseTextView textViewSendNomsDesc, textViewSendNoms;
        View lottieAnimationView;

        private SendNominationsViewHolder(View view) {
            super(view);

            textViewSendNomsDesc = (BaseTextView)view.findViewById(R.id.textViewSendNomsDesc);
            textViewSendNoms = (BaseTextView)view.findViewById(R.id.textViewSendNoms);
            lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        };
    }

    /**
     * A slimmer row than InviteViewHolder: content area, title, subtitle and settings button only.
     */
    private class HiddenInviteViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeLayoutContent;
        BaseTextView textViewTitle, textViewSubTitle;
        RelativeLayout relativeLayoutSettingsButton;

        private HiddenInviteViewHolder(View view) {
            super(view);

            relativeLayoutContent = (RelativeLayout)view.findViewById(R.id.relativeLayoutContent);
            textViewTitle = (BaseTextView)view.findViewById(R.id.textViewTitle);
            textViewSubTitle = (BaseTextView)view.findViewById(R.id.textViewSubTitle);
            relativeLayoutSettingsButton = (RelativeLayout)view.findViewById(R.id.relativeLayoutSettingsButton);
        };
    }

    /**
     * Shared by INVITE_FLAG and SUGGESTED_INVITE_FLAG rows. It covers every view either binder
     * touches.
     */
    private class InviteViewHolder extends RecyclerView.ViewHolder {

        BaseTextView textViewTitle, textViewSubTitle;
        Button button;
        RoundedImageView roundedImageViewGradient;
        ImageView imageView;
        LottieAnimationView lottieAnimationView;
        RelativeLayout relativeLayoutSettingsButton;
        RelativeLayout relativeLayoutCardActive;
        TextView textViewCardActive;

        private InviteViewHolder(View view) {
            super(view);

            textViewTitle = (BaseTextView)view.findViewById(R.id.textViewTitle);
            textViewSubTitle = (BaseTextView)view.findViewById(R.id.textViewSubTitle);
            button = (Button)view.findViewById(R.id.button);
            roundedImageViewGradient = (RoundedImageView)view.findViewById(R.id.roundedImageViewGradient);
            imageView = (ImageView)view.findViewById(R.id.imageView);
            lottieAnimationView = (LottieAnimationView)view.findViewById(R.id.lottieAnimationView);
            relativeLayoutSettingsButton = (RelativeLayout)view.findViewById(R.id.relativeLayoutSettingsButton);
            relativeLayoutCardActive = (RelativeLayout)view.findViewById(R.id.relativeLayoutCardActive);
            // The badge text is looked up inside the badge card, so the card must exist in
            // cell_invite for this cast to get a view.
            textViewCardActive = (TextView)relativeLayoutCardActive.findViewById(R.id.textViewCardActive);
        };
    }
}
