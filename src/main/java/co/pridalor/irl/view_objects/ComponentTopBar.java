/*
 * Draws a screen's top bar with a title, a back button and an optional right-hand action. init
 * wires the back button to call closeButtonTappedBlock. setRightAction wires the right-hand area
 * to the CodeBlock passed in. Both callbacks receive an empty string.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.CodeBlock;

public class ComponentTopBar extends RelativeLayout
{
    /**
     * Must be set before the back button can be tapped, because the click handler calls it without
     * a null check.
     */
    public CodeBlock closeButtonTappedBlock;
    public View relativeLayoutRightAction;

    public ComponentTopBar(Context context)
    {
        super(context);
        init();
    }

    public ComponentTopBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ComponentTopBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTitle(String title)
    {
        TextView textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
    }

    /**
     * colorId is a colour resource id resolved through getResources, not a colour value.
     */
    public void setTitleColor(int colorId)
    {
        TextView textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Replaces only the icon inside the back button component and leaves its click handler
     * untouched.
     */
    public void setBackButtonImage(int resource)
    {
        View componentBackButton = findViewById(R.id.componentBackButton);
        ImageView imageViewBackButton = componentBackButton.findViewById(R.id.imageViewBackButton);
        imageViewBackButton.setImageResource(resource);
    }

    /**
     * Also stores the right-hand view in relativeLayoutRightAction so callers can reach it; the
     * field stays null until this method runs.
     */
    public void setRightAction(int resId, final CodeBlock codeBlock)
    {
        relativeLayoutRightAction = findViewById(R.id.relativeLayoutRightAction);
        relativeLayoutRightAction.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                codeBlock.run("");
            }
        });

        ImageView imageViewRightAction = relativeLayoutRightAction.findViewById(R.id.imageViewRightAction);
        imageViewRightAction.setImageResource(resId);
    }

    private void init()
    {
        inflate(getContext(), R.layout.component_top_bar, this);

        View componentBackButton = findViewById(R.id.componentBackButton);

        componentBackButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeButtonTappedBlock.run("");
            }
        });
    }
}
