/*
 * Shows three buttons (today, soon, pick a date), keeps at most one of them styled as selected,
 * and reports each click to the owner. Each constructor inflates the layout and wires the click
 * listeners. setInviteAndActivityAndClickBlock must then supply the activity and the callback,
 * because styling reads colours and sizes through mActivity and every click calls codeBlock. A
 * click or an outside call to setSelectedDate restyles all three buttons through
 * setRecurringActive. It also sets the three active flags and records the chosen code in
 * mSelectedDateButton before the owner is notified.
 */
package co.pridalor.irl.view_objects;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Invite;

public class ComponentInviteSelectDateButtons extends RelativeLayout {
    public Invite mInvite;

    public RelativeLayout relativeLayoutToday;
    public RelativeLayout relativeLayoutSoon;
    public RelativeLayout relativeLayoutPickADate;

    public TextView textViewToday;
    public TextView textViewSoon;
    public TextView textViewPickADate;

    public Activity mActivity;

    public CodeBlock codeBlock;

    /**
     * After setSelectedDate, at most one of these flags is true, and all false means nothing is
     * selected.
     */
    public boolean todayViewActive = false;
    public boolean soonViewActive = false;
    public boolean pickADateViewActive = false;

    /**
     * Holds NONE, or the code last passed to setSelectedDate when that call left a button active.
     */
    public int mSelectedDateButton = SELECTED_DATE_BUTTON.NONE;

    public ComponentInviteSelectDateButtons(Context context) {
        super(context);
        mInit();
    }

    public ComponentInviteSelectDateButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInit();
    }

    public ComponentInviteSelectDateButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInit();
    }

    /**
     * Must run before any selection or click. It stores the activity used for styling and the
     * click callback, then clears the selection so all three buttons start in the inactive style.
     */
    public void setInviteAndActivityAndClickBlock(Invite mInvite, Activity activity, CodeBlock codeBlock) {
        this.mInvite = mInvite;
        this.mActivity = activity;
        this.codeBlock = codeBlock;
        this.setSelectedDate(SELECTED_DATE_BUTTON.NONE);
    }

    /**
     * Maps a code to one button. NONE clears all, Invite.RECURRING_TYPE.DAILY selects today (the
     * value the today click passes), and SOON selects soon. Any code matching none of these, such
     * as PICK_A_DATE, falls through to pick a date. For example, setSelectedDate(0) clears every
     * flag and stores 0.
     */
    public void setSelectedDate(int t) {
        // If no date set
        if(t == SELECTED_DATE_BUTTON.NONE) {
            this.setRecurringActive(null, null);
        } else if(t == Invite.RECURRING_TYPE.DAILY) {
            todayViewActive = true;
            soonViewActive = false;
            pickADateViewActive = false;
            setRecurringActive(relativeLayoutToday, textViewToday);
        } else if(t == SELECTED_DATE_BUTTON.SOON) {
            soonViewActive = true;
            todayViewActive = false;
            pickADateViewActive = false;
            setRecurringActive(relativeLayoutSoon, textViewSoon);
        } else {
            pickADateViewActive = true;
            todayViewActive = false;
            soonViewActive = false;
            setRecurringActive(relativeLayoutPickADate, textViewPickADate);
        }

        // The stored code is derived from the flags rather than taken from t directly, so a NONE
        // call, whose flags setRecurringActive clears, records NONE.
        if(!pickADateViewActive && !todayViewActive && !soonViewActive) {
            this.mSelectedDateButton = SELECTED_DATE_BUTTON.NONE;
        } else {
            this.mSelectedDateButton = t;
        }
    }

    /**
     * Differs from the inactive style only in a white rather than transparent fill and primaryText
     * rather than white text; both sizes are converted through DeviceHelper.getDp with mActivity.
     */
    private void setActiveView(RelativeLayout relativeLayout, TextView textView) {
        relativeLayout.setBackground(Helper.createGradientDrawable(
                DeviceHelper.getDp(5, mActivity),
                mActivity.getResources().getColor(R.color.white),
                DeviceHelper.getDp(1, mActivity),
                mActivity.getResources().getColor(R.color.white)
        ));

        textView.setTextColor(
                getResources().getColor(R.color.primaryText)
        );
    }

    private void setInActiveView(RelativeLayout relativeLayout, TextView textView) {
        relativeLayout.setBackground(Helper.createGradientDrawable(
                DeviceHelper.getDp(5, mActivity),
                mActivity.getResources().getColor(R.color.transparent),
                DeviceHelper.getDp(1, mActivity),
                mActivity.getResources().getColor(R.color.white)
        ));

        textView.setTextColor(
                getResources().getColor(R.color.white)
        );
    }

    /**
     * All three buttons are reset to inactive first, so only the passed one ends up active. A null
     * layout leaves every button inactive and clears all three flags.
     */
    private void setRecurringActive(RelativeLayout relativeLayout, TextView textView) {
        setInActiveView(relativeLayoutToday, textViewToday);
        setInActiveView(relativeLayoutSoon, textViewSoon);
        setInActiveView(relativeLayoutPickADate, textViewPickADate);
        if(relativeLayout != null) {
            setActiveView(relativeLayout, textView);
        } else {
            pickADateViewActive = false;
            todayViewActive = false;
            soonViewActive = false;
        }
    }


    /**
     * Called from every constructor; the casts require the inflated layout to hold these ids with
     * these view types.
     */
    private void mInit() {
        inflate(getContext(), R.layout.component_invite_select_date_buttons, this);

        relativeLayoutToday = (RelativeLayout) findViewById(R.id.relativeLayoutToday);
        relativeLayoutSoon = (RelativeLayout) findViewById(R.id.relativeLayoutSoon);
        relativeLayoutPickADate = (RelativeLayout) findViewById(R.id.relativeLayoutPickADate);

        textViewToday = (TextView) findViewById(R.id.textViewToday);
        textViewSoon = (TextView) findViewById(R.id.textViewSoon);
        textViewPickADate = (TextView) findViewById(R.id.textViewPickADate);

        // Each listener updates the visual state before calling codeBlock with the same code;
        // codeBlock stays null until setInviteAndActivityAndClickBlock has run.
        relativeLayoutToday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedDate(Invite.RECURRING_TYPE.DAILY);
                codeBlock.run(Invite.RECURRING_TYPE.DAILY);

            }
        });

        relativeLayoutSoon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedDate(SELECTED_DATE_BUTTON.SOON);
                codeBlock.run(SELECTED_DATE_BUTTON.SOON);
            }
        });

        relativeLayoutPickADate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedDate(SELECTED_DATE_BUTTON.PICK_A_DATE);
                codeBlock.run(SELECTED_DATE_BUTTON.PICK_A_DATE);
            }
        });
    }

    /**
     * Integer codes for the selection; the today branch of setSelectedDate tests
     * Invite.RECURRING_TYPE.DAILY rather than TODAY.
     */
    public static abstract class SELECTED_DATE_BUTTON {
        public static int NONE = 0;
        public static int TODAY = 1;
        public static int SOON = 2;
        public static int PICK_A_DATE = 3;
    }
}
