/*
 * Inflates the Giphy selection layout into itself from every constructor and exposes the
 * ComponentTopInviteTool found in it, so the owner can reach that child after the view is built.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;

public class ComponentInviteSelectGiphy extends RelativeLayout {

    /**
     * Assigned once in init; findViewById leaves it null if the layout lacks that id.
     */
    public ComponentTopInviteTool componentTopInviteTool;

    public ComponentInviteSelectGiphy(Context context) {
        super(context);
        init();
    }

    public ComponentInviteSelectGiphy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComponentInviteSelectGiphy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.component_invite_select_giphy, this);

        componentTopInviteTool = (ComponentTopInviteTool) findViewById(R.id.componentTopInviteTool);
    }
}
