/*
 * Wraps the app's server endpoints with one public method per call. Each method builds a URL from
 * AppConstants.irlApiUrl plus a fixed path, sends it on a fresh AsyncHttpClient that carries the
 * signed-in user's token in an "Auth" header, and routes the reply through one shared response
 * handler. That handler closes any loader started by showDefaultLoader, unwraps the JSON reply
 * into either an "error" string or a "data" object, and reports the result to the caller's
 * AsyncHttpInterface. A caller who wants a loader or a confirmation popup must set it up on the
 * same instance before sending the request, because the handler reads those dialog fields only
 * when the reply arrives.
 */
package co.pridalor.irl.network;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.CurrentUser;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is bound to one Context, which it uses for dialogs, toasts, logout and the
 * BaseActivity prompts. Dialog state is kept per instance, so a reply to a request sent through
 * one instance never closes a loader that another instance opened.
 */
public class IrlApi {

    /**
     * Must be an Activity-capable context for the dialogs to show, and must be a BaseActivity for
     * the review and Twitter prompts to fire.
     */
    private final Context context;
    /**
     * Holds the most recent loader only. Each showDefaultLoader call replaces this reference, so
     * the handler can dismiss only the latest loader.
     */
    private ProgressDialog progressDialogInitial;
    /**
     * Nothing in this class sets this back to null. Once it is set, every later successful reply
     * on this instance creates and shows the popup again.
     */
    private AlertDialog.Builder successDialog;

    public IrlApi(Context c) {
        this.context = c;
    }

    /**
     * The loader cannot be cancelled, so it stays up until a reply reaches the handler or the
     * caller dismisses it through the returned reference.
     */
    public ProgressDialog showDefaultLoader(String message) {
        progressDialogInitial = new ProgressDialog(context);
        progressDialogInitial.setMessage(message);
        progressDialogInitial.setCancelable(false);
        progressDialogInitial.show();
        return progressDialogInitial;
    }

    /**
     * Only stores a builder and shows nothing now. The handler shows the popup after
     * callback.onSuccess and closes it 1000 ms later.
     */
    public AlertDialog.Builder addSuccessMessage(String message) {
        successDialog = new AlertDialog.Builder(context);
        successDialog.setMessage(message);

        return successDialog;
    }

    /**
     * The id goes into the path unencoded, so {"invite_id":"42"} requests irlApiUrl +
     * "invite/fetch/42". If the key is missing, string concatenation puts the text "null" in the
     * path.
     */
    public void getInvite(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "invite/fetch/" + info.get("invite_id"), mGetAsyncHttpHandler(callback));
    }

    /**
     * This POST and the ones below pass the caller's params through unchanged. Every endpoint
     * shares the same reply handling, so the methods differ only in path and HTTP verb.
     */
    public void postUpdateInvite(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/update", params, mGetAsyncHttpHandler(callback));
    }

    public void postNewInvite(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/new", params, mGetAsyncHttpHandler(callback));
    }

    public void postOptRecurring(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/opt-recurring", params, mGetAsyncHttpHandler(callback));
    }

    public void postAddFriendsToInvite(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/add", params, mGetAsyncHttpHandler(callback));
    }

    public void postHideInvite(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/hide", params, mGetAsyncHttpHandler(callback));
    }

    public void postUnhideInvite(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/unhide", params, mGetAsyncHttpHandler(callback));
    }

    public void postDeleteInvite(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/delete", params, mGetAsyncHttpHandler(callback));
    }

    /**
     * Attending and unattending are separate endpoints, so the caller picks which one to call from
     * the state it wants.
     */
    public void postAttending(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/attending", params, mGetAsyncHttpHandler(callback));
    }

    public void postUnattending(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/unattending", params, mGetAsyncHttpHandler(callback));
    }

    public void postTappedInvite(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/tapped", params, mGetAsyncHttpHandler(callback));
    }

    public void postRemoveInviteBadges(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/remove-badges", params, mGetAsyncHttpHandler(callback));
    }

    public void postNextTime(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/next-time", params, mGetAsyncHttpHandler(callback));
    }

    /**
     * Chat text and chat pictures go to separate paths. Any file belongs in the RequestParams the
     * caller builds, because nothing is added here.
     */
    public void postChat(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/chat", params, mGetAsyncHttpHandler(callback));
    }

    public void postChatPicture(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/chat-picture", params, mGetAsyncHttpHandler(callback));
    }

    public void postEmojiReaction(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/emoji-reaction", params, mGetAsyncHttpHandler(callback));
    }

    /**
     * The poll edit, create, delete and vote calls all sit under the invite path, not a poll path
     * of their own.
     */
    public void postEditPoll(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/edit-poll", params, mGetAsyncHttpHandler(callback));
    }

    public void postCreatePoll(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/create-poll", params, mGetAsyncHttpHandler(callback));
    }

    public void postDeletePoll(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/delete-poll", params, mGetAsyncHttpHandler(callback));
    }

    public void postVotePoll(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/vote-poll", params, mGetAsyncHttpHandler(callback));
    }

    public void postUpdateShareLocation(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "invite/update-share-location", params, mGetAsyncHttpHandler(callback));
    }


    /**
     * These two GETs take no arguments and end in a trailing slash. The server sees only the Auth
     * header to tell users apart.
     */
    public void getNominationQuestion(AsyncHttpInterface callback) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "nomination/question/", mGetAsyncHttpHandler(callback));
    }

    public void getNominationShuffle(AsyncHttpInterface callback) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "nomination/shuffle/", mGetAsyncHttpHandler(callback));
    }

    public void postNominationNominate(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "nomination/nominate", params, mGetAsyncHttpHandler(callback));
    }

    public void postNominationSkip(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "nomination/skip", params, mGetAsyncHttpHandler(callback));
    }

    /**
     * This path starts with "nominations", unlike the "nomination" prefix used by its neighbours.
     */
    public void postNominationMarkAsSeen(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "nominations/mark-as-seen", params, mGetAsyncHttpHandler(callback));
    }

    public void postNominationRevealRequest(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "nomination/reveal-request", params, mGetAsyncHttpHandler(callback));
    }

    public void postRevealNomination(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "nomination/reveal", params, mGetAsyncHttpHandler(callback));
    }

    public void postRemoveNomination(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "nomination/remove", params, mGetAsyncHttpHandler(callback));
    }

    /**
     * Two path segments in a fixed order, so {"nomination_id":"7","nominator_id":"3"} requests
     * "nomination/fetch/7/3".
     */
    public void getNomination(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "nomination/fetch/" + info.get("nomination_id") + "/" + info.get("nominator_id"), mGetAsyncHttpHandler(callback));
    }

    public void postTwitterPromptActions(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/track-twitter-journey", params, mGetAsyncHttpHandler(callback));
    }

    public void postSetProfileInviteVisibility(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/set-profile-invite-visibility", params, mGetAsyncHttpHandler(callback));
    }

    /**
     * The coordinates are appended as the caller formatted them, so "51.5" and "-0.12" give
     * "user/local-schools/51.5/-0.12".
     */
    public void getUserLocalSchools(AsyncHttpInterface callback, String latitude, String longitude) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/local-schools/" + latitude + "/" + longitude, mGetAsyncHttpHandler(callback));
    }

    public void getInitOnboarding(AsyncHttpInterface callback) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/init-onboarding", mGetAsyncHttpHandler(callback));
    }

    /**
     * Same path as the GET above, but sent as a POST with a body.
     */
    public void postUserLocalSchools(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/local-schools/", params, mGetAsyncHttpHandler(callback));
    }

    public void getUserExplore(AsyncHttpInterface callback) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/explore/", mGetAsyncHttpHandler(callback));
    }

    public void getFeedData(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/home/", mGetAsyncHttpHandler(callback));
    }

    public void getUserHome(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/home", mGetAsyncHttpHandler(callback));
    }


    /**
     * The argument becomes the last path segment as it is, for example "user/resend-code/60" for
     * "60".
     */
    public void getUserResendCode(AsyncHttpInterface callback, String resendIntervalResult) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/resend-code/" + resendIntervalResult, mGetAsyncHttpHandler(callback));
    }

    public void postAddSchoolSuggestion(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/add-school-suggestion", params, mGetAsyncHttpHandler(callback));

    }

    public void postSearchSchools(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/search-schools", params, mGetAsyncHttpHandler(callback));
    }


    public void postTappedNotifications(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/tapped-notifications", params, mGetAsyncHttpHandler(callback));
    }

    public void postSkipUserNotifications(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/skip-notifications", params, mGetAsyncHttpHandler(callback));
    }

    /**
     * The only method that builds its own params, from the two values passed in. Before sign-in
     * CurrentUser.get() can be null, and then no Auth header is sent.
     */
    public void postUserAuth(AsyncHttpInterface callback, String phone, String isoCode) {
        RequestParams params = new RequestParams();
        params.add("phone", phone);
        params.add("iso_code", isoCode);

        mGetHttpClient().post(AppConstants.irlApiUrl + "user/auth", params, mGetAsyncHttpHandler(callback));
    }

    public void postUserVerify(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/verify", params, mGetAsyncHttpHandler(callback));
    }

    public void postUserUpdate(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/update", params, mGetAsyncHttpHandler(callback));
    }

    public void postRegisterUserNotifications(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/register-notifications", params, mGetAsyncHttpHandler(callback));
    }

    public void postContactsSync(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "contacts/sync", params, mGetAsyncHttpHandler(callback));
    }

    public void postUserSignup(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/signup", params, mGetAsyncHttpHandler(callback));
    }

    public void postSearchUsers(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/search", params, mGetAsyncHttpHandler(callback));
    }

    public void postAddFriend(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/add-friend", params, mGetAsyncHttpHandler(callback));
    }

    public void postRemoveFriend(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/remove-friend", params, mGetAsyncHttpHandler(callback));
    }

    public void postAddContact(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "contact/add", params, mGetAsyncHttpHandler(callback));
    }

    public void postIgnoreContact(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "contact/ignore", params, mGetAsyncHttpHandler(callback));
    }

    public void postIgnoreFriend(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/ignore-friend", params, mGetAsyncHttpHandler(callback));
    }


    /**
     * Only the request is sent. Any local sign-out after success is left to the callback.
     */
    public void postLogout(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/logout", params, mGetAsyncHttpHandler(callback));
    }

    public void postDeleteAccount(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/delete-account", params, mGetAsyncHttpHandler(callback));
    }


    public void postReviewPromptActions(AsyncHttpInterface callback, RequestParams params) {
        mGetHttpClient().post(AppConstants.irlApiUrl + "user/track-review-journey", params, mGetAsyncHttpHandler(callback));
    }

    /**
     * The client version travels in the path, for example {"appVersion":"3.1"} gives
     * "user/init-data/3.1".
     */
    public void getInitData(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/init-data/" + info.get("appVersion"), mGetAsyncHttpHandler(callback));
    }

    public void getNotifications(AsyncHttpInterface callback) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "activities/", mGetAsyncHttpHandler(callback));
    }

    /**
     * With "user_id" this fetches that user's profile, while the next method requests the bare
     * "user/profile/" path.
     */
    public void getProfileData(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/profile/" + info.get("user_id"), mGetAsyncHttpHandler(callback));
    }

    public void getCurrentUserProfileData(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/profile/", mGetAsyncHttpHandler(callback));
    }

    public void getUser(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/fetch/" + info.get("user_id"), mGetAsyncHttpHandler(callback));
    }

    public void getUserInviteGroups(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "user/friend-groups", mGetAsyncHttpHandler(callback));
    }

    /**
     * This path uses an underscore ("suggested_invite"), unlike the hyphenated paths elsewhere.
     */
    public void getSuggestedInvite(AsyncHttpInterface callback, HashMap<String, String> info) {
        mGetHttpClient().get(AppConstants.irlApiUrl + "suggested_invite/fetch/" + info.get("suggested_invite_id"), mGetAsyncHttpHandler(callback));
    }


    /** Private methods below here */
    private AsyncHttpClient mGetHttpClient() {
        // A new client per request means no header or setting carries over between requests, and
        // the Auth value is read fresh each time.
        AsyncHttpClient client = new AsyncHttpClient(); // Allows us to perform http request
        // Reads CurrentUser.get() twice, once for the check and once for the token.
        if(CurrentUser.get() != null) {
            client.addHeader("Auth", CurrentUser.get().realmGet$auth());
        }
        return client;
    }

    private AsyncHttpResponseHandler mGetAsyncHttpHandler(final AsyncHttpInterface callback) {
        // A new handler per request, bound to one callback, so replies to overlapping requests are
        // not mixed up. The dialog fields it reads are still shared.
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Dismissing first closes the loader even when decoding or parsing below
                    // throws.
                    dismissProgressDialogue();
                    // The body is decoded as UTF-8. A non-JSON or null body throws here and ends
                    // in the catch, which reports the exception text.
                    String responseString = new String(responseBody, "UTF-8");
                    JSONObject response = new JSONObject(responseString);

                    // An empty object such as "{}" counts as a failure with no toast, unlike a
                    // server "error" reply.
                    if (response.length() == 0) {
                        callback.onError("No response");
                    } else {

                        String errorMessage = null;
                        JSONObject data = null;

                        // "error" wins over "data". {"error":"Bad code"} gives a toast plus
                        // onError("Bad code"). {"data":{"id":1}} gives onSuccess with that object.
                        // A reply with neither key gives onSuccess(null).
                        if(response.has("error")) {
                            errorMessage = response.getString("error");
                        } else if(response.has("data")) {
                            // An array payload is passed on as an empty object
                            if(response.get("data") instanceof JSONArray) {
                                data = new JSONObject();
                            } else {
                                // A "data" value that is neither an object nor an array, such as a
                                // string or JSON null, makes getJSONObject throw, which reaches
                                // the catch as an error.
                                data = response.getJSONObject("data");
                            }
                        }


                        if (errorMessage != null) {
                            // Server errors are shown to the user as a toast before the callback
                            // hears of them.
                            Helper.toast(context, errorMessage, Toast.LENGTH_LONG);
                            callback.onError(errorMessage);
                        } else {
                            // The callback runs before the popup and the prompts. If it throws,
                            // the catch below sends that exception to onError on the same
                            // callback.
                            callback.onSuccess(data);

                            if(successDialog != null) {
                                final AlertDialog dialog = successDialog.create();
                                dialog.show();
                                // A Handler with no arguments binds to the current thread's
                                // Looper, so this code relies on onSuccess running on a Looper
                                // thread.
                                final Handler handler = new Handler();
                                final Runnable runnable = new Runnable() {
                                    @Override
                                    public void run () {
                                        dialog.dismiss();
                                    }
                                };

                                // The popup closes itself after 1000 ms.
                                handler.postDelayed(runnable, 1000);
                            }


                            if (data != null) {
                                // At most one prompt fires per reply, and the review prompt takes
                                // precedence when both flags are present. Only the key's presence
                                // matters, not its value. A context that is not a BaseActivity
                                // ignores both flags.
                                if (data.has("show_review_prompt")) {
                                    if (context instanceof BaseActivity) {
                                        ((BaseActivity)context).showReviewPrompt();
                                    }
                                } else if (data.has("show_twitter_prompt")) {
                                    if (context instanceof BaseActivity) {
                                        ((BaseActivity)context).showTwitterPrompt();
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // The callback receives the exception's toString, for example a JSONException
                    // with its class name.
                    callback.onError(e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A 401 logs the current user out before the loader closes and before the callback
                // learns of the error.
                if (statusCode == 401) {
                    CurrentUser.logout(context);
                }
                dismissProgressDialogue();
                // The callback gets error.toString() while the toast shows error.getMessage(), so
                // the two texts can differ.
                callback.onError(error.toString());
                Helper.toast(context, error.getMessage(), Toast.LENGTH_LONG);
            }
        };
    }

    /**
     * The field is not cleared after dismissal, so later replies on this instance call dismiss on
     * the same dialog again.
     */
    private void dismissProgressDialogue() {
        if (progressDialogInitial != null) {
            progressDialogInitial.dismiss();
        }
    }
}
