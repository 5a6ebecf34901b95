/*
 * Header for invite tool screens, with a title, an image and a close button. A close tap is
 * forwarded to closeButtonTappedBlock, which callers set directly. The setters look up their views
 * again on each call.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.CodeBlock;

public class ComponentTopInviteTool extends RelativeLayout
{
    /**
     * Optional. When it is null a close tap does nothing; otherwise it runs with an empty string.
     */
    public CodeBlock closeButtonTappedBlock;

    public ComponentTopInviteTool(Context context)
    {
        super(context);
        init();
    }

    public ComponentTopInviteTool(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ComponentTopInviteTool(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTitle(String title)
    {
        TextView textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(title);
    }

    public void setImage(int resId)
    {
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setImageResource(resId);
    }

    /**
     * Sets the same image view as setImage, for a drawable built in code rather than a resource
     * id.
     */
    public void setImageDrawable(Drawable drawable)
    {
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setImageDrawable(drawable);
    }

    /**
     * Inflates the layout and sets the close button listener.
     */
    private void init()
    {
        inflate(getContext(), R.layout.component_top_invite_tool, this);

        findViewById(R.id.relativeLayoutClose).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (closeButtonTappedBlock != null)
                {
                    closeButtonTappedBlock.run("");
                }
            }
        });
    }
}
