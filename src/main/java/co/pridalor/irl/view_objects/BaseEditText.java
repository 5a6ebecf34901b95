/*
 * An edit field that uses the Nunito faces in the same way as the other base views and adds
 * keyboard handling. onKeyPreIme intercepts the back key when is_dismissable is set, clearing
 * focus and recording the dismissal, and it consumes Enter key-down events. setText places the
 * cursor after the new text. getLastWordTypedAfterDelimiter reads the fragment typed after a
 * delimiter up to the cursor, and showKeyboard requests focus and toggles the soft keyboard.
 */
package co.pridalor.irl.view_objects;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import co.pridalor.irl.R;

public class BaseEditText extends AppCompatEditText {

    /**
     * This class only ever sets this flag to true, from the back-key branch of onKeyPreIme.
     */
    public boolean keyboard_dismissed = false;
    public boolean is_dismissable = false;//if set to true, the back key clears focus and marks the keyboard as dismissed
    /**
     * This is the value onKeyPreIme returns for the back key. True consumes the event before the
     * input method sees it, and false lets it pass on.
     */
    public boolean drop_keyboard = true;
    public int position;

    private void init() {
        if(!isInEditMode())
            this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Nunito-Regular.ttf"));
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        parseAttributes(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
        parseAttributes(context,attrs);
    }

    public BaseEditText(Context context) {
        super(context);
        init();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        /*****
         * Callback for when the keyboard is dismissed
         ****/
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && (is_dismissable)) {
            this.keyboard_dismissed = true;
            this.clearFocus();
            return this.drop_keyboard;
        }
        else if(event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        else if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        else {

            return true;
        }
    }

    /**
     * The text must not be null, since text.length() would throw. Moving the selection to the end
     * leaves the cursor after the inserted text.
     */
    public void setText(String text) {
        super.setText(text);
        this.setSelection(text.length());
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.BaseTextView);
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

    public String getLastWordTypedAfterDelimiter(String delimiter) {
        int selectionEnd = this.getSelectionEnd();
        String text = this.getText().toString();
        if (selectionEnd >= 0) {
            text = text.substring(0, selectionEnd);
        }
        int lastPosOfDelimiter = text.lastIndexOf(delimiter);
        return lastPosOfDelimiter == -1 ? null : text.substring(lastPosOfDelimiter + delimiter.length());
    }

    public void showKeyboard(final Activity activity) {
        // Posting runs the focus request and keyboard toggle after the current work on the view's
        // message queue. toggleSoftInput flips the keyboard's state, so calling this while the
        // keyboard is already up may hide it.
        this.post(new Runnable() {
            @Override
            public void run() {
                BaseEditText.this.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }
}
