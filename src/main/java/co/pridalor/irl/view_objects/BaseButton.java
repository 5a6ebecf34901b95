/*
 * A button that draws its text in one of the Nunito faces loaded from the app's font assets. Every
 * constructor first applies the Regular face through mInit; the constructors that receive XML
 * attributes then call parseAttributes, which reads baseFont from the BaseTextView styleable and
 * replaces the face.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import co.pridalor.irl.R;

public class BaseButton extends AppCompatButton {

    public BaseButton(Context context) {
        super(context);
        mInit();
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInit();
        parseAttributes(context, attrs);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInit();
        parseAttributes(context,attrs);
    }

    /**
     * Layout previews run in edit mode, where loading asset fonts is skipped and the default
     * typeface stays.
     */
    private void mInit() {
        if(!isInEditMode())
            this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Nunito-Regular.ttf"));
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.BaseTextView);
        // A baseFont of 1 selects Bold, 2 SemiBold, 3 Light and 4 ExtraLight; 0, the default when
        // the attribute is absent, and any other value select Regular. For example, baseFont="3"
        // sets the Light face.
        int fontValue = values.getInt(R.styleable.BaseTextView_baseFont, 0);
        switch(fontValue) {
            case 1:
                this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Nunito-Bold.ttf"));
                break;
            case 2:
                this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Nunito-SemiBold.ttf"));
                break;
            case 3:
                this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Nunito-Light.ttf"));
                break;
            case 4:
                this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Nunito-ExtraLight.ttf"));
                break;
            default:
                this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Nunito-Regular.ttf"));
                break;
        }
        // Recycling hands the TypedArray back to the framework, so it must come after the last
        // read.
        values.recycle();
    }
}
