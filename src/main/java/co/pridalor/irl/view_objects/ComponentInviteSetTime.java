/*
 * Inflates the invite tool's set-time layout and exposes its header component through
 * componentTopInviteTool, so callers can set the header's title, image and close action.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;

public class ComponentInviteSetTime extends RelativeLayout
{

    public ComponentTopInviteTool componentTopInviteTool;

    public ComponentInviteSetTime(Context context)
    {
        super(context);
        init();
    }

    public ComponentInviteSetTime(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ComponentInviteSetTime(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Inflation happens in init, which every constructor calls, so the header field is filled
        // as soon as the view is constructed.
        inflate(getContext(), R.layout.component_invite_tool_set_time, this);
        componentTopInviteTool = findViewById(R.id.componentTopInviteTool);
    }

    public void pickTime(View view)
    {
    }

}
