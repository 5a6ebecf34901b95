/*
 * Builds a form for creating a poll on the current invite: a title field, a list of option fields
 * that starts with two and grows on demand, and a submit button. Option rows come from
 * addPollOption in BasePollFragment. On submit, getOptionsFromItemsContainer collects the usable
 * ones. The title and the option count are checked on the device before IrlApi.postCreatePoll
 * sends the title, invite id and options. On success, the keyboard is hidden and the screen
 * closes.
 */
package co.pridalor.irl.fragments.invite.tools.poll;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.Poll;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseEditText;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddPollFragment extends BasePollFragment {

    public static AddPollFragment newInstance() {
        return new AddPollFragment();
    }

    @Override
    public void fragmentOnCreate() {
    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_tool_add_poll, container, false);
    }

    @Override
    public void initializeViews(View rootView) {
        initializeInviteToolFragmentView(rootView, "Add Poll", R.mipmap.ic_create_poll_56);
        mInitializeAddPollView(rootView);
    }

    private void mInitializeAddPollView(final View rootView) {
        final View buttonSubmit = rootView.findViewById(R.id.buttonSubmit);
        // This is the LinearParent layout that all elements are attached to
        final ViewGroup linearLayoutItemsContainerParent = (ViewGroup) rootView.findViewById(R.id.linearLayoutItemsContainerParent);
        // This is where the user can add new options
        final ViewGroup linearLayoutItemsContainer = (ViewGroup) rootView.findViewById(R.id.linearLayoutItemsContainer);
        // The title and "add another" components are found in the outer parent, while option rows
        // live only in the inner container. As a result, counting and collecting options sees
        // option rows alone.
        final View componentAddAPollTitle = linearLayoutItemsContainerParent.findViewById(R.id.componentAddAPollTitle);
        final BaseEditText editTextAddATitle = (BaseEditText) componentAddAPollTitle.findViewById(R.id.editTextAddATitle);
        final View componentAddAnotherPollOption = linearLayoutItemsContainerParent.findViewById(R.id.componentAddAnotherPollOption);


        rootView.setVisibility(View.VISIBLE);
        componentAddAnotherPollOption.setVisibility(View.VISIBLE);
        componentAddAPollTitle.setVisibility(View.VISIBLE);
        componentAddAPollTitle.setBackground(getPollOptionBackground());
        // The container is emptied before the starter rows are added, so the hints begin at
        // "Option 1" and running this setup again does not stack extra rows.
        linearLayoutItemsContainer.removeAllViews();

        // Runs twice with focus off, so the title keeps focus and the rows get the hints "Option
        // 1" and "Option 2".
        for (int i=1;i<=2;i++) {
            addPollOption(rootView, linearLayoutItemsContainer, false);
        }

        componentAddAnotherPollOption.findViewById(R.id.textViewAddAnotherOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows added later take focus so the user can type straight away. The hint follows
                // the row count, so the third row reads "Option 3".
                addPollOption(rootView, linearLayoutItemsContainer, true);
            }
        });


        // Posted so that the keyboard is requested after the field is attached and laid out.
        editTextAddATitle.post(new Runnable() {
            @Override
            public void run() {
                editTextAddATitle.showKeyboard(getActivity());
            }
        });

        editTextAddATitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editTextAddATitle.length() > 0) {
                    buttonSubmit.setVisibility(View.VISIBLE);
                } else if (editTextAddATitle.length() == 0) {
                    buttonSubmit.setVisibility(View.VISIBLE);
                }
            }
        });


        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A newly constructed Poll is passed as the poll whose existing options are
                // skipped.
                ArrayList<String> options = getOptionsFromItemsContainer(linearLayoutItemsContainer, new Poll());
                // The blank check strips only spaces and newlines, so a title made of spaces and
                // line breaks is rejected.
                if (editTextAddATitle.getText().toString().replaceAll(" ", "").replaceAll("\n", "").length() == 0) {
                    Helper.toast(getActivity(), "You must add a title to the poll", Toast.LENGTH_SHORT);
                    return;
                } else if (options.size() < 2){
                    Helper.toast(getActivity(), "Please add at least 2 valid options", Toast.LENGTH_SHORT);
                    return;
                }

                RequestParams params = new RequestParams();
                // The title is sent as typed, and the options go as a list through put.
                params.add("title", editTextAddATitle.getText().toString());
                params.put("invite_id", mListener.getInviteId());
                params.put("options", options);

                IrlApi api = new IrlApi(getActivity());
                api.postCreatePoll(new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        DeviceHelper.hideKeyboard(getActivity());
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onError(String message) {

                    }
                }, params);
            }
        });


    }


}
