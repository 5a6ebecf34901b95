/*
 * Lets the user search GIFs and send one as a chat message on the host's invite. Text typed in the
 * search view triggers, after a delay, a search whose "data" array fills a horizontal list. The
 * send button posts the selected GIF's url to the invite's chat and closes the screen. While the
 * keyboard is open, the list height is resized to the space left over.
 */
package co.pridalor.irl.fragments.invite.tools;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.KeyboardModuleInterface;
import co.pridalor.irl.models.Giphy;
import co.pridalor.irl.modules.KeyboardModule;
import co.pridalor.irl.network.GiphyApi;
import co.pridalor.irl.view_objects.BaseSearchView;
import co.pridalor.irl.view_objects.ComponentInviteSelectGiphy;
import co.pridalor.irl.view_objects.adapters.GiphyAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddGiphyFragment extends BaseInviteToolFragment {
    public static AddGiphyFragment newInstance() {
        return new AddGiphyFragment();
    }

    @Override
    public void fragmentOnCreate() {

    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_giphy, container, false);
    }

    @Override
    public void initializeViews(View view) {
        // The Drawable overload is used here, with an empty title, so the bar shows only the GIF
        // icon.
        initializeInviteToolFragmentView(view, "", getResources().getDrawable(R.mipmap.ic_gif));

        final ComponentInviteSelectGiphy componentInviteSelectGiphy = (ComponentInviteSelectGiphy) view.findViewById(R.id.componentInviteSelectGiphy);
        // Unlike AddDateFragment, the component's close button leaves the screen instead of only
        // hiding the component.
        componentInviteSelectGiphy.componentTopInviteTool.closeButtonTappedBlock = new CodeBlock() {
            @Override
            public void run(Object object) {
                getActivity().onBackPressed();
            }
        };

        final BaseSearchView searchView = (BaseSearchView) componentInviteSelectGiphy.findViewById(R.id.searchView);
        final Button buttonSend = (Button) componentInviteSelectGiphy.findViewById(R.id.buttonSend);
        final RecyclerView recyclerView = (RecyclerView) componentInviteSelectGiphy.findViewById(R.id.recyclerView);

        // The adapter is handed the send button along with the activity, and getSelectedGiphy
        // later gives back the chosen item.
        final GiphyAdapter giphyAdapter = new GiphyAdapter((BaseActivity) getActivity(), buttonSend);
        recyclerView.setAdapter(giphyAdapter);
        // A horizontal list, so a single row of results sits between the search view and the send
        // button.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // When the keyboard opens, the list takes the height left after the keyboard, the send
        // button, the search view and the top bar; for example 1920 - 800 - 150 - 140 - 180 = 650.
        // A closing keyboard changes nothing, so the last height stays.
        KeyboardModule keyboardModule = new KeyboardModule(new KeyboardModuleInterface() {
            @Override
            public void keyboardDetails(boolean isOpen, int keyboardHeight) {
                // getActivity() is checked because the keyboard callback can arrive after the
                // fragment has left its activity.
                if (isOpen && getActivity() != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();

                    layoutParams.height = DeviceHelper.getWindowHeight(getActivity()) - keyboardHeight - Helper.getHeight(buttonSend) - Helper.getHeight(searchView) - Helper.getHeight(componentInviteSelectGiphy.componentTopInviteTool);

                    recyclerView.setLayoutParams(layoutParams);
                }
            }
        }, view, getActivity());

        searchView.focus();

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Giphy giphy = giphyAdapter.getSelectedGiphy();

                // With nothing selected the tap does nothing and the screen stays open.
                if (giphy != null) {
                    // The message text is empty and only the GIF url is sent; the screen then
                    // closes without waiting for the send to finish.
                    mListener.getInvite().sendChat(getActivity(), "", giphy.url, false, false, true);

                    getActivity().onBackPressed();
                }
            }
        });

        // The search text arrives as the block's argument and is cast back to String for the
        // query; each call builds its own GiphyApi.
        searchView.onTextChangeDelayed(new CodeBlock() {
            @Override
            public void run(Object object) {
                GiphyApi giphyApi = new GiphyApi();
                giphyApi.getSearchForGiphy(new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is decoded as UTF-8 and parsed; if decoding, parsing or
                            // reading "data" throws, the list keeps its earlier results.
                            String rawJsonResponse = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(rawJsonResponse);

                            ArrayList<Giphy> giphyArrayList = Giphy.createGiphyArray(jsonObject.getJSONArray("data"));

                            giphyAdapter.setData(giphyArrayList);
                        } catch (Exception err) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                }, (String) object);
            }
        });
    }
}
