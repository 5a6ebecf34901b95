/*
 * Shows one poll stored in Realm, with one row per option holding a vote bar, the voter names and
 * a check mark for the current user. Tapping a row sends a vote, and a long press lets the
 * option's creator delete it. Anyone can type and submit new options, and the poll's creator can
 * delete the whole poll. The poll is looked up by key in newInstance, or in fragmentOnCreate when
 * the system recreates the fragment, and must be set before initializeViews runs. After the first
 * build, every change to the poll hands a full rebuild of the view to a DelayedExecuter, and
 * onDestroy detaches that listener again.
 */
package co.pridalor.irl.fragments.invite.tools.poll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Poll;
import co.pridalor.irl.models.realm.PollOption;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.DelayedExecuter;
import co.pridalor.irl.network.IrlApi;

import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Arrays;

public class ShowPollFragment extends BasePollFragment {

    /**
     * The Realm poll on screen, read by every builder and click handler; it is null if no stored
     * poll has the requested key.
     */
    private Poll mPoll;
    /**
     * Full width in pixels of an option row, measured once from the first laid-out row and kept
     * for later rebuilds so the bars are scaled against the same width; 0 means not yet measured.
     */
    private int    mVoteBarWidth;

    public ShowPollFragment() {
        super();
        this.mVoteBarWidth = 0;
    }

    /* lifecycle methods */
    public static ShowPollFragment newInstance(String pollKey) {

        // findFirst returns null when no poll matches the key, and mPoll then stays null.
        ShowPollFragment showPollFragment = new ShowPollFragment();
        showPollFragment.mPoll = Realm
                .getDefaultInstance()
                .where(Poll.class)
                .equalTo("key", pollKey)
                .findFirst();
        // The key is kept in the arguments as well, so a fragment the system recreates through
        // the no-argument constructor finds its poll again.
        Bundle args = new Bundle();
        args.putString("pollKey", pollKey);
        showPollFragment.setArguments(args);
        return showPollFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes every listener on the poll, including the one added in initializeViews, so no
        // delayed rebuild is requested for a destroyed fragment.
        mPoll.removeAllChangeListeners();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_poll, container, false);
    }

    @Override
    public void initializeViews(View rootView) {

        // The header shows the poll's title, so mPoll must already be loaded at this point.
        initializeInviteToolFragmentView(rootView,
                this.mPoll.realmGet$title(),
                R.mipmap.ic_create_poll_56);

        this.mInitializeShowPollView(rootView);

        // The Realm callback does not rebuild the view directly; each change asks this executer to
        // run the rebuild 150 ms later.
        final DelayedExecuter delayedExecuter = new DelayedExecuter(new CodeBlock() {

            @Override
            public void run(Object param) {
                mInitializeShowPollView(rootView);
            }

        });

        mPoll.addChangeListener(new RealmChangeListener<Poll>() {

            @Override
            public void onChange(Poll poll) {
                delayedExecuter.executeDelayed(150);
            }
        });

    }

    private void mInitializeShowPollView(View rootView) {

        // A rebuild can be requested after the fragment is detached, and getLayoutInflater and
        // getActivity below need a host, so it stops here.
        if (!this.isAdded()) {
            return;
        }

        final View addAnotherPollOptionView = rootView.findViewById(R.id.componentAddAnotherPollOption);
        TextView addAnotherPollOptionText = (TextView) addAnotherPollOptionView.findViewById(R.id.textViewAddAnotherOption);
        View buttonSubmitEl = rootView.findViewById(R.id.buttonSubmit);
        final ViewGroup itemsContainerEl = (ViewGroup) rootView.findViewById(R.id.linearLayoutItemsContainer);
        // A fresh container is inflated on each rebuild; the option rows and any typed new options
        // both go into it, and it replaces the previous one only at the end.
        final ViewGroup linearLayoutInflated = (ViewGroup) getLayoutInflater().inflate(R.layout.component_linear_layout, itemsContainerEl, false);
        linearLayoutInflated.setId(View.generateViewId());

        addAnotherPollOptionView.setVisibility(View.VISIBLE);

        // Submit gathers the typed options from the same container through
        // getOptionsFromItemsContainer and sends them with action "add"; an empty result stops
        // with a toast and sends nothing.
        buttonSubmitEl.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                ArrayList<String> options = getOptionsFromItemsContainer(linearLayoutInflated, mPoll);

                if (options.size() == 0) {
                    Helper.toast(getActivity(), "You have not added any unique options", Toast.LENGTH_SHORT);
                    return;
                }

                RequestParams params = new RequestParams();
                params.add("key", mPoll.realmGet$key());
                // The invite id comes from the hosting listener, as it does for every request this
                // fragment sends.
                params.put("invite_id", mListener.getInviteId());
                params.put("action", "add");
                params.put("options", options);

                IrlApi irlApi = new IrlApi(getActivity());
                irlApi.showDefaultLoader("Adding...");
                // Both callbacks are empty, so after an add the screen only changes through the
                // poll's change listener.
                irlApi.postEditPoll(new AsyncHttpInterface() {

                    @Override
                    public void onSuccess(org.json.JSONObject successObj) {

                    }

                    @Override
                    public void onError(String error) {

                    }

                }, params);

            }

        });


        // Add another poll option
        addAnotherPollOptionText.setOnClickListener(new View.OnClickListener() {

            // Each tap adds one new editable field through addPollOption, and this block's two
            // lists hold only that field and its own watcher.
            public void onClick(View v) {

                final ArrayList<EditText> editTexts = new ArrayList<>();
                final ArrayList<TextWatcher> textWatchers = new ArrayList<>();
                final EditText pollOptionEditText = addPollOption(rootView, linearLayoutInflated, true);
                editTexts.add(pollOptionEditText);

                textWatchers.add(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        for (EditText editText : editTexts) {

                            if (editTexts.size() < 0) {
                                editText.removeTextChangedListener(textWatchers.get(0));
                                continue;
                            }

                        }

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // The submit button follows the field edited last: typing "a" shows it and
                        // focuses the field, and clearing that field to "" hides it again, even if
                        // other new fields still hold text.
                        if (s.toString().length() > 0) {

                            buttonSubmitEl.setVisibility(View.VISIBLE);
                            pollOptionEditText.requestFocus();

                        } else {
                            buttonSubmitEl.setVisibility(View.GONE);
                        }

                    }

                });

                pollOptionEditText.addTextChangedListener(textWatchers.get(textWatchers.size() -1));

            }

        });

        // The link is shown and wired only when the current user created the poll.
        setDeletePollView(rootView, rootView.findViewById(R.id.textViewDeletePoll));

        // Init poll options
        setPollOptionViews(linearLayoutInflated);

        // The old content is cleared before the new container goes in, so each rebuild replaces
        // the list instead of stacking a second copy.
        itemsContainerEl.removeAllViews();
        itemsContainerEl.addView(linearLayoutInflated);

    }

    private void setDeletePollView(final View rootView, View deletePollTextEl) {

        // The creator's id is compared with the current user's id; any other user gets the link
        // hidden and no click handler.
        final int userId = CurrentUser.get().realmGet$id();

        // User is not creator of poll
        if (mPoll.realmGet$creator().realmGet$id() != userId) {
            deletePollTextEl.setVisibility(View.GONE);
            return;
        }

        deletePollTextEl.setVisibility(View.VISIBLE);
        deletePollTextEl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The confirmation is an overlay inside the same layout, filled with the title in
                // bold and then made visible.
                final View componentDeletePollConfirmation = rootView.findViewById(R.id.componentDeletePollConfirmation);
                TextView textEl = componentDeletePollConfirmation.findViewById(R.id.text);

                textEl.setText("Are you sure you want to delete '" + mPoll.realmGet$title() + "' ?");
                Helper.boldTheStringsInTextView(
                        textEl,
                        new ArrayList<>(Arrays.asList(mPoll.realmGet$title())),
                        true
                );

                componentDeletePollConfirmation.setVisibility(View.VISIBLE);
                // The close button and No both only hide the overlay; no request is sent.
                componentDeletePollConfirmation.findViewById(R.id.relativeLayoutClose).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        componentDeletePollConfirmation.setVisibility(View.GONE);
                    }

                });

                componentDeletePollConfirmation.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        componentDeletePollConfirmation.setVisibility(View.GONE);
                    }

                });

                componentDeletePollConfirmation.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        RequestParams params = new RequestParams();
                        params.add("key", mPoll.realmGet$key());
                        params.put("invite_id", mListener.getInviteId());

                        IrlApi irlApi = new IrlApi(getActivity());
                        // On success the overlay is hidden and the back press leaves this screen;
                        // on error nothing changes and the overlay stays open.
                        irlApi.postDeletePoll(new AsyncHttpInterface() {

                            @Override
                            public void onSuccess(org.json.JSONObject successObj) {
                                componentDeletePollConfirmation.setVisibility(View.GONE);
                                getActivity().onBackPressed();
                            }

                            @Override
                            public void onError(String error) {

                            }

                        }, params);

                    }

                });

            }

        });

    }

    /**
     * Appends one row per option to the given container, in the poll's option order. Each row
     * starts invisible and is filled by foundVoteBarWidth, which needs a measured row width; on
     * the first build that work waits until after layout.
     */
    private void setPollOptionViews(final ViewGroup linearLayoutInflated) {

        int userId = CurrentUser.get().realmGet$id();


        // Find total votes
        final float[] totalVoters = {0};


        // The denominator is the number of entries in the poll's vote list.
        totalVoters[0] += mPoll.realmGet$pollVotes().size();

        for (final PollOption pollOption : mPoll.realmGet$pollOptions()) {

            final RelativeLayout componentPollOptionWithVotes = (RelativeLayout) getLayoutInflater().inflate(R.layout.component_poll_option_with_votes, linearLayoutInflated, false);

            linearLayoutInflated.addView(componentPollOptionWithVotes, linearLayoutInflated.getChildCount());
            // Alpha 0 keeps a row hidden until its title, bar and names are set, which on the
            // first build happens only after layout.
            componentPollOptionWithVotes.setAlpha(0);

            final CodeBlock foundVoteBarWidth = new CodeBlock() {

                @Override
                public void run(Object param) {

                    // Style poll option
                    componentPollOptionWithVotes.findViewById(R.id.left).setBackground(getPollOptionBackground());
                    ((TextView) componentPollOptionWithVotes.findViewById(R.id.textViewTitle)).setText(pollOption.realmGet$title());

                    // A tap anywhere on the text area overlays the row and sends a vote for this
                    // option.
                    componentPollOptionWithVotes.findViewById(R.id.relativeLayoutTextContainer).setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            Helper.addOverlayToViewGroup((RelativeLayout) v, getActivity());
                            votedForPollOption(pollOption);
                        }

                    });

                    // Only options created by the current user get a long-press action.
                    if (pollOption.realmGet$user().realmGet$id() == userId) {

                        final View.OnClickListener deleteOptionListener;
                        // With more than two options the long press asks for confirmation before
                        // deleting; with exactly two it only shows a toast, so this path never
                        // takes a poll below two options.
                        if (mPoll.realmGet$pollOptions().size() > 2) {

                            deleteOptionListener = new View.OnClickListener() {

                                public void onClick(View v) {

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                    alertDialogBuilder.setMessage("Are you sure you want to delete option '" + pollOption.realmGet$title() + "' ? All votes will be lost.");
                                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface arg0, int arg1) {

                                            // Deletion reuses the edit endpoint with action
                                            // "delete" and a one-element list holding this
                                            // option's key.
                                            ArrayList<String> options = new ArrayList<>();
                                            options.add(pollOption.realmGet$key());

                                            RequestParams params = new RequestParams();
                                            params.add("key", mPoll.realmGet$key());
                                            params.put("invite_id", mListener.getInviteId());
                                            params.put("action", "delete");
                                            params.put("options", options);

                                            IrlApi irlApi = new IrlApi(getActivity());
                                            // As with adding, both callbacks are empty, so the
                                            // view changes only through the poll's change
                                            // listener.
                                            irlApi.postEditPoll(new AsyncHttpInterface() {

                                                @Override
                                                public void onSuccess(org.json.JSONObject successObj) {

                                                }

                                                @Override
                                                public void onError(String error) {

                                                }

                                            }, params);

                                        }

                                    });

                                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }

                                    });

                                    alertDialogBuilder.show();

                                }

                            };

                        } else {

                            deleteOptionListener = new View.OnClickListener() {

                                public void onClick(View v) {
                                    Helper.toast(getActivity(), "Poll must have at least 2 options", Toast.LENGTH_SHORT);
                                }

                            };

                        }

                        // A tap votes, so the creator of an option deletes it with a long press.
                        componentPollOptionWithVotes.findViewById(R.id.relativeLayoutTextContainer).setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                deleteOptionListener.onClick(v);
                                return true;
                            }

                        });

                    }

                    // Only the first row that reaches this point measures itself; later rows and
                    // rebuilds reuse the stored width.
                    if (mVoteBarWidth == 0) {
                        mVoteBarWidth = Helper.getWidth(componentPollOptionWithVotes);
                    }

                    View voteBar = componentPollOptionWithVotes.findViewById(R.id.vote_bar);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voteBar.getLayoutParams();
                    // The bar is the option's share of all votes. With a width of 600, 2 voters
                    // and a total of 5, 600 * (2 / 5f) = 240 px. With no votes, 0 / 0f is NaN, and
                    // casting NaN to int gives 0.
                    layoutParams.width = (int) (mVoteBarWidth * (pollOption.getVoters().size() / totalVoters[0]));
                    voteBar.setLayoutParams(layoutParams);

                    componentPollOptionWithVotes.setAlpha(1);

                    // Find voters names
                    TextView textViewVoterNames = ((TextView) componentPollOptionWithVotes.findViewById(R.id.textViewVoterNames));

                    String namesCommaSeparated = Helper.commaSeperatedNames(pollOption.getVoters());
                    textViewVoterNames.setText(namesCommaSeparated);

                    // GONE hides an empty names line so it takes no space in the row.
                    if (namesCommaSeparated.length() == 0) {
                        textViewVoterNames.setVisibility(View.GONE);
                    } else {
                        textViewVoterNames.setVisibility(View.VISIBLE);
                    }

                    // Show the check mark once the current user is found among the voters
                    for (User user : pollOption.getVoters()) {
                        boolean isCurrentUser = user.realmGet$id() == userId;
                        componentPollOptionWithVotes.findViewById(R.id.imageViewCheck).setVisibility(isCurrentUser ? View.VISIBLE : View.INVISIBLE);
                        if (isCurrentUser) {
                            break;
                        }
                    }

                }

            };

            // On the first build the row has not been laid out yet, so the fill is posted to run
            // after layout, when Helper.getWidth can measure it. Once the width is stored, the
            // fill runs at once.
            if (mVoteBarWidth == 0) {
                componentPollOptionWithVotes.post(new Runnable() {

                    @Override
                    public void run() {
                        foundVoteBarWidth.run("");
                    }
                });
            } else {
                foundVoteBarWidth.run("");
            }

        }

    }

    /**
     * Sends the vote with the poll key, option key and invite id. The toast depends on the
     * server's reply: "added" reports the vote as cast, and any other result reports it as
     * removed.
     */
    private void votedForPollOption(PollOption pollOption) {

        RequestParams params = new RequestParams();
        params.add("key", this.mPoll.realmGet$key());
        params.put("option_key", pollOption.realmGet$key());
        params.put("invite_id", this.mListener.getInviteId());

        IrlApi irlApi = new IrlApi(getActivity());
        irlApi.postVotePoll(new AsyncHttpInterface() {

            @Override
            public void onSuccess(org.json.JSONObject successObj) {

                try {

                    // getString throws when "result" is missing, and the empty catch then skips
                    // the toast.
                    String result = successObj.getString("result");

                    if (result.equals("added")){
                        Helper.toast(getActivity(), "Vote casted!", Toast.LENGTH_SHORT);
                    } else {
                        Helper.toast(getActivity(), "Vote removed", Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {}

            }

            @Override
            public void onError(String error) {

            }

        }, params);

    }

    @Override
    public void fragmentOnCreate() {
        // A fragment recreated through the no-argument constructor has no poll, so it is reloaded
        // from the key stored in its arguments; if no poll has that key, mPoll stays null.
        if (mPoll == null && getArguments() != null) {
            mPoll = Realm
                    .getDefaultInstance()
                    .where(Poll.class)
                    .equalTo("key", getArguments().getString("pollKey"))
                    .findFirst();
        }
    }

    @Override
    public void fragmentOnResume() {
    }

}
