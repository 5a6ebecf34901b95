/*
 * A text view that draws in one of the Nunito faces loaded from the app's font assets. Each
 * constructor applies Regular through mInit, and those given XML attributes then apply the face
 * chosen by the baseFont attribute. setTypeFaceBold and setTypeFaceRegular switch between two
 * faces at run time.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import co.pridalor.irl.R;

public class BaseTextView extends AppCompatTextView {

	public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInit();
		mParseAttributes(context, attrs);
	}

	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInit();
		mParseAttributes(context, attrs);
	}

	public BaseTextView(Context context) {
		super(context);
		mInit();
	}
	private void mInit()
	{
		// Layout previews run in edit mode, where loading asset fonts is skipped.
		if(!isInEditMode())
		{
			this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Nunito-Regular.ttf"));
		}
	}
	private void mParseAttributes(Context context, AttributeSet attrs) {
		TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.BaseTextView);
		// A baseFont of 1 is Bold, 2 SemiBold, 3 Light and 4 ExtraLight; 0 (the default when the
		// attribute is absent) and anything else are Regular. For example, baseFont="2" gives
		// SemiBold.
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
		values.recycle();
	}

	/**
	 * Each call creates a new Typeface from the asset file instead of reusing an earlier one.
	 */
	public void setTypeFaceBold()
	{
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Nunito-Bold.ttf"));
	}
	public void setTypeFaceRegular()
	{
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Nunito-Regular.ttf"));
	}
}
