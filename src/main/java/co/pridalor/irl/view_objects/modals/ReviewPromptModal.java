/*
 * Two-step review prompt. On the first screen, either button records the answer in
 * typePositiveOrNegative, swaps in a follow-up copy set and keeps the modal open. A second tap on
 * either button closes it; the positive button then opens the store listing after a yes, or a
 * feedback email after a no. Each screen view and tap is reported through
 * IrlApi.postReviewPromptActions as a view/action pair, with empty callbacks so results and errors
 * are ignored. currentState, shared by all three handlers, decides which pair is sent.
 */
package co.pridalor.irl.view_objects.modals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.network.IrlApi;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class ReviewPromptModal extends BaseApiResultModal {

    /**
     * Same values as BaseApiResultModal.TYPE; the handlers below compare against the base class's
     * constants, not these.
     */
    public abstract static class TYPE {
        public static int POSITIVE = 0;
        public static int NEGATIVE = 1;
    }

    public ReviewPromptModal(BaseActivity activity, BaseViewShowerInterface modalShowerProtocol) {
        super();

        init(activity, modalShowerProtocol, null, null, R.layout.modal_api_result_prompt);

        HashMap<String, String> initialCopy = new HashMap<>();
        HashMap<String, String> positiveButtonTappedCopy = new HashMap<>();
        HashMap<String, String> negativeButtonTappedCopy = new HashMap<>();

        initialCopy.put("title", "Are we friends yet? \u2764\ufe0f");
        initialCopy.put("subTitle", "I'm just an app, but I care that you're happy. Are you enjoying IRL so far?");
        initialCopy.put("negativeButton", "Not really");
        initialCopy.put("positiveButton", "Yas :)");

        positiveButtonTappedCopy.put("title", "Yay, glad to hear it\ufe0f"); // Use this copy when they press 'Yas :)'
        positiveButtonTappedCopy.put("subTitle", "IRL is pretty new, how about leaving a review on the app store?");
        positiveButtonTappedCopy.put("negativeButton", "Not meow");
        positiveButtonTappedCopy.put("positiveButton", "Sure, why not");

        negativeButtonTappedCopy.put("title", "How can we make this better?");
        negativeButtonTappedCopy.put("subTitle", "Your happiness matters \ud83d\ude4f Would you mind giving us some feedback?");
        negativeButtonTappedCopy.put("negativeButton", "Maybe later");
        negativeButtonTappedCopy.put("positiveButton", "Sure, why not");

        // These keys must match the names the handlers pass to copies.get; an unknown key returns
        // null, and setCopies would then throw NullPointerException.
        copies.put("initial", initialCopy);
        copies.put("positiveButtonTapped", positiveButtonTappedCopy);
        copies.put("negativeButtonTapped", negativeButtonTappedCopy);
    }

    @Override
    public void show() {
        super.show();

        // Window width minus 30 dp, capped at 350 dp: a window 400 dp wide gives 370 dp, clamped
        // to 350 dp, while a 320 dp window keeps 290 dp.
        int widthOfModal = DeviceHelper.getWindowWidth(activity) - DeviceHelper.getDp(30, activity);
        if(widthOfModal > DeviceHelper.getDp(350, activity)){
            widthOfModal = DeviceHelper.getDp(350, activity);
        }
        view.getLayoutParams().width = widthOfModal;

        final BaseModal baseModal = this;

        view.findViewById(R.id.textViewDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip is logged before dismissing, so closeButtonTapped still sees the
                // current step and the first answer.
                closeButtonTapped();
                dismiss();
                modalShowerProtocol.onClickedButton(baseModal);
            }
        });

        // Reports that the first screen was shown, each time show runs.
        final RequestParams params = new RequestParams();
        params.add("view","initial");
        params.add("action","view");

        IrlApi irlApi = new IrlApi(activity);
        irlApi.postReviewPromptActions(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        }, params);

        // Must follow super.show, which sets view; it also looks up the buttons that the listeners
        // below are attached to.
        mInitializeViews(widthOfModal);

        buttonPositive.setOnClickListener( new View.OnClickListener() {

            public void onClick(View view) {
                positiveButtonTapped();
            }

        });

        buttonNegative.setOnClickListener( new View.OnClickListener() {

            public void onClick(View view) {
                negativeButtonTapped();
            }

        });

        // Removes any click listener from the overlay behind the modal.
        layout.findViewById(R.id.overlay).setOnClickListener(null);

        setCopies(copies.get("initial"));
    }

    public void negativeButtonTapped(){

       RequestParams params = new RequestParams();

        // First tap: remember the negative answer, switch to the feedback-request copy and leave
        // the modal open.
        if(currentState == 1) {
            typePositiveOrNegative = BaseApiResultModal.TYPE.NEGATIVE;
            setCopies(copies.get("negativeButtonTapped"));

            params.add("view","initial");
            params.add("action","no");

            IrlApi irlApi = new IrlApi(activity);
            irlApi.postReviewPromptActions(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onError(String errorMessage) {

                }
            }, params);

        } else {
            // Second tap on the negative button reports a decline on the follow-up screen for the
            // earlier answer and then closes. For example, a yes followed by this button sends
            // view=yes, action=no.
            if(typePositiveOrNegative == BaseApiResultModal.TYPE.POSITIVE) {
                params.add("view","yes");
                params.add("action","no");

            } else {
                params.add("view","no");
                params.add("action","no");
            }

            IrlApi irlApi = new IrlApi(activity);
            irlApi.postReviewPromptActions(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onError(String errorMessage) {

                }
            }, params);
            dismiss();
        }
        // Incremented on every tap, so any tap after the first takes the closing branch.
        currentState++;
    }

    public void positiveButtonTapped(){
        RequestParams params = new RequestParams();

        if(currentState == 1){
            typePositiveOrNegative = BaseApiResultModal.TYPE.POSITIVE;
            setCopies(copies.get("positiveButtonTapped"));

            params.add("view","initial");
            params.add("action","yes");

            IrlApi irlApi = new IrlApi(activity);
            irlApi.postReviewPromptActions(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onError(String errorMessage) {

                }
            }, params);

        } else {
            // Earlier answer was yes: flag the user as having seen the review prompt, then hand
            // off to the store through activity.launchMarket.
            if(typePositiveOrNegative == BaseApiResultModal.TYPE.POSITIVE){
                params.add("view","yes");
                params.add("action","yes");

                RequestParams userParams = new RequestParams();

                userParams.put("shown_review_prompt", 1);

                IrlApi irlApi = new IrlApi(activity);
                irlApi.postUserUpdate(new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {

                    }

                    @Override
                    public void onError(String errorMessage) {

                    }
                }, userParams);

                activity.launchMarket();
            } else {
                params.add("view","no");
                params.add("action","yes");

                // Earlier answer was no: open an email chooser with a preset subject and body for
                // feedback.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@support.example", null));
                email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                email.putExtra(Intent.EXTRA_TEXT, "Hello, I would like to say something about my experience with IRL: ");
                activity.startActivity(Intent.createChooser(email, "Feedback"));
            }

            // Sends view=yes or view=no with action=yes, as set by the branch above, then closes.
            IrlApi irlApi = new IrlApi(activity);
            irlApi.postReviewPromptActions(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onError(String errorMessage) {

                }
            }, params);
            dismiss();
        }
        currentState++;
    }

    public void closeButtonTapped() {
        RequestParams params = new RequestParams();
        // Only logs a skip for the current screen and leaves dismissing to the caller. For
        // example, after a first 'Not really' tap currentState is 2, so this sends view=no,
        // action=skip.
        if(currentState == 1){
            params.add("view","initial");
            params.add("action","skip");
        } else {
            if(typePositiveOrNegative == BaseApiResultModal.TYPE.POSITIVE){
                params.add("view","yes");
                params.add("action","skip");
            } else {
                params.add("view","no");
                params.add("action","skip");
            }
        }

        IrlApi irlApi = new IrlApi(activity);
        irlApi.postReviewPromptActions(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        }, params);
    }
}
