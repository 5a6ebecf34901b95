/*
 * Feeds a RecyclerView with one "Activity" header row followed by one row per UserNotification,
 * and picks the header or notification cell layout from the view type stored with each item.
 * Binding a notification row runs four steps in order: styled message text, an optional action
 * button, the profile picture or image, and click listeners. The action button posts an add-friend
 * or reveal request through IrlApi; on success it writes the server's reply into Realm and
 * collapses the button. Every click handler goes through Helper.disableDoubleClicking with the one
 * shared mLastClickTime, so taps on different rows and buttons are throttled together.
 */
package co.pridalor.irl.view_objects.adapters;

import android.app.PendingIntent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.enums.Enums;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.models.realm.UserNotification;
import co.pridalor.irl.modules.notification.CustomNotificationManager;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ComponentProfilePicture;
import co.pridalor.irl.view_objects.ViewHolders;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationsAdapter extends BaseRecyclerViewAdapter {

    /**
     * View type tags stored next to each item; onCreateViewHolder treats any type other than
     * NOTIFICATION_FLAG as a header.
     */
    private static int HEADER_FLAG = 0;
    private static int NOTIFICATION_FLAG = 1;
    /**
     * Time of the last accepted click, handed to Helper.disableDoubleClicking and replaced by its
     * return value; one value serves all rows and buttons of this adapter.
     */
    private long mLastClickTime = 0;

    /**
     * Holds the cell's subviews so binding does not repeat the lookups; relativeLayoutContent is
     * the whole-row tap target.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        BaseTextView baseTextViewNotification;
        ComponentProfilePicture componentProfilePicture;
        BaseButton buttonNotification;
        RelativeLayout relativeLayoutContent;
        ImageView imageView2Notification;

        private NotificationViewHolder(View v) {
            super(v);
            baseTextViewNotification = (BaseTextView)v.findViewById(R.id.baseTextViewNotification);
            componentProfilePicture = (ComponentProfilePicture) v.findViewById(R.id.componentProfilePicture);
            buttonNotification = (BaseButton) v.findViewById(R.id.buttonNotification);
            relativeLayoutContent = (RelativeLayout) v.findViewById(R.id.constraintLayoutNotification);
            imageView2Notification = (ImageView) v.findViewById(R.id.imageView2Notification);
        }
    }

    /**
     * Only stores the activity, which is later used for inflating, resources, API calls and Glide;
     * the list stays empty until setData is called.
     */
    public NotificationsAdapter(final BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Rebuilds the items and then tells the RecyclerView that the whole list changed.
     */
    public void setData(final ArrayList<UserNotification> data) {
        refreshData(data);
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds without notifying. The header always goes first, so three notifications give four
     * items with the header at position 0, and an empty list still shows the header; data must not
     * be null or the loop throws.
     */
    public void refreshData(final ArrayList<UserNotification> data) {
        clearData();
        addItemAndViewType("Activity", HEADER_FLAG);
        for (final UserNotification notification : data) {
            addItemAndViewType(notification, NOTIFICATION_FLAG);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types other than NOTIFICATION_FLAG fall through to the header layout below.
        if (viewType == NOTIFICATION_FLAG) {
            View v = activity.getLayoutInflater().inflate(R.layout.cell_notification, parent, false);
            return new NotificationViewHolder(v);
        }

        View v = activity.getLayoutInflater().inflate(R.layout.cell_people_header, parent, false);
        return new ViewHolders.Header(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Items are either a UserNotification or the header String, and the holder was created
        // from the matching view type, so the casts below line up.
        final Object object = this.getItem(position);
        if (object instanceof UserNotification) {

            final UserNotification notification = (UserNotification) getItem(position);
            NotificationViewHolder viewHolder = (NotificationViewHolder) holder;

            // Holders are recycled, so each step resets its views and listeners on every bind
            // instead of assuming a fresh cell.
            setNotificationMessage(viewHolder, notification);
            setNotificationButton(viewHolder, notification);
            setNotificationImage(viewHolder, notification);
            setOnClickListener(viewHolder, notification);

        } else {
            ViewHolders.Header header = (ViewHolders.Header) holder;
            // The header is stored as "Activity" and shown as "ACTIVITY".
            header.setText(((String) object).toUpperCase());
        }
    }


    /**
     * Builds "message timeAgo", bolds the bolded text inside the message and greys the time
     * suffix; any exception leaves the plain message set on the first line.
     */
    private void setNotificationMessage(final NotificationViewHolder viewHolder, final UserNotification notification) {

        try {

            // Set before styling so the row still shows its text if a later step throws.
            viewHolder.baseTextViewNotification.setText(notification.realmGet$message());

            String message = notification.realmGet$message().concat(" ").concat(notification.realmGet$timeAgo());
            SpannableStringBuilder styledMessage = new SpannableStringBuilder(message);


            // Both bounds left at 0 mean no bold span is added.
            int startBold = 0;
            int endBold = 0;
            if (notification.realmGet$boldedString().length() > 0) {
                if (notification.realmGet$message().contains(notification.realmGet$boldedString())) {


                    // When the bolded text occurs more than once, the span starts just after the
                    // first apostrophe instead. Example: message "Jo shared 'Jo'" with bolded "Jo"
                    // gives indexOf 0 and lastIndexOf 11, so start becomes 10 + 1 = 11 and the
                    // quoted "Jo" is bolded.
                    startBold = notification.realmGet$message().indexOf(notification.realmGet$boldedString());
                    if (startBold != notification.realmGet$message().lastIndexOf(notification.realmGet$boldedString())) {
                        startBold = notification.realmGet$message().indexOf("'") + 1;
                    }
                }
            }

            // The end is set only when the bolded text is not the literal string "null" and occurs
            // in the message; otherwise it stays 0.
            if (!notification.realmGet$boldedString().equals("null") && notification.realmGet$message().contains(notification.realmGet$boldedString())) {
                endBold = startBold + notification.realmGet$boldedString().length();
            }

            // Equal bounds mean there is nothing to bold, as when the bolded text has length 0 and
            // both stay 0.
            if (startBold != endBold) {
                styledMessage.setSpan(new StyleSpan(Typeface.BOLD), startBold, endBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The grey span starts after the message and its separating space and covers the
            // timeAgo part. Example: a 14-character message plus " 2h" greys characters 15 to 17.
            styledMessage.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.lightGray)), notification.realmGet$message().length() + 1, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.baseTextViewNotification.setText(styledMessage);
        }catch (Exception ex) {

        }
    }

    /**
     * The button is shown or hidden by its layout width, 70dp or 0dp, not by View visibility, so
     * it keeps its place in the RelativeLayout.
     */
    private void setButtonNotificationVisibility(final NotificationViewHolder viewHolder, final boolean visible) {
        if (visible) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.buttonNotification.getLayoutParams();
            layoutParams.width = DeviceHelper.getDp(70, this.activity);
            viewHolder.buttonNotification.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.buttonNotification.getLayoutParams();
            layoutParams.width = DeviceHelper.getDp(0, this.activity);
            viewHolder.buttonNotification.setLayoutParams(layoutParams);
        }
    }


    /**
     * Chooses the button from the notification's action: none hides it, "add_friend" and "reveal"
     * get their own buttons, and any other action hides the button and shows the second image.
     */
    private void setNotificationButton(final NotificationViewHolder viewHolder, final UserNotification notification) {

        // Fetched once per bind and captured by the add-friend callback below.
        final CurrentUser currentUser = CurrentUser.get();


        if (notification.realmGet$action() == null) {
            setButtonNotificationVisibility(viewHolder, false);
        } else {
            switch (notification.realmGet$action()) {
                case "add_friend":
                    viewHolder.imageView2Notification.setVisibility(View.INVISIBLE);
                    if (notification.realmGet$user() != null) {
                        // The label follows the friend status: None gives "Add", RequestReceived
                        // gives "Accept", and Friends hides the button and returns before any
                        // listener is attached. Other statuses change neither the width nor the
                        // text here but still get the listener.
                        Enums.FriendStatus status = currentUser.getUserFriendStatus(notification.realmGet$user());

                        if (status == Enums.FriendStatus.None) {
                            setButtonNotificationVisibility(viewHolder, true);
                            viewHolder.buttonNotification.setText("Add");
                        } else if (status == Enums.FriendStatus.RequestReceived) {
                            setButtonNotificationVisibility(viewHolder, true);
                            viewHolder.buttonNotification.setText("Accept");
                        } else if (status == Enums.FriendStatus.Friends) {
                            setButtonNotificationVisibility(viewHolder, false);
                            return;
                        }

                        viewHolder.buttonNotification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                                    @Override
                                    public void run(Object object) {

                                        // Collapses the button at tap time, before the request, so
                                        // it cannot be tapped again while the request runs; the
                                        // success path collapses it once more.
                                        mActionButtonTapped(viewHolder, notification);

                                        final IrlApi api = new IrlApi(activity);
                                        RequestParams params = new RequestParams();
                                        params.put("user_id", notification.realmGet$user().realmGet$id());
                                        api.postAddFriend(new AsyncHttpInterface() {

                                            @Override
                                            public void onSuccess(JSONObject object) {
                                                try {
                                                    // The returned "user" object is upserted, added to
                                                    // the local friends and flagged as tapped in one
                                                    // transaction; a missing key or any other exception
                                                    // is swallowed, so no toast appears.
                                                    Realm realm = Realm.getDefaultInstance();
                                                    realm.beginTransaction();


                                                    User user = User.createOrUpdateWithValue(realm, object.getJSONObject("user"));
                                                    currentUser.addFriendLocal(user);
                                                    user.realmSet$wasFriendButtonTapped(true);

                                                    RealmHelper.commitWriteTransaction(realm);

                                                    mActionButtonTapped(viewHolder, notification);
                                                    Helper.toast(activity, "Added " + notification.realmGet$user().getFirstNameSpaceLastInitial(), Toast.LENGTH_SHORT);
                                                } catch (Exception e) {

                                                }

                                            }

                                            // Errors are ignored; the button stays collapsed
                                            // because it was already collapsed at tap time.
                                            @Override
                                            public void onError(String error) {

                                            }
                                        },
                                                params
                                        );
                                    }
                                });
                            }
                        });

                        viewHolder.buttonNotification.setBackgroundResource(R.drawable.button_rounded_purple);
                    }
                    break;
                case "reveal":
                    // A reveal without a user gets no button and shows the second image instead.
                    if (notification.realmGet$user() == null) {
                        setButtonNotificationVisibility(viewHolder, false);
                        viewHolder.imageView2Notification.setVisibility(View.VISIBLE);
                        break;
                    }
                    setButtonNotificationVisibility(viewHolder, true);
                    viewHolder.imageView2Notification.setVisibility(View.INVISIBLE);

                    viewHolder.buttonNotification.setBackgroundResource(R.drawable.button_rounded_purple);
                    viewHolder.buttonNotification.setText("Reveal");
                    viewHolder.buttonNotification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                                @Override
                                public void run(Object object) {
                                    // Checked again at tap time, since the listener runs after
                                    // binding.
                                    if (notification == null || notification.realmGet$user() == null) return;


                                    final IrlApi api = new IrlApi(activity);
                                    RequestParams params = new RequestParams();
                                    // Sends the user's id as the nominated user and the
                                    // notification's objectId as the nomination.
                                    params.put("nominated_user_id", notification.realmGet$user().realmGet$id());
                                    params.put("nomination_id", notification.realmGet$objectId());
                                    api.postRevealNomination(new AsyncHttpInterface() {
                                        @Override
                                        public void onSuccess(JSONObject object) {
                                            try {

                                                Realm realm = Realm.getDefaultInstance();
                                                // Stores the "updated_activity_item" from the reply
                                                // as this notification's new Realm record.
                                                RealmHelper.beginWriteTransactionIfNeeded(realm);
                                                UserNotification.createOrUpdateWithValue(realm, object.getJSONObject("updated_activity_item"));
                                                RealmHelper.commitWriteTransaction(realm);

                                                // Unlike add-friend, the button collapses only after
                                                // success, so a failed reveal leaves "Reveal"
                                                // tappable.
                                                mActionButtonTapped(viewHolder, notification);
                                                Helper.toast(activity, "Revealed Nomination", Toast.LENGTH_SHORT);
                                            } catch (Exception e) {

                                            }

                                        }

                                        @Override
                                        public void onError(String error) {

                                        }
                                    }, params);
                                    }
                            });
                        }
                    });
                    break;
                // Unknown actions hide the button and show the second image.
                default:
                    setButtonNotificationVisibility(viewHolder, false);
                    viewHolder.imageView2Notification.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * Only collapses the action button; both request flows call it.
     */
    private void mActionButtonTapped(final NotificationViewHolder viewHolder, final UserNotification notification) {

        setButtonNotificationVisibility(viewHolder, false);
    }

    private void setNotificationImage(final NotificationViewHolder viewHolder, final UserNotification notification) {
        // Clears any earlier Glide load on the recycled image view so an old image cannot arrive
        // after the new one is set.
        Glide.with(activity).clear(viewHolder.componentProfilePicture.getImageView());
        // The person is shown when there is a user and the reason is not "nominated"; otherwise
        // the notification's image URL is loaded, or the app logo when it has none, with the
        // progress bar hidden in both cases.
        if (!Helper.isEmpty(notification.realmGet$user()) && (Helper.isEmpty(notification.realmGet$reason()) || !notification.realmGet$reason().equals("nominated"))) {
            viewHolder.componentProfilePicture.setPerson(notification.realmGet$user());
        } else {

            if (!Helper.isEmpty(notification.realmGet$image())) {
                viewHolder.componentProfilePicture.getProgressBar().setVisibility(View.INVISIBLE);
                Glide.with(activity).load(notification.realmGet$image()).into(viewHolder.componentProfilePicture.getImageView());
            } else {
                viewHolder.componentProfilePicture.getProgressBar().setVisibility(View.INVISIBLE);
                Glide.with(activity).load(R.mipmap.ic_irllogo).into(viewHolder.componentProfilePicture.getImageView());
            }
        }
    }

    /**
     * The whole row fires the notification; the profile picture opens the user's profile under the
     * same condition that makes setNotificationImage show the person.
     */
    private void setOnClickListener(final NotificationViewHolder viewHolder, final UserNotification notification) {
        viewHolder.relativeLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {

                        // Runs when fireNotificationWithCompletionBlock completes: it builds the
                        // notification's intent and sends it at once.
                        CodeBlock codeBlock = new CodeBlock() {
                            @Override
                            public void run(Object object) {
                                CustomNotificationManager notificationManager = notification.getNotificationManager(activity);
                                notificationManager.generateNotification();
                                // Request code 1 and FLAG_UPDATE_CURRENT mean an existing
                                // PendingIntent with that code gets this row's extras rather than
                                // stale ones.
                                PendingIntent pending = PendingIntent.getActivity(activity, 1, notificationManager.notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                                try {
                                    pending.send();
                                } catch (PendingIntent.CanceledException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        notification.fireNotificationWithCompletionBlock(codeBlock, activity);
                    }
                });

            }
        });

        // Same condition as in setNotificationImage, so the picture is clickable only while it
        // shows the person.
        if (!Helper.isEmpty(notification.realmGet$user()) && (Helper.isEmpty(notification.realmGet$reason()) || !notification.realmGet$reason().equals("nominated"))) {
            viewHolder.componentProfilePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {

                            activity.goToProfile(notification.realmGet$user());
                        }
                    });
                }
            });
        } else {
            // Cleared so a recycled holder does not keep the previous row's profile listener.
            viewHolder.componentProfilePicture.setOnClickListener(null);
        }
    }

    /**
     * Overrides the base hook with no action.
     */
    @Override
    public void closePressed() {}

}
