/*
 * Runs the chat screen of an opened invite: the message list, a message box that grows with its
 * text, a send button, a drawer of tools that open sub-screens, a row of pills summing up the
 * date, time, location and polls, and a banner that asks users who are not attending to join.
 * initializeViews builds each part in order, and each part reads the invite through
 * mListener.getInvite(). Realm change listeners on the invite and on its message list schedule
 * delayed refreshes of the pills and the list, and onDestroy removes them. Most click handlers
 * share mLastClickTime through Helper.disableDoubleClicking, so one quick tap on any of them holds
 * off the others.
 */
package co.pridalor.irl.fragments.invite;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.fragments.ImageViewDetailsFragment;
import co.pridalor.irl.fragments.invite.tools.AddDateFragment;
import co.pridalor.irl.fragments.invite.tools.AddEmojiFragment;
import co.pridalor.irl.fragments.invite.tools.AddGiphyFragment;
import co.pridalor.irl.fragments.invite.tools.AddTimeFragment;
import co.pridalor.irl.fragments.invite.tools.SetRecurringFragment;
import co.pridalor.irl.fragments.invite.tools.ViewEmojiReactionsFragment;
import co.pridalor.irl.fragments.invite.tools.ViewLocationFragment;
import co.pridalor.irl.fragments.invite.tools.poll.AddPollFragment;
import co.pridalor.irl.fragments.invite.tools.poll.ShowPollsFragment;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.interfaces.ChatFragmentInteractionListener;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.KeyboardModuleInterface;
import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.Poll;
import co.pridalor.irl.modules.AnimationModule;
import co.pridalor.irl.modules.DelayedExecuter;
import co.pridalor.irl.modules.KeyboardModule;
import co.pridalor.irl.view_objects.BaseEditText;
import co.pridalor.irl.view_objects.ChooseOrTakePhotoBottomSheetDialog;
import co.pridalor.irl.view_objects.adapters.ChatAdapter;
import co.pridalor.irl.view_objects.adapters.UserPredictionAdapter;
import co.pridalor.irl.view_objects.modals.RecurringInvitesExplanationModal;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.location.places.ui.PlacePicker;

import io.realm.ObjectChangeSet;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObjectChangeListener;

import java.util.Random;

import javax.annotation.Nullable;

/**
 * Works as the chat tab of an opened invite and as the ChatFragmentInteractionListener that the
 * chat adapter and the user prediction adapter call back into.
 */
public class ChatFragment extends BaseOpenedInviteFragment implements ChatFragmentInteractionListener {

    /*
     * Static
     */

    public static int LOCATION_PICK_REQUEST_CODE = 421;

    /**
     * Stores both options directly on the new instance. initializeViews reads them later:
     * mShouldOpenChatDrawer opens the tool drawer right away, and a type of "poll" makes
     * mInitializeChatActions call showPolls once setup is done.
     */
    public static ChatFragment newInstance(boolean shouldOpenChatDrawer, @Nullable String type) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.mShouldOpenChatDrawer = shouldOpenChatDrawer;
        chatFragment.mType = type;
        return chatFragment;
    }

    /*
     * Private
     */

    private boolean mKeyboardCurrentlyShowing = false;
    /**
     * Created in mInitializeRecyclerViews. The keyboard callback, mCloseChatDrawer and the delayed
     * list refresh use it, so it has to exist before any of them can run.
     */
    private ChatAdapter mChatAdapter;
    /**
     * Gets told of every edit to the chat input through afterChatTextChanged, and then decides
     * what to show in the hidden prediction list.
     */
    private UserPredictionAdapter mUserPredictionAdapter;
    /**
     * Stays -1 until mInitializeChatActions sets it to 44dp in pixels. The keyboard callback
     * animates the chat actions row between this height and 0, so the keyboard module is set up
     * after the chat actions.
     */
    private int mLinearLayoutChatActionsHeight = -1;
    /**
     * Set in safeOnCreateView. The drawer, no-chats and pill methods look up their views here
     * instead of taking a root view.
     */
    private View mRootView;
    /**
     * A value of "poll" opens the polls once setup finishes. null or any other value does nothing.
     */
    private String mType = null;

    /*
     * Variables
     */

    private RecyclerView mRecyclerView;
    /**
     * Controls every automatic scroll to the last message: the list refresh, the initial jump and
     * the keyboard-open scroll. emojisAdded turns it off for a short time.
     */
    private boolean mAllowSmoothScrolling = true;
    /**
     * Every debounced handler replaces this with the value that Helper.disableDoubleClicking
     * returns, so a tap on one button counts as the last click for all the others too.
     */
    private long mLastClickTime = 0;
    private boolean mShouldOpenChatDrawer;
    /**
     * Found in mInitializeJoiningBanner. mShowJoiningBanner needs it set before it runs.
     */
    private View relativeLayoutJoiningBanner;

    /*
     * Init
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every listener on the messages list and the invite, including the ones added in
        // mInitializeRecyclerViews and mInitializeOptions. Without this, their delayed refreshes
        // would keep touching the views of a destroyed fragment. A restored screen reboots before
        // it loads its invite, so it added none.
        if (mListener.getInvite() == null) {
            return;
        }
        mListener.getInvite().realmGet$chatMessages().removeAllChangeListeners();
        mListener.getInvite().removeAllChangeListeners();
    }

    @Override
    public void fragmentOnCreate() { }

    @Override
    public void fragmentOnResume() {
        // From KitKat on, each resume sets FLAG_LAYOUT_NO_LIMITS on the host activity's window.
        // The flag is passed as both the value and the mask, so no other window flag changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // machinery. The inflated view is kept so later lookups don't need a root argument.
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        return mRootView;
    }

    @Override
    public void initializeViews(View rootView) {
        // The order matters. The recycler views come before the input because the input's text
        // watcher calls the prediction adapter. The chat actions come before the keyboard module
        // because they set the row height that the keyboard animations use. The pills come last,
        // and the invite listener rebuilds them after that.
        mInitializeJoiningBanner(rootView);
        mInitializeRecyclerViews(rootView);
        mInitializeEditTextChatInput(rootView);
        mInitializeChatActions(rootView);
        mInitializeKeyboardModule(rootView);
        mInitializeChatPills(rootView);
        // Only attending users see the tooltips now. Users who are not attending get them when
        // they tap join in the banner.
        if (mListener.getInvite().realmGet$isUserAttending()) {
            handleTooltips();
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Puts the join banner back without animation. mShowJoiningBanner picks a new phrase and wires
     * the buttons again.
     */
    public void unjoinTapped() {
        DeviceHelper.hideKeyboard(getActivity());
        mShowJoiningBanner(false);
    }

    /**
     * Stops the automatic scroll to the bottom while an emoji reaction is being added. A message
     * list change that arrives before the delayed block runs therefore leaves the list where it
     * is. Every call starts its own timer, and the first timer to fire turns scrolling back on.
     */
    public void emojisAdded() {
        mAllowSmoothScrolling = false;
        new DelayedExecuter(new CodeBlock() {
            @Override
            public void run(Object object) {
                mAllowSmoothScrolling = true;
            }
        }).executeDelayed(1000);
    }

    /*
     * Joins
     */

    private void mShowJoiningBanner(boolean animate) {
        // The animation module is final so the click handlers below can slide the same banner out
        // later.
        final AnimationModule animationModule = new AnimationModule(relativeLayoutJoiningBanner, getActivity());
        // The banner is made visible first, so a slide-in animation has something to show, and a
        // non-animated call just shows it.
        relativeLayoutJoiningBanner.setVisibility(View.VISIBLE);
        if (animate) {
            animationModule.slideInFromBottom(null);
        }
        TextView textViewJoin = (TextView)relativeLayoutJoiningBanner.findViewById(R.id.textViewJoin);
        String[] joinPhrases = {"Let's do it", "I'm in", "I'm down"};
        // nextInt(3) gives an index from 0 to 2. The chosen phrase is both the button label and
        // the text that join sends, so the message sent matches what the user tapped.
        final String message = joinPhrases[new Random().nextInt(joinPhrases.length)];
        textViewJoin.setText(message);
        relativeLayoutJoiningBanner.findViewById(R.id.textViewJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join button is not debounced. It sends the join, slides the banner away and
                // plays the confetti animation, which hides itself again when the animation ends.
                mListener.getInvite().join(message, getActivity());
                animationModule.slideOutToBottom(null);
                final LottieAnimationView lottieAnimationViewConfetti = (LottieAnimationView) mRootView.findViewById(R.id.lottieAnimationViewConfetti);
                lottieAnimationViewConfetti.setVisibility(View.VISIBLE);
                lottieAnimationViewConfetti.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lottieAnimationViewConfetti.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
                lottieAnimationViewConfetti.playAnimation();
                // Shows the tooltips that attending users got straight away in initializeViews.
                handleTooltips();
            }
        });
        relativeLayoutJoiningBanner.findViewById(R.id.textViewNextTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining records "next time" on the invite and then finishes the whole host
                // activity, not just this fragment.
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        mListener.getInvite().nextTime(getActivity());
                        animationModule.slideOutToBottom(null);
                        getActivity().finish();
                    }
                });
            }
        });
    }

    private void mInitializeJoiningBanner(View rootView) {
        relativeLayoutJoiningBanner = rootView.findViewById(R.id.relativeLayoutJoiningBanner);
        // An attending user gets an INVISIBLE banner, which keeps its layout space, instead of a
        // hidden one. Everyone else sees it right away without a slide-in.
        if (mListener.getInvite().realmGet$isUserAttending()) {
            relativeLayoutJoiningBanner.setVisibility(View.INVISIBLE);
        } else {
            mShowJoiningBanner(false);
        }
    }

    /*
     * Recycler Views
     */

    private void mInitializeRecyclerViews(View rootView) {
        // The adapter gets this fragment as its callback, so taps on messages come back through
        // methods such as openSelectEmoji and zoomChatImage.
        mChatAdapter = new ChatAdapter((BaseActivity)getActivity(), mListener.getInvite(), this);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mChatAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseEditText editText = (BaseEditText)rootView.findViewById(R.id.editTextChatInput);
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerViewUserPrediction);
        // The prediction adapter is tied to the same chat input that mInitializeEditTextChatInput
        // wires up later, and it starts with the invite's users to predict. Its list starts out
        // GONE.
        mUserPredictionAdapter = new UserPredictionAdapter((BaseActivity)getActivity(), recyclerView, this, editText, mListener.getInvite().getUsersToPredict());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setAdapter(mUserPredictionAdapter);
        // The refresh reloads the adapter's data, redraws everything and smooth-scrolls to the
        // newest message unless emojisAdded has scrolling turned off.
        DelayedExecuter delayedExecuter = new DelayedExecuter(new CodeBlock() {
            @Override
            public void run(Object object) {
                mChatAdapter.refreshData();
                mChatAdapter.notifyDataSetChanged();
                if (mChatAdapter.getItemCount() > 0 && mAllowSmoothScrolling) {
                    mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
                }
            }
        });
        // Each change to the message list only schedules the refresh 150 after the change, not
        // inline. onDestroy removes this listener.
        mListener.getInvite().realmGet$chatMessages().addChangeListener(new RealmChangeListener<RealmList<Chat>>() {
            @Override
            public void onChange(RealmList<Chat> element) {
                delayedExecuter.executeDelayed(150);
            }
        });
        // The first fill jumps straight to the last message without animating. With an empty list
        // there is no position to scroll to, so it skips.
        if (mChatAdapter.getItemCount() > 0 && mAllowSmoothScrolling) {
            mRecyclerView.scrollToPosition(mChatAdapter.getItemCount() - 1);
        }
    }

    /*
     * Keyboard Module
     */

    private void mInitializeKeyboardModule(final View rootView) {
        // Acts only when the keyboard state flips, found by comparing the report with
        // mKeyboardCurrentlyShowing. Repeated reports of the same state do nothing.
        new KeyboardModule(new KeyboardModuleInterface() {
            @Override
            public void keyboardDetails(boolean keyboardShowing, int keyboardHeight) {
                if (mKeyboardCurrentlyShowing != keyboardShowing && keyboardShowing) {
                    if (mAllowSmoothScrolling) {
                        getRecyclerView().smoothScrollToPosition(0);
                    }
                    // When the keyboard opens, the chat actions row shrinks from its 44dp height
                    // to 0 over 200, and the list is scrolled so the newest message stays in view.
                    new AnimationModule(rootView.findViewById(R.id.linearLayoutChatActions), getActivity()).heightAnimator(mLinearLayoutChatActionsHeight, 0, 200);
                    if (mChatAdapter.getItemCount() > 0 && mAllowSmoothScrolling) {
                        mRecyclerView.smoothScrollToPosition(mChatAdapter.getItemCount() - 1);
                    }
                } else if (mKeyboardCurrentlyShowing != keyboardShowing && !keyboardShowing) {
                    // When the keyboard closes, the row grows back from 0 to its stored height.
                    new AnimationModule(rootView.findViewById(R.id.linearLayoutChatActions), getActivity()).heightAnimator(0, mLinearLayoutChatActionsHeight, 200);
                }
                // Saved after the checks, so the next report is compared with this one.
                mKeyboardCurrentlyShowing = keyboardShowing;
            }
        }, rootView, getActivity());
    }

    /*
     * Init Chat Input
     */

    private void mInitializeEditTextChatInput(View rootView) {
        final BaseEditText editTextChatInput = (BaseEditText)rootView.findViewById(R.id.editTextChatInput);
        final View relativeLayoutSend = rootView.findViewById(R.id.relativeLayoutSend);
        final ImageView imageViewSendChat = (ImageView)rootView.findViewById(R.id.imageViewSendChat);
        final int initialDp = 30;
        final int lineDp = 25;
        final int paddingDp = 10;
        final int height = DeviceHelper.getDp(initialDp, getActivity());
        final int multiplier = DeviceHelper.getDp(lineDp, getActivity());
        final int padding = DeviceHelper.getDp(paddingDp, getActivity());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)editTextChatInput.getLayoutParams();
        // Starts at the one-line height, 40dp, before any text is typed.
        params.height = height + padding;
        editTextChatInput.setLayoutParams(params);
        editTextChatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int lines = editTextChatInput.getLineCount();
                // The input grows with its text up to three lines
                if (lines <= 3) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)editTextChatInput.getLayoutParams();
                    params.height = height + ((lines - 1) * multiplier) + padding;
                    editTextChatInput.setLayoutParams(params);
                }
                // The send icon turns active only when the text has something other than
                // whitespace, which matches what the send handler accepts.
                if (!s.toString().trim().equals("")) {
                    imageViewSendChat.setImageResource(R.mipmap.ic_send_active);
                } else {
                    imageViewSendChat.setImageResource(R.mipmap.ic_send_inactive);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear after sending and the "@" set by the
                // tag button, so the predictions always follow the current text.
                mUserPredictionAdapter.afterChatTextChanged();
            }
        });
        relativeLayoutSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        // Whitespace-only input is ignored. Otherwise the trimmed text is sent,
                        // and the box is cleared, which runs the watcher again and shrinks the box
                        // and dims the icon.
                        if (editTextChatInput.getText().toString().trim().length() > 0) {
                            mListener.getInvite().sendChat(getActivity(), editTextChatInput.getText().toString().trim(), "", false, false, false);
                            editTextChatInput.setText("");
                        }
                    }
                });
            }
        });
    }

    /*
     * Init Chat Options
     */

    boolean chatActivateOptionsShowing = false;

    private void mInitializeChatActions(final View rootView) {
        // Sets the row height that the keyboard animations need. The drawer container starts
        // INVISIBLE so the first slide-in comes from a hidden state.
        mLinearLayoutChatActionsHeight = DeviceHelper.getDp(44, getActivity());
        rootView.findViewById(R.id.componentChatDetailsContainer).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.relativeLayoutGiphy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        openSelectGiphy();
                    }
                });
            }
        });
        rootView.findViewById(R.id.relativeLayoutTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        // Tagging replaces whatever is in the box with "@", puts the cursor after
                        // it and refreshes the predictions right away so the user list can appear.
                        // It also closes the drawer if it is open.
                        BaseEditText editTextChatInput = (BaseEditText)rootView.findViewById(R.id.editTextChatInput);
                        editTextChatInput.showKeyboard(getActivity());
                        editTextChatInput.setText("@");
                        editTextChatInput.setSelection(1);
                        mUserPredictionAdapter.afterChatTextChanged();
                        if (chatActivateOptionsShowing) {
                            mCloseChatDrawer();
                        }
                    }
                });
            }
        });
        // The activate button toggles the drawer based on chatActivateOptionsShowing. The overlay
        // forwards its taps here, so both ways of closing follow the same path.
        rootView.findViewById(R.id.relativeLayoutChatActivateOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        if (!chatActivateOptionsShowing) {
                            mOpenChatDrawer();
                        } else {
                            mCloseChatDrawer();
                        }
                    }
                });
            }
        });
        rootView.findViewById(R.id.relativeLayoutCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        // The two flags choose whether the bottom sheet opens the camera (true,
                        // false) or the file picker (false, true).
                        showBottomSheetDialog(true, false);
                    }
                });
            }
        });
        rootView.findViewById(R.id.relativeLayoutPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        showBottomSheetDialog(false, true);
                    }
                });
            }
        });
        // The drawer opens only after all its buttons are wired, and mInitializeOptions then wires
        // the tool buttons inside it.
        if (mShouldOpenChatDrawer) {
            mOpenChatDrawer();
        }
        mInitializeOptions(rootView);
        if (mType != null) {
            // Polls open last, after the drawer and options are set up. With no polls, showPolls
            // does nothing.
            if (mType.equals("poll")) {
                showPolls();
            }
        }
    }

    private void mOpenChatDrawer() {
        final LinearLayout linearLayoutChatDetailsContainer = (LinearLayout)mRootView.findViewById(R.id.componentChatDetailsContainer);
        final AnimationModule animationModuleDetails = new AnimationModule(linearLayoutChatDetailsContainer, getActivity());
        final View relativeLayoutChatActivateOptions = mRootView.findViewById(R.id.relativeLayoutChatActivateOptions);
        animationModuleDetails.slideInFromBottom(null);
        // The flag is set before hideNoChatsView, so tryToShowNoChatsView keeps the placeholder
        // hidden while the drawer is open.
        chatActivateOptionsShowing = true;
        final View overlay = mRootView.findViewById(R.id.overlay);
        overlay.setVisibility(View.VISIBLE);
        // The overlay is made visible before it fades in to 0.4 over 200, so it can catch taps
        // outside the drawer.
        new AnimationModule(overlay, getActivity()).fade(0.4f, 200, null);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        // A tap on the overlay presses the activate button, which sees the drawer
                        // open and closes it.
                        relativeLayoutChatActivateOptions.callOnClick();
                    }
                });
            }
        });
        hideNoChatsView();
        // Rotates the activate button by -45 degrees. mCloseChatDrawer turns it back from -45 to
        // 0.
        new AnimationModule(relativeLayoutChatActivateOptions, getActivity()).rotate(0, -45, 200, false);
    }

    private void mCloseChatDrawer() {
        final LinearLayout linearLayoutChatDetailsContainer = (LinearLayout)mRootView.findViewById(R.id.componentChatDetailsContainer);
        final AnimationModule animationModuleDetails = new AnimationModule(linearLayoutChatDetailsContainer, getActivity());
        final View relativeLayoutChatActivateOptions = mRootView.findViewById(R.id.relativeLayoutChatActivateOptions);
        animationModuleDetails.slideOutToBottom(null);
        // Cleared before tryToShowNoChatsView below, because that method shows the placeholder
        // only when the drawer is closed.
        chatActivateOptionsShowing = false;
        final View overlay = mRootView.findViewById(R.id.overlay);
        new AnimationModule(overlay, getActivity()).fade(0, 200, new CodeBlock() {
            @Override
            public void run(Object object) {
                // The overlay becomes INVISIBLE only after the fade to 0 ends, so it covers the
                // content until the fade is done.
                overlay.setVisibility(View.INVISIBLE);
            }
        });
        // The current item count decides whether the empty-chat placeholder comes back.
        tryToShowNoChatsView(mChatAdapter.getItemCount());
        new AnimationModule(relativeLayoutChatActivateOptions, getActivity()).rotate(-45, 0, 200, true);
    }

    private void mSetChatPill(@Nullable ViewGroup linearLayoutChatPillsContainer, int layoutId, int imageResId, String title, PillClickListener pillClickListener) {
        if (linearLayoutChatPillsContainer == null) {
            linearLayoutChatPillsContainer = (ViewGroup)getActivity().findViewById(R.id.linearLayoutChatPillsContainer);
        }
        RelativeLayout relativeLayoutPill = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.component_chat_pill, linearLayoutChatPillsContainer, false);
        relativeLayoutPill.setId(layoutId);
        ((ImageView)relativeLayoutPill.findViewById(R.id.imageViewPill)).setImageResource(imageResId);
        ((TextView)relativeLayoutPill.findViewById(R.id.textViewPill)).setText(Helper.truncateString(title, 22));
        linearLayoutChatPillsContainer.addView(relativeLayoutPill);
        relativeLayoutPill.setOnClickListener(pillClickListener);
    }

    private void mInitializeOptions(View rootView) {
        // Each drawer tool is debounced and calls the matching open method, the same ones the
        // adapter can reach through the listener interface.
        rootView.findViewById(R.id.relativeLayoutAddLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        openLocationPill();
                    }
                });
            }
        });
        rootView.findViewById(R.id.relativeLayoutAddDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        openDatePill();
                    }
                });
            }
        });
        rootView.findViewById(R.id.relativeLayoutAddTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        openTimePill();
                    }
                });
            }
        });
        rootView.findViewById(R.id.relativeLayoutRecurring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        openRecurringPill();
                    }
                });
            }
        });
        rootView.findViewById(R.id.relativeLayoutAddPollContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        addPoll();
                    }
                });
            }
        });
        rootView.findViewById(R.id.relativeLayoutAddFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        mListener.inviteMoreFriends();
                    }
                });
            }
        });
        // Each change to the invite object rebuilds the pills 100 after the change.
        // mInitializeChatPills clears the row first, so rebuilding many times never piles up
        // duplicate pills. onDestroy removes this listener.
        DelayedExecuter delayedExecuter = new DelayedExecuter(new CodeBlock() {
            @Override
            public void run(Object object) {
                mInitializeChatPills(mRootView);
            }
        });
        mListener.getInvite().addChangeListener(new RealmObjectChangeListener<RealmModel>() {
            @Override
            public void onChange(RealmModel element, @Nullable ObjectChangeSet changeSet) {
                delayedExecuter.executeDelayed(100);
            }
        });
    }

    /**
     * The dialog is shown on the activity's support fragment manager and returned so the caller
     * can keep a handle to it.
     */
    public ChooseOrTakePhotoBottomSheetDialog showBottomSheetDialog(boolean openCamera, boolean openFileManager) {
        ChooseOrTakePhotoBottomSheetDialog chooseOrTakePhotoBottomSheetDialog = ChooseOrTakePhotoBottomSheetDialog.getInstance(openCamera, openFileManager);
        chooseOrTakePhotoBottomSheetDialog.show(getActivity().getSupportFragmentManager(), "Custom Bottom Sheet");
        return chooseOrTakePhotoBottomSheetDialog;
    }

    /*
     * Chat Actions
     */

    private class PillClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DeviceHelper.hideKeyboard(getActivity());
        }
    }

    @Override
    public void openTimePill() {
        // A time needs a real date, so when the stored date string equals DateHelper.SOON_DB_DATE
        // the user only gets a toast.
        if (mListener.getInvite().realmGet$serverDateString().equals(DateHelper.SOON_DB_DATE)) {
            Helper.toast(getActivity(), "You need to set a date for this invite before you can set a time", Toast.LENGTH_LONG);
            return;
        }
        DeviceHelper.hideKeyboard(getActivity());
        AddTimeFragment addTimeFragment = new AddTimeFragment();
        // Sub-screens are added, not replaced, over R.id.content_sub_activity and put on the back
        // stack, so Back removes them and the chat stays underneath.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.add(R.id.content_sub_activity, addTimeFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void openDatePill() {
        DeviceHelper.hideKeyboard(getActivity());
        AddDateFragment addDateFragment = new AddDateFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.add(R.id.content_sub_activity, addDateFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void openSelectGiphy() {
        DeviceHelper.hideKeyboard(getActivity());
        AddGiphyFragment addGiphyFragment = new AddGiphyFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.add(R.id.content_sub_activity, addGiphyFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void openSelectEmoji(Chat chat) {
        // Turns off automatic scrolling first, so the list change caused by the reaction doesn't
        // jump to the bottom.
        emojisAdded();
        AddEmojiFragment addEmojiFragment = AddEmojiFragment.newInstance(chat);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.add(R.id.content_sub_activity, addEmojiFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void setContextMenuChat(Chat chat, View relativeLayoutGroup) {
        // Hands the message and its view on to the host listener.
        mListener.setContextMenuChat(chat, relativeLayoutGroup);
    }

    @Override
    public void openViewEmojiReactions(Chat chat) {
        DeviceHelper.hideKeyboard(getActivity());
        ViewEmojiReactionsFragment viewEmojiReactionsFragment = ViewEmojiReactionsFragment.newInstance(chat);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.add(R.id.content_sub_activity, viewEmojiReactionsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void openLocationPill() {
        try {
            // The picker is started by the activity, so the result reaches the activity's
            // onActivityResult with LOCATION_PICK_REQUEST_CODE (421), not this fragment. Any
            // exception while building or starting it is shown as a toast with its text.
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(getActivity());
            getActivity().startActivityForResult(intent, LOCATION_PICK_REQUEST_CODE);
        } catch (Exception e) {
            Helper.toast(getActivity(), e.toString(), Toast.LENGTH_LONG);
        }
    }

    public void openRecurringPill() {
        // Only the invite's owner, found by comparing the invite user's id with CurrentUser's id,
        // gets the recurring editor. Everyone else sees an explanation modal whose callbacks do
        // nothing.
        if (mListener.getInvite().realmGet$user().realmGet$id() == CurrentUser.get().realmGet$id()) {
            DeviceHelper.hideKeyboard(getActivity());
            SetRecurringFragment setRecurringFragment = new SetRecurringFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
            fragmentTransaction.add(R.id.content_sub_activity, setRecurringFragment);
            fragmentTransaction.commit();
        } else {
            RecurringInvitesExplanationModal recurringInvitesExplanationModal = new RecurringInvitesExplanationModal((BaseActivity) getActivity(), mListener.getInvite(), new BaseViewShowerInterface() {
                @Override
                public void onClickedButton(Object object) { }

                @Override
                public void dismiss(Object object) { }
            });
            recurringInvitesExplanationModal.show();
        }
    }

    public void openLocationFragment() {
        // Checks only the address, not the location name, before opening the location screen.
        if (mListener.getInvite().realmGet$locationAddress().isEmpty()) {
            Helper.toast(getActivity(), "No location set", Toast.LENGTH_LONG);
            return;
        }
        DeviceHelper.hideKeyboard(getActivity());
        ViewLocationFragment viewLocationFragment = new ViewLocationFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        // Goes into R.id.content_activity instead of the sub-activity container used by most
        // tools, as zoomChatImage does.
        fragmentTransaction.add(R.id.content_activity, viewLocationFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void showPolls() {
        // With zero polls nothing happens, with one the listener shows that poll directly, and
        // with two or more the list screen opens.
        if (mListener.getInvite().realmGet$polls().size() == 0) {
            return;
        }
        if (mListener.getInvite().realmGet$polls().size() == 1) {
            mListener.showPoll(mListener.getInvite().realmGet$polls().first());
            return;
        }
        DeviceHelper.hideKeyboard(getActivity());
        ShowPollsFragment showPollsFragment = new ShowPollsFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.add(R.id.content_sub_activity, showPollsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void addPoll() {
        DeviceHelper.hideKeyboard(getActivity());
        AddPollFragment addPollFragment = new AddPollFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.add(R.id.content_sub_activity, addPollFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void zoomChatImage(Chat chat) {
        DeviceHelper.hideKeyboard(getActivity());
        // Opens the message's image URL in a full-size viewer added over R.id.content_activity.
        ImageViewDetailsFragment imageViewDetailsFragment = ImageViewDetailsFragment.newInstance(chat.realmGet$imageUrl());
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.add(R.id.content_activity, imageViewDetailsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void hideNoChatsView() {
        // Hidden as GONE, so the placeholder takes no layout space while the drawer is open.
        mRootView.findViewById(R.id.relativeLayoutNoChats).setVisibility(View.GONE);
    }

    @Override
    public void tryToShowNoChatsView(int itemCount) {
        // The placeholder appears only when the drawer is closed and there are zero items. A
        // non-zero count or an open drawer leaves it as it is.
        if (!chatActivateOptionsShowing && itemCount == 0) {
            View relativeLayoutNoChats = mRootView.findViewById(R.id.relativeLayoutNoChats);
            TextView textViewWavingHand = (TextView)relativeLayoutNoChats.findViewById(R.id.textViewWavingHand);
            try {
                // If setting the escaped character throws, the text view is made invisible instead
                // and the placeholder is still shown.
                textViewWavingHand.setText("\uD83D\uDC4B");
            } catch (Exception ignored) {
                textViewWavingHand.setVisibility(View.INVISIBLE);
            }
            relativeLayoutNoChats.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Pills
     */

    private void mInitializeChatPills(View rootView) {
        // Rebuilds the whole pill row from the invite's current fields. It runs once at setup and
        // again after each invite change, so the row always matches the stored invite.
        final Invite invite = mListener.getInvite();
        ViewGroup linearLayoutChatPillsContainer = (ViewGroup)rootView.findViewById(R.id.linearLayoutChatPillsContainer);
        // Clears the old pills first so a rebuild doesn't add a second set.
        linearLayoutChatPillsContainer.removeAllViews();
        // The date pill is always added, with the text from invite.getPillDate(), and opens the
        // date picker.
        View pill = getActivity().getLayoutInflater().inflate(R.layout.component_chat_pill, linearLayoutChatPillsContainer, false);
        ((TextView)pill.findViewById(R.id.textViewPill)).setText(invite.getPillDate());
        ((ImageView)pill.findViewById(R.id.imageViewPill)).setImageResource(R.mipmap.ic_add_date_22);
        linearLayoutChatPillsContainer.addView(pill);
        pill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        openDatePill();
                    }
                });
            }
        });
        // The time pill appears only once a start time is set, and its tap goes through
        // openTimePill's date check.
        if (invite.realmGet$startTimeSet()) {
            pill = getActivity().getLayoutInflater().inflate(R.layout.component_chat_pill, linearLayoutChatPillsContainer, false);
            ((TextView)pill.findViewById(R.id.textViewPill)).setText(invite.realmGet$time());
            ((ImageView)pill.findViewById(R.id.imageViewPill)).setImageResource(R.mipmap.ic_add_time_22);
            linearLayoutChatPillsContainer.addView(pill);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            openTimePill();
                        }
                    });
                }
            });
        }
        // A location pill appears when the address or the name is non-empty. It shows the address
        // when there is one and the name otherwise.
        if (!(Helper.isEmpty(invite.realmGet$locationAddress()) && Helper.isEmpty(invite.realmGet$locationName()))) {
            pill = getActivity().getLayoutInflater().inflate(R.layout.component_chat_pill, linearLayoutChatPillsContainer, false);
            ((TextView)pill.findViewById(R.id.textViewPill)).setText(!Helper.isEmpty(invite.realmGet$locationAddress()) ? invite.realmGet$locationAddress() : invite.realmGet$locationName());
            ((ImageView)pill.findViewById(R.id.imageViewPill)).setImageResource(R.mipmap.ic_add_location_22);
            linearLayoutChatPillsContainer.addView(pill);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            openLocationFragment();
                        }
                    });
                }
            });
        }
        // More than two polls get a single summary pill. Zero to two get one titled pill each, so
        // 3 polls give one pill and 2 polls give two.
        if (invite.realmGet$polls().size() > 2) {
            pill = getActivity().getLayoutInflater().inflate(R.layout.component_chat_pill, linearLayoutChatPillsContainer, false);
            ((TextView)pill.findViewById(R.id.textViewPill)).setText(R.string.polls);
            ((ImageView)pill.findViewById(R.id.imageViewPill)).setImageResource(R.mipmap.ic_create_poll_22);
            linearLayoutChatPillsContainer.addView(pill);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                        @Override
                        public void run(Object object) {
                            showPolls();
                        }
                    });
                }
            });
        } else {
            // Every poll pill calls showPolls, which shows the poll directly when there is one and
            // opens the list when there are two.
            for (final Poll poll : invite.realmGet$polls()) {
                pill = getActivity().getLayoutInflater().inflate(R.layout.component_chat_pill, linearLayoutChatPillsContainer, false);
                ((TextView) pill.findViewById(R.id.textViewPill)).setText(poll.realmGet$title());
                ((ImageView) pill.findViewById(R.id.imageViewPill)).setImageResource(R.mipmap.ic_create_poll_22);
                linearLayoutChatPillsContainer.addView(pill);
                pill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLastClickTime = Helper.disableDoubleClicking(mLastClickTime, new CodeBlock() {
                            @Override
                            public void run(Object object) {
                                showPolls();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Always asks for the "ExtendChatTools" tooltip. "InviteDetailsInformation" is asked for only
     * when the app's private preferences (named by AppConstants.appId) have
     * ExtendChatToolsDismissed set to true, and false is the default when the key is missing.
     */
    public void handleTooltips() {
        Helper.showTooltip(getActivity(), "ExtendChatTools");
        boolean extendChatToolsTooltip = getActivity().getSharedPreferences(AppConstants.appId, Context.MODE_PRIVATE).getBoolean("ExtendChatToolsDismissed", false);
        if (extendChatToolsTooltip) {
            Helper.showTooltip(getActivity(), "InviteDetailsInformation");
        }
    }

}
