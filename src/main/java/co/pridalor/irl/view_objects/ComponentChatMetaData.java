/*
 * A RelativeLayout that inflates the chat metadata layout into itself and exposes that layout's
 * image, text views and text container as public fields for callers to fill in.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;

public class ComponentChatMetaData extends RelativeLayout {

    public View relativeLayoutMetaTextContainer;
    public ImageView imageViewMeta;
    public TextView textViewMeta,
    textViewDesc,
    textViewUrl;

    public ComponentChatMetaData(Context context) {
        super(context);
        mInit();
    }

    public ComponentChatMetaData(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInit();
    }

    public ComponentChatMetaData(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInit();
    }

    private void mInit() {
        // Inflating with this as the parent attaches the children directly to this view. The
        // lookups below must follow inflation, or they return null.
        inflate(this.getContext(), R.layout.component_chat_meta_data,this);
        relativeLayoutMetaTextContainer = findViewById(R.id.relativeLayoutMetaTextContainer);
        imageViewMeta = (ImageView)findViewById(R.id.imageViewMeta);
        textViewMeta = (TextView)findViewById(R.id.textViewMeta);
        textViewDesc = (TextView)findViewById(R.id.textViewDesc);
        textViewUrl = (TextView)findViewById(R.id.textViewUrl);
    }

}
