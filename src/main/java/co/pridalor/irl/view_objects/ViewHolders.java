/*
 * Binds the rows of RecyclerView lists: headers, onboarding steps, people (app users and phone
 * contacts), featured and suggested invites, a contacts prompt, an add-interests tile and a search
 * bar. Each holder looks up its child views once in its constructor, so adapters can rebind
 * recycled rows without searching the view tree again. The Person holder carries most of the
 * logic. It fills a row from a User or Contact and decides whether the action button shows and
 * what text it carries. On tap it posts an add-friend request, and on success it stores the tapped
 * state in Realm and switches the button to its disabled look. Disabling also sets a static
 * refresh flag on HomeFragment.
 */
package co.pridalor.irl.view_objects;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.enums.Enums;
import co.pridalor.irl.fragments.HomeFragment;
import co.pridalor.irl.fragments.ProfileFragment;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.adapters.BaseRecyclerViewAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import org.json.JSONObject;

/**
 * Declared abstract and holding only static nested classes, it serves as a namespace; adapters
 * create the nested holders directly.
 */
public abstract class ViewHolders {

    // <headers>
    public static class Header extends RecyclerView.ViewHolder {

        public BaseTextView textView;

        public Header(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
        }

        public void setText(String text){
            textView.setText(text);
        }
    }
    /**
     * Adds a second line under the header text; the layout passed in must contain both textView
     * and textViewSub for setText and setSubText to have views to write to.
     */
    public static class HeaderWithSubHeader extends Header {

        public BaseTextView textViewSub;

        public HeaderWithSubHeader(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
            textViewSub = itemView.findViewById(R.id.textViewSub);
        }

        public void setSubText(String subText) {
            textViewSub.setText(subText);
        }
    }

    public static class OnboardingItem extends RecyclerView.ViewHolder {

        public BaseTextView textView;
        public ImageView checkmarkImageView;
        public View lineView;

        public OnboardingItem(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
            checkmarkImageView = itemView.findViewById(R.id.checkmarkImageView);
            lineView = itemView.findViewById(R.id.lineView);
        }

        /**
         * Returns a recycled step row to its unmarked look. INVISIBLE keeps the checkmark's space
         * so the text does not shift when it is shown again; lineView is left as it is.
         */
        public void reset() {
            textView.setTypeFaceRegular();
            checkmarkImageView.setVisibility(View.INVISIBLE);
        }
    }
    // </headers>

    // <persons>
    public static class Person extends RecyclerView.ViewHolder {

        /**
         * Read once when the holder is built, then used to spot the signed-in user's own row by id
         * and to look up friend status for other users.
         */
        private CurrentUser mCurrentUser = CurrentUser.get();

        public View relativeLayoutContent, relativeLayoutClose;

        public BaseRecyclerViewAdapter adapter;
        public Object object;
        public LottieAnimationView lottieAnimationViewAdd;

        public ComponentProfilePicture componentProfilePicture;
        public TextView textViewName, textViewUsername;
        public Button buttonPersonAction;

        public Person(View itemView) {
            super(itemView);

            relativeLayoutContent = itemView.findViewById(R.id.relativeLayoutContent);
            componentProfilePicture = itemView.findViewById(R.id.componentProfilePicture);
            textViewName = itemView.findViewById(R.id.textViewName);
            textViewUsername = itemView.findViewById(R.id.textViewUsername);
            buttonPersonAction = itemView.findViewById(R.id.buttonPersonAction);
            lottieAnimationViewAdd = itemView.findViewById(R.id.lottieAnimationViewAdd);
            relativeLayoutClose = itemView.findViewById(R.id.relativeLayoutClose);
        }

        /**
         * Plain user row: the username is always shown, and setActionButton alone decides the
         * button's visibility and click action.
         */
        public void setUser(final Activity activity, User user) {
            componentProfilePicture.setPerson(user);
            textViewName.setText(user.getFirstNameLastName());
            textViewUsername.setVisibility(View.VISIBLE);
            textViewUsername.setText(user.getUsername());
            setActionButton(activity, user);
        }

        /**
         * Row variant used where users are suggested. Tapping anywhere on the row opens that
         * user's profile. The subtitle shows the suggested reason, or the username when the reason
         * is empty. setActionButton runs first and sets visibility and the listener; the branches
         * below then restyle the button. For example, a friend who was never tapped keeps the
         * INVISIBLE set by setActionButton, because setActionButtonEnabled changes only text and
         * colours.
         */
        public void setUserWithReasonAndAction(final BaseActivity activity, final User user) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceHelper.hideKeyboard(activity);
                    activity.goToFragment(ProfileFragment.newInstance(user), R.id.content_activity, false);
                }
            });
            // A recycled holder can still show the animation started by addUser for an earlier
            // row, so it is hidden on every bind.
            lottieAnimationViewAdd.setVisibility(View.GONE);

            componentProfilePicture.setPerson(user);
            textViewName.setText(user.getFirstNameLastName());
            textViewUsername.setVisibility(View.VISIBLE);
            if (!Helper.isEmpty(user.realmGet$suggestedReason())) {
                textViewUsername.setText(user.realmGet$suggestedReason());
            } else {
                textViewUsername.setText(user.getUsername());
            }
            setActionButton(activity, user);

            // The signed-in user's own row never offers an action, whatever its copy fields hold.
            if (user.realmGet$id() == mCurrentUser.realmGet$id()){
                buttonPersonAction.setVisibility(View.INVISIBLE);
            } else {
                // The flag is written to Realm by addUser's success callback, so a row that was
                // tapped keeps its disabled look after scrolling away and being rebound. Empty
                // copy falls back to the shared AppConstants text.
                if (user.realmGet$wasFriendButtonTapped()){
                    if (Helper.isEmpty(user.realmGet$friendButtonSuccessCopy())){
                        setActionButtonDisabled(activity, AppConstants.lastFriendButtonSuccessCopy);
                    } else {
                        setActionButtonDisabled(activity, user.realmGet$friendButtonSuccessCopy());
                    }
                } else {
                    if (Helper.isEmpty(user.realmGet$friendButtonCopy())){
                        setActionButtonEnabled(activity, AppConstants.lastFriendButtonCopy);
                    } else {
                        setActionButtonEnabled(activity, user.realmGet$friendButtonCopy());
                    }
                }
            }
        }

        /**
         * Contact without an action: subtitle and button use INVISIBLE rather than GONE, so the
         * name keeps the same position as in rows that show them.
         */
        public void setContact(Contact contact) {
            componentProfilePicture.setPerson(contact);
            textViewName.setText(contact.getFirstNameLastName());
            textViewUsername.setVisibility(View.INVISIBLE);
            buttonPersonAction.setVisibility(View.INVISIBLE);
        }

        /**
         * Unlike the user variant, the row itself gets no click action, and the button is always
         * made visible before its state is chosen. With no reason, the subtitle is set to an empty
         * string so text left over from a recycled row does not remain.
         */
        public void setContactWithReasonAndAction(final Activity activity, final Contact contact) {
            lottieAnimationViewAdd.setVisibility(View.GONE);

            componentProfilePicture.setPerson(contact);
            textViewName.setText(contact.getFirstNameLastName());
            textViewUsername.setVisibility(View.VISIBLE);
            if (!Helper.isEmpty(contact.realmGet$suggestedReason())) {
                textViewUsername.setText(contact.realmGet$suggestedReason());
            } else {
                textViewUsername.setText("");
            }
            buttonPersonAction.setVisibility(View.VISIBLE);
            // The listener is attached before the tapped state, whose disabled look clears it.
            buttonPersonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addContact(activity, contact);
                }
            });

            // Same choice as for users, but with the contact fallbacks from AppConstants.
            if (contact.realmGet$wasFriendButtonTapped()){
                if (Helper.isEmpty(contact.realmGet$friendButtonSuccessCopy())){
                    setActionButtonDisabled(activity, AppConstants.lastContactButtonSuccessCopy);
                } else {
                    setActionButtonDisabled(activity, contact.realmGet$friendButtonSuccessCopy());
                }
            } else {
                if (Helper.isEmpty(contact.realmGet$friendButtonCopy())){
                    setActionButtonEnabled(activity, AppConstants.lastContactButtonCopy);
                } else {
                    setActionButtonEnabled(activity, contact.realmGet$friendButtonCopy());
                }
            }
        }

        /**
         * The button shows only for other users whose status is neither Friends nor RequestSent.
         * The listener is attached in every case and replaces any listener from a previous bind.
         * Android's setOnClickListener also makes the view clickable again, undoing
         * setClickable(false) left by setActionButtonDisabled on a recycled holder.
         */
        public void setActionButton(final Activity activity, final User user) {
            Enums.FriendStatus friendStatus = mCurrentUser.getUserFriendStatus(user);
            if (user.realmGet$id() != mCurrentUser.realmGet$id() && friendStatus != Enums.FriendStatus.Friends && friendStatus != Enums.FriendStatus.RequestSent) {
                buttonPersonAction.setVisibility(View.VISIBLE);
            } else {
                buttonPersonAction.setVisibility(View.INVISIBLE);
            }
            buttonPersonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUser(activity, user);
                }
            });
        }

        /**
         * Shows and plays the add animation at once, then posts the user's id to the add-friend
         * endpoint. Only the success callback changes state; onError leaves the row as it is.
         */
        public void addUser(final Context context, final User user) {
            lottieAnimationViewAdd.setVisibility(View.VISIBLE);
            lottieAnimationViewAdd.playAnimation();
            IrlApi irlApi = new IrlApi(context);
            RequestParams params = new RequestParams();
            params.put("user_id", user.realmGet$id());
            irlApi.postAddFriend(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject data) {
                    // No fallback copy is used here. If the user's success copy is empty,
                    // setActionButtonDisabled hides the button.
                    setActionButtonDisabled(context, user.realmGet$friendButtonSuccessCopy());
                    Realm realm = Realm.getDefaultInstance();
                    // Realm allows changes to managed objects only inside a write transaction, so
                    // the local friend list and the tapped flag are updated together and then
                    // committed. The default instance opened here is closed after the commit.
                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                    CurrentUser.get().addFriendLocal(user);
                    user.realmSet$wasFriendButtonTapped(true);
                    RealmHelper.commitWriteTransaction(realm);
                    realm.close();
                }
                @Override
                public void onError(String s) {

                }
            }, params);
        }

        /**
         * Uses the same endpoint as addUser but identifies the person by phone number. On success
         * it only marks the contact as tapped; no friend is added locally.
         */
        public void addContact(final Context context, final Contact contact) {
            lottieAnimationViewAdd.setVisibility(View.VISIBLE);
            lottieAnimationViewAdd.playAnimation();
            IrlApi irlApi = new IrlApi(context);
            RequestParams params = new RequestParams();
            params.put("phone", contact.realmGet$phone());
            irlApi.postAddFriend(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject data) {
                    setActionButtonDisabled(context, contact.realmGet$friendButtonSuccessCopy());
                    Realm realm = Realm.getDefaultInstance();
                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                    contact.realmSet$wasFriendButtonTapped(true);
                    RealmHelper.commitWriteTransaction(realm);
                    realm.close();
                }
                @Override
                public void onError(String s) {

                }
            }, params);
        }

        /**
         * Changes the height inside the existing LayoutParams and passes the same value to the
         * profile picture, so the row and picture stay the same size. The value is in pixels, as
         * LayoutParams expects.
         */
        public void setHeight(int height){
            relativeLayoutContent.getLayoutParams().height = height;
            componentProfilePicture.setHeight(height);
        }

        /**
         * Changes only text and colours. Visibility, clickability and the listener must already
         * have been set by the caller.
         */
        private void setActionButtonEnabled(Context context, String text){
            buttonPersonAction.setText(text);
            buttonPersonAction.setBackground(context.getResources().getDrawable(R.drawable.button_rounded_purple));
            buttonPersonAction.setTextColor(context.getResources().getColor(R.color.white));
        }

        /**
         * Clears the listener and clickability so a second tap cannot send another request. Empty
         * text hides the button instead of showing an empty outline. The static refresh flag is
         * set on every call, including binds of rows that were already tapped.
         */
        private void setActionButtonDisabled(Context context, String text){
            buttonPersonAction.setClickable(false);
            buttonPersonAction.setOnClickListener(null);
            buttonPersonAction.setText(text);
            buttonPersonAction.setBackground(context.getResources().getDrawable(R.drawable.rounded_purple_outline));
            buttonPersonAction.setTextColor(context.getResources().getColor(R.color.primary));
            if (Helper.isEmpty(text)){
                buttonPersonAction.setVisibility(View.INVISIBLE);
            }
            HomeFragment.needsRefreh = true;
        }
    }
    // </persons>

    public static class FeaturedInvitesViewHolder extends RecyclerView.ViewHolder {
        public BaseTextView baseTextViewSuggestedInvite;
        public ImageView imageViewSuggestedInvite;
        public LottieAnimationView animationViewFeaturedInvite;
        public ConstraintLayout constraintLayoutSuggestedInvite;
        public ImageView imageViewFeaturedInvite;
        /**
         * Only looks up the featured-invite views; the adapter fills them and attaches any
         * actions.
         */
        public FeaturedInvitesViewHolder (View itemView) {
            super(itemView);
            baseTextViewSuggestedInvite = itemView.findViewById(R.id.baseTextViewExploreFeaturedInvite);
            imageViewSuggestedInvite = itemView.findViewById(R.id.imageViewExploreFeaturedInvite);
            animationViewFeaturedInvite = itemView.findViewById(R.id.animationViewFeaturedInvite);
            constraintLayoutSuggestedInvite = itemView.findViewById(R.id.constraintLayoutExploreFeaturedInvite);
            imageViewFeaturedInvite = itemView.findViewById(R.id.imageView2FeaturedInvite);
        }
    }

    public static class SuggestedInvitesViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        /**
         * Sets up a nested horizontal list inside the row. The Activity provides the context for
         * the layout manager. setHasFixedSize tells RecyclerView that changes to the adapter's
         * content do not change the list's own size, so it can skip a full relayout.
         */
        public SuggestedInvitesViewHolder(Activity activity, View itemView) {
            super(itemView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    activity,
                    LinearLayoutManager.HORIZONTAL,
                    false
            );
            recyclerView = itemView.findViewById(R.id.recyclerViewExploreSuggestedInviteGroup);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public static class GrantContactsViewHolder extends RecyclerView.ViewHolder{
        public BaseButton button;
        /**
         * Holds the button that asks for contact access; what the tap does is set by the adapter.
         */
        public GrantContactsViewHolder(View itemview){
            super(itemview);
            button = itemview.findViewById(R.id.BaseButtonSyncContacts);
        }
    }

    public static class AddInterestsViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        /**
         * Exposes only the add-interests image, so the adapter can attach the tap action.
         */
        public AddInterestsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageViewAddInterests);
        }
    }

    public static class SearchBarViewHolder  extends RecyclerView.ViewHolder {
        public BaseSearchView baseSearchView;
        public TextView textView;
        /**
         * Exposes the search view and a text label; querying and filtering are handled by whoever
         * binds this row.
         */
        public SearchBarViewHolder(View itemView) {
            super(itemView);
            baseSearchView = itemView.findViewById(R.id.baseSearchView);
            textView = itemView.findViewById(R.id.textView);
        }
    }
}
