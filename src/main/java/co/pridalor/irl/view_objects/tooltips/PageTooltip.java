/*
 * Fills a tooltip with a title, subtext and dismiss text chosen by a page string, and remembers
 * per page that it was dismissed. The constructor passes the layout to init and stores page and
 * activity. show then builds on BaseTooltip.show, which sets view before any lookup here. Tapping
 * the dismiss text hides the tooltip, reports it through modalShowerProtocol, and saves a boolean
 * flag under a page-specific key in shared preferences.
 */
package co.pridalor.irl.view_objects.tooltips;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.view_objects.BaseTextView;

public class PageTooltip extends BaseTooltip {

    public String page;
    /**
     * Kept as a plain Activity and used both for string resources and for opening the preferences
     * file on dismiss.
     */
    public Activity activity;

    public PageTooltip(BaseActivity activity, BaseViewShowerInterface modalShowerProtocol, String page){
        super();
        init(activity,modalShowerProtocol,null,null, R.layout.tooltip_page);
        this.page = page;
        this.activity = activity;
    }

    @Override
    public void show(){

        // Must come first, because it assigns view from the layout and throws if R.id.tooltip is
        // missing.
        super.show();

        final BaseTextView titleTextView = view.findViewById(R.id.title);
        final BaseTextView subtextTextView = view.findViewById(R.id.textViewSubtext);
        final BaseTextView dismissTextView = view.findViewById(R.id.textViewDismiss);

        // Final so that the anonymous click listener below can capture the key the switch picks.
        final String dismissedKey;

        // A null page throws NullPointerException here, since switching on a null String does. Any
        // unmatched page, such as "Profile", falls to the feed texts and the FeedDismissed key.
        switch (page){
            case "CreateCustomInvite": dismissedKey = "CreateCustomInviteDismissed";
                titleTextView.setText(activity.getResources().getText(R.string.custom_invite_tooltip_title));
                subtextTextView.setText(activity.getResources().getText(R.string.custom_invite_tooltip_subtext));
                dismissTextView.setText(activity.getResources().getText(R.string.custom_invite_tooltip_dismiss));
                break;
            case "CreateSpecifiedInvite": dismissedKey = "CreateSpecifiedInviteDismissed";
                titleTextView.setText(activity.getResources().getText(R.string.specified_invite_tooltip_title));
                subtextTextView.setText(activity.getResources().getText(R.string.specified_invite_tooltip_subtext));
                dismissTextView.setText(activity.getResources().getText(R.string.specified_invite_tooltip_dismiss));
                break;
            case "Explore": dismissedKey = "ExploreDismissed";
                titleTextView.setText(activity.getResources().getText(R.string.explore_tooltip_title));
                subtextTextView.setText(activity.getResources().getText(R.string.explore_tooltip_subtext));
                dismissTextView.setText(activity.getResources().getText(R.string.explore_tooltip_dismiss));
                break;
            default: dismissedKey = "FeedDismissed";
                titleTextView.setText(activity.getResources().getText(R.string.feed_tooltip_title));
                subtextTextView.setText(activity.getResources().getText(R.string.feed_tooltip_subtext));
                dismissTextView.setText(activity.getResources().getText(R.string.feed_tooltip_dismiss));
                break;
        }

        // Needed because inside the listener, this refers to the listener and not to the tooltip.
        final BaseTooltip baseTooltip = this;
        dismissTextView.setOnClickListener( new View.OnClickListener(){
            @Override public void onClick(View v){
                dismiss();
                modalShowerProtocol.onClickedButton(baseTooltip);
                // Runs after dismiss and the callback. apply updates the in-memory preferences at
                // once and writes them to disk in the background.
                SharedPreferences.Editor editor = activity.getSharedPreferences(AppConstants.appId, android.content.Context.MODE_PRIVATE).edit();
                editor.putBoolean(dismissedKey,true);
                editor.apply();

            }
        });
    }
}
