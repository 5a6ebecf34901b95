/*
 * Shows three tiles (daily, weekly, monthly) from which the user picks at most one recurrence for
 * an invite, using one of two layouts chosen in the setup call. The constructors inflate nothing,
 * so setInviteAndActivityAndClickBlock must run first: it inflates the layout, looks up the tiles
 * and wires their clicks. Each tap goes through setRecurringType, which toggles one of three
 * shared flags, repaints the tiles through setRecurringActive and records the choice in
 * mCurrentRecurring. In the button layout each tap is reported to the CodeBlock at once. In the
 * invite-tool layout the choice is reported only when the submit button is pressed, and
 * setButtonSubmit relabels that button as the choice changes.
 */
package co.pridalor.irl.view_objects;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Invite;

public class ComponentInviteSetRecurring extends RelativeLayout
{
    Button buttonSubmit;
    public ComponentTopInviteTool componentTopInviteTool;
    RelativeLayout relativeLayoutDaily;
    RelativeLayout relativeLayoutWeekly;
    RelativeLayout relativeLayoutMonthly;
    TextView textViewDaily;
    TextView textViewWeekly;
    TextView textViewMonthly;
    Activity mActivity;
    CodeBlock codeBlock;
    /**
     * Picks the layout and behaviour. True gives the invite-tool screen with a header, sized tiles
     * and a submit button. False gives the plain button row that reports every tap.
     */
    boolean mIsFromInviteTool;

    /**
     * After any setRecurringType call at most one of these three flags is true. They remember
     * which tile is lit, so a second tap on that tile turns it off.
     */
    boolean dailyViewActive = false;
    boolean weeklyViewActive = false;
    boolean monthlyViewActive = false;
    /**
     * The recurrence passed in at setup; setButtonSubmit checks it to decide whether to offer
     * cancelling an existing recurrence.
     */
    int mInviteRecurringType;

    /**
     * The current selection: the type of the lit tile, or Invite.RECURRING_TYPE.NONE when no tile
     * is lit.
     */
    int mCurrentRecurring = 0;

    public ComponentInviteSetRecurring(Context context)
    {
        super(context);
        init();
    }

    public ComponentInviteSetRecurring(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ComponentInviteSetRecurring(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Left empty because the layout to inflate depends on isFromInviteTool, which is known only in
     * setInviteAndActivityAndClickBlock.
     */
    private void init()
    {

    }

    /**
     * Call this once before the view is used, because every other method reads the views and
     * activity it stores. Order matters here: the layout is inflated before the findViewById
     * calls, and the tiles exist before the closing setRecurringType call paints them.
     */
    public void setInviteAndActivityAndClickBlock(int recurringType, Activity activity, boolean isFromInviteTool, CodeBlock cb)
    {
        mActivity = activity;
        mInviteRecurringType = recurringType;
        codeBlock = cb;
        mIsFromInviteTool = isFromInviteTool;

        if (mIsFromInviteTool)
        {
            inflate(getContext(), R.layout.component_invite_set_recurring, this);
        }
        else
        {
            inflate(getContext(), R.layout.component_invite_select_recurring_buttons, this);
        }


        relativeLayoutDaily = findViewById(R.id.relativeLayoutDaily);
        relativeLayoutWeekly = findViewById(R.id.relativeLayoutWeekly);
        relativeLayoutMonthly = findViewById(R.id.relativeLayoutMonthly);
        textViewDaily = findViewById(R.id.textViewDaily);
        textViewWeekly = findViewById(R.id.textViewWeekly);
        textViewMonthly = findViewById(R.id.textViewMonthly);

        relativeLayoutDaily.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setRecurringType(Invite.RECURRING_TYPE.DAILY);

                // Button mode reports the new selection on every tap. That includes NONE when the
                // tap turned the lit tile off.
                if (!mIsFromInviteTool)
                {
                    codeBlock.run(mCurrentRecurring);
                }
            }
        });

        relativeLayoutWeekly.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setRecurringType(Invite.RECURRING_TYPE.WEEKLY);

                if (!mIsFromInviteTool)
                {
                    codeBlock.run(mCurrentRecurring);
                }
            }
        });

        relativeLayoutMonthly.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setRecurringType(Invite.RECURRING_TYPE.MONTHLY);

                if (!mIsFromInviteTool)
                {
                    codeBlock.run(mCurrentRecurring);
                }
            }
        });


        // Only the invite-tool layout is looked up for the header and submit button, so
        // buttonSubmit stays null in button mode. setButtonSubmit checks the same flag before it
        // touches the button.
        if (mIsFromInviteTool)
        {
            componentTopInviteTool = findViewById(R.id.componentTopInviteTool);
            buttonSubmit = findViewById(R.id.buttonSubmit);

            buttonSubmit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Unlike tile taps in button mode, submit hands the selection over as a
                    // decimal string.
                    codeBlock.run(Integer.toString(mCurrentRecurring));
                }
            });

            int margin = DeviceHelper.getDp(10, mActivity);

            // Each tile becomes a square one third of the window width, less one margin. For
            // example, a 1080 px window with a 30 px margin gives 360 − 30 = 330 px.
            double width = (DeviceHelper.getWindowWidth(mActivity) / 3.) - margin;

            relativeLayoutDaily.getLayoutParams().height = (int)width;
            relativeLayoutWeekly.getLayoutParams().height = (int)width;
            relativeLayoutMonthly.getLayoutParams().height = (int)width;

            relativeLayoutDaily.getLayoutParams().width = (int)width;
            relativeLayoutWeekly.getLayoutParams().width = (int)width;
            relativeLayoutMonthly.getLayoutParams().width = (int)width;

            ((RelativeLayout.LayoutParams)relativeLayoutDaily.getLayoutParams()).setMargins(margin, 0, margin, 0);
            ((RelativeLayout.LayoutParams)relativeLayoutWeekly.getLayoutParams()).setMargins(margin, 0, margin, 0);
            ((RelativeLayout.LayoutParams)relativeLayoutMonthly.getLayoutParams()).setMargins(margin, 0, margin, 0);
        }

        // All flags start false, so this first call lights the tile for the incoming type. When
        // the type is NONE it paints every tile inactive.
        setRecurringType(mInviteRecurringType);

        // With an existing recurrence the tile stays lit, but the selection is reset to NONE, so
        // submit first shows the cancel label. Tapping a different tile then switches the button
        // to the set label.
        if (mInviteRecurringType > 0)
        {
            mCurrentRecurring = Invite.RECURRING_TYPE.NONE;
            setButtonSubmit();
        }
    }

    /**
     * A tap on the lit tile turns it off, and a tap on another tile moves the highlight there. Any
     * value other than NONE, DAILY or WEEKLY is treated as MONTHLY. Example: with daily lit,
     * setRecurringType(DAILY) flips dailyViewActive to false, every tile repaints inactive and
     * mCurrentRecurring becomes NONE.
     */
    public void setRecurringType(int recurringType)
    {
        if (recurringType == Invite.RECURRING_TYPE.NONE)
        {
            setRecurringActive(null, null);
        }
        else if (recurringType == Invite.RECURRING_TYPE.DAILY)
        {
            dailyViewActive = !dailyViewActive;
            weeklyViewActive = false;
            monthlyViewActive = false;

            if (dailyViewActive)
            {
                setRecurringActive(relativeLayoutDaily, textViewDaily);
            }
            else
            {
                setRecurringActive(null, null);
            }
        }
        else if (recurringType == Invite.RECURRING_TYPE.WEEKLY)
        {
            weeklyViewActive = !weeklyViewActive;
            dailyViewActive = false;
            monthlyViewActive = false;

            if (weeklyViewActive)
            {
                setRecurringActive(relativeLayoutWeekly, textViewWeekly);
            }
            else
            {
                setRecurringActive(null, null);
            }
        }
        else
        {
            monthlyViewActive = !monthlyViewActive;
            dailyViewActive  = false;
            weeklyViewActive = false;

            if (monthlyViewActive)
            {
                setRecurringActive(relativeLayoutMonthly, textViewMonthly);
            }
            else
            {
                setRecurringActive(null, null);
            }
        }

        if (!monthlyViewActive && !dailyViewActive && !weeklyViewActive)
        {
            mCurrentRecurring = Invite.RECURRING_TYPE.NONE;
        }
        else
        {
            mCurrentRecurring = recurringType;
        }

        setButtonSubmit();
    }

    /**
     * Lit look: in invite-tool mode the background is built from the primary colour and the text
     * is white; otherwise the background is built from white and the text uses primaryText.
     */
    private void setActiveView(RelativeLayout relativeLayout, TextView textView)
    {
        if (mIsFromInviteTool)
        {
            relativeLayout.setBackground(Helper.createGradientDrawable(DeviceHelper.getDp(5, mActivity),
                  mActivity.getResources().getColor(R.color.primary)));
            textView.setTextColor(getResources().getColor(R.color.white));
        }
        else
        {
            relativeLayout.setBackground(Helper.createGradientDrawable(DeviceHelper.getDp(5, mActivity),
                mActivity.getResources().getColor(R.color.white),
                DeviceHelper.getDp(1, mActivity),
                mActivity.getResources().getColor(R.color.white)));

            textView.setTextColor(getResources().getColor(R.color.primaryText));
        }
    }

    /**
     * Unlit look: in invite-tool mode the background is built from white and gs80 at a 1 dp width,
     * with black text; otherwise it is built from transparent and white, with white text.
     */
    private void setInActiveView(RelativeLayout relativeLayout, TextView textView)
    {
        if (mIsFromInviteTool)
        {
            relativeLayout.setBackground(Helper.createGradientDrawable(DeviceHelper.getDp(5, mActivity),
                mActivity.getResources().getColor(R.color.white),
                DeviceHelper.getDp(1, mActivity),
                mActivity.getResources().getColor(R.color.gs80)));

            textView.setTextColor(getResources().getColor(R.color.black));
        }
        else
        {
            relativeLayout.setBackground(Helper.createGradientDrawable(DeviceHelper.getDp(5, mActivity),
                mActivity.getResources().getColor(R.color.transparent),
                DeviceHelper.getDp(1, mActivity),
                mActivity.getResources().getColor(R.color.white)));

            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Repaints all three tiles inactive before lighting the given one, so only one tile ever looks
     * selected. Passing null leaves every tile unlit and also clears the three flags, which the
     * NONE path of setRecurringType relies on.
     */
    private void setRecurringActive(RelativeLayout activeRelativeLayout, TextView activeTextView)
    {
        setInActiveView(relativeLayoutDaily, textViewDaily);
        setInActiveView(relativeLayoutWeekly, textViewWeekly);
        setInActiveView(relativeLayoutMonthly, textViewMonthly);

        if (activeRelativeLayout != null)
        {
            setActiveView(activeRelativeLayout, activeTextView);
        }
        else
        {
            dailyViewActive = false;
            monthlyViewActive = false;
            weeklyViewActive = false;
        }
    }

    /**
     * Acts only in invite-tool mode, the only mode where buttonSubmit is looked up. With no old
     * and no new recurrence the button is hidden. With an old recurrence and NONE selected it
     * shows the cancel label. Otherwise it shows the set label.
     */
    private void setButtonSubmit()
    {
        if (mIsFromInviteTool)
        {
            if (mInviteRecurringType == Invite.RECURRING_TYPE.NONE && mCurrentRecurring == Invite.RECURRING_TYPE.NONE)
            {
                buttonSubmit.setVisibility(INVISIBLE);
            }
            else if (mInviteRecurringType > 0 && mCurrentRecurring == Invite.RECURRING_TYPE.NONE)
            {
                buttonSubmit.setBackground(Helper.createGradientDrawable(DeviceHelper.getDp(30, mActivity),
                    mActivity.getResources().getColor(R.color.white),
                    DeviceHelper.getDp(1, mActivity),
                    mActivity.getResources().getColor(R.color.gs80)));

                buttonSubmit.setTextColor(mActivity.getResources().getColor(R.color.black));
                buttonSubmit.setText(mActivity.getResources().getString(R.string.cancel_recurring));
                buttonSubmit.setVisibility(VISIBLE);
            }
            else
            {
                buttonSubmit.setBackground(Helper.createGradientDrawable(DeviceHelper.getDp(30, mActivity),
                    mActivity.getResources().getColor(R.color.primary)));

                buttonSubmit.setTextColor(mActivity.getResources().getColor(R.color.white));
                buttonSubmit.setText(mActivity.getResources().getString(R.string.set_recurring));
                buttonSubmit.setVisibility(VISIBLE);
            }
        }
    }
}
