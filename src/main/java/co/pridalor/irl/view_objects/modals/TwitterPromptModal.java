/*
 * Single-screen prompt asking the user to share on Twitter. On show it sizes itself like the
 * review prompt, reports action=view through IrlApi.postTwitterPromptActions and fills the
 * 'initial' copy set. Each button reports yes or no and closes the modal; the positive one first
 * opens a Twitter SDK tweet composer with preset text. currentState and typePositiveOrNegative are
 * never read here.
 */
package co.pridalor.irl.view_objects.modals;

import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.network.IrlApi;

import com.loopj.android.http.RequestParams;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.HashMap;

import org.json.JSONObject;

public class TwitterPromptModal extends BaseApiResultModal {

    public TwitterPromptModal(BaseActivity activity, BaseViewShowerInterface modalShowerProtocol) {
        super();

        // Only an 'initial' copy set is stored, since there is no follow-up screen.
        init(activity, modalShowerProtocol, null, null, R.layout.modal_api_result_prompt);

        HashMap<String, String> initialCopy = new HashMap<>();

        initialCopy.put("title", "Share your love!");
        initialCopy.put("subTitle", "Would you like to tweet about your IRL experience?");
        initialCopy.put("negativeButton", "Not now");
        initialCopy.put("positiveButton", "Yas");

        copies.put("initial", initialCopy);
    }

    @Override
    public void show() {
        super.show();

        // Window width minus 30 dp, capped at 350 dp; a window 300 dp wide yields 270 dp.
        int widthOfModal = DeviceHelper.getWindowWidth(activity) - DeviceHelper.getDp(30, activity);
        if(widthOfModal > DeviceHelper.getDp(350, activity)){
            widthOfModal = DeviceHelper.getDp(350, activity);
        }
        view.getLayoutParams().width = widthOfModal;

        final BaseModal baseModal = this;

        view.findViewById(R.id.textViewDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButtonTapped();
                dismiss();
                modalShowerProtocol.onClickedButton(baseModal);
            }
        });

        final RequestParams params = new RequestParams();
        // Unlike the review prompt, only an action is sent, with no view name.
        params.add("action","view");

        IrlApi irlApi = new IrlApi(activity);
        irlApi.postTwitterPromptActions(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        }, params);

        // Runs after super.show has set view, so the button and text view lookups succeed.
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

        layout.findViewById(R.id.overlay).setOnClickListener(null);

        setCopies(copies.get("initial"));
    }

    public void negativeButtonTapped(){
        RequestParams params = new RequestParams();
        params.add("action","no");

        IrlApi irlApi = new IrlApi(activity);
        irlApi.postTwitterPromptActions(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        }, params);
        dismiss();
    }

    public void positiveButtonTapped() {
        // The composer is shown before the action is reported. The report is asynchronous and its
        // result ignored, so the modal closes without waiting for it.
        TweetComposer.Builder builder = new TweetComposer.Builder(activity)
                .text("You rock, let\u2019s roll #iloveIRL");
        builder.show();

        RequestParams params = new RequestParams();
        params.add("action","yes");

        IrlApi irlApi = new IrlApi(activity);
        irlApi.postTwitterPromptActions(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        }, params);
        dismiss();
    }

    /**
     * Sends no report, unlike the button handlers; it only closes the modal.
     */
    public void closeButtonTapped() {
        dismiss();
    }
}
