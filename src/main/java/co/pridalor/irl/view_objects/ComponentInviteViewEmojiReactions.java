/*
 * Inflates the invite tool's emoji-reactions layout in every constructor and keeps a reference to
 * its header component, ready for callers as soon as the view exists.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;

public class ComponentInviteViewEmojiReactions extends RelativeLayout
{
    public ComponentTopInviteTool componentTopInviteTool;

    public ComponentInviteViewEmojiReactions(Context context)
    {
        super(context);
        init();
    }

    public ComponentInviteViewEmojiReactions(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ComponentInviteViewEmojiReactions(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.component_invite_view_emoji_reactions, this);
        // Public, so the hosting screen can set the header's title, image or close action
        // directly.
        componentTopInviteTool = findViewById(R.id.componentTopInviteTool);
    }

}
