/*
 * Shows a white tooltip at a fixed width with a dismiss label and subtext chosen by a content
 * string, and records its dismissal in shared preferences. Construction stores content and
 * activity after init. show relies on BaseTooltip.show having set view, then sizes it, fills the
 * texts and wires the dismiss tap.
 */
package co.pridalor.irl.view_objects.tooltips;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.view_objects.BaseTextView;

public class WhiteBottomTooltip extends BaseTooltip {

    public String content;
    public Activity activity;

    public WhiteBottomTooltip(BaseActivity activity, BaseViewShowerInterface modalShowerProtocol, String content){
        super();
        init(activity,modalShowerProtocol,null,null, R.layout.tooltip_white_bottom);
        this.content = content;
        this.activity = activity;
    }

    @Override
    public void show(){

        super.show();

        // Width is the window width minus getDp(80). If getDp(80) returns 240 and the window is
        // 1080 wide, the tooltip gets 840. This edits the existing layout params in place.
        view.getLayoutParams().width = DeviceHelper.getWindowWidth(activity) - DeviceHelper.getDp(80, activity);

        final BaseTextView dismissTextView = view.findViewById(R.id.textViewDismiss);
        final BaseTextView subtextTextView = view.findViewById(R.id.textViewSubtext);

        final String dismissedKey;

        // Only ExtendChatTools has its own strings. Any other non-null content falls back to the
        // feed strings and FeedDismissed, the same key PageTooltip's default case sets.
        switch (content){
            case "ExtendChatTools": dismissedKey = "ExtendChatToolsDismissed";
                dismissTextView.setText(activity.getResources().getText(R.string.explore_tooltip_dismiss));
                subtextTextView.setText(activity.getResources().getText(R.string.extend_chat_tools_tooltip_subtext));
                break;
            default: dismissedKey = "FeedDismissed";
                dismissTextView.setText(activity.getResources().getText(R.string.feed_tooltip_title));
                subtextTextView.setText(activity.getResources().getText(R.string.feed_tooltip_subtext));
                break;
        }

        final BaseTooltip baseTooltip = this;
        dismissTextView.setOnClickListener( new View.OnClickListener(){
            @Override public void onClick(View v){
                // On tap, the tooltip is hidden, the callback is notified, and then the flag is
                // persisted.
                dismiss();
                modalShowerProtocol.onClickedButton(baseTooltip);
                SharedPreferences.Editor editor = activity.getSharedPreferences(AppConstants.appId, android.content.Context.MODE_PRIVATE).edit();
                editor.putBoolean(dismissedKey,true);
                editor.apply();

            }
        });
    }
}
