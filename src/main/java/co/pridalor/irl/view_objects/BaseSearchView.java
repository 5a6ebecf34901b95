/*
 * A SearchView that reports query text to a callback through a DelayedExecuter instead of on every
 * keystroke. onTextChangeDelayed stores each submitted or changed query in searchQuery and
 * schedules a delayed run, and that run passes the stored query to the caller's CodeBlock.
 * getEditText finds the framework's inner text field by its resource name.
 */
package co.pridalor.irl.view_objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.SearchView;

import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.modules.DelayedExecuter;

public class BaseSearchView extends SearchView {

    /**
     * The delayed block reads this field when it runs rather than capturing a value, so the
     * callback receives the text current at that moment.
     */
    private String searchQuery;
    private DelayedExecuter mDelayedExecuter;

    public BaseSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInit();
    }

    public BaseSearchView(Context context) {
        super(context);
        mInit();
    }

    private void mInit(){}

    public void focus(){
        this.setIconified(false);
        this.setFocusable(true);
        this.requestFocusFromTouch();
    }

    public void onTextChangeDelayed(final CodeBlock codeBlock){
        // Each call replaces both the executer and the query listener, so only the most recent
        // CodeBlock is ever notified.
        mDelayedExecuter = new DelayedExecuter(new CodeBlock() {
            @Override
            public void run(Object object) {
                codeBlock.run(searchQuery);
            }
        });

        this.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchQuery = s;
                mDelayedExecuter.executeDelayed(500);
                // Returning false leaves SearchView's default handling of a submit in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchQuery = s;
                mDelayedExecuter.executeDelayed(500);
                return false;
            }
        });
    }

    public EditText getEditText() {
        // The id is resolved by name at run time. If the name is not found, getIdentifier yields 0
        // and the lookup finds no view.
        return this.findViewById(getContext().getResources().getIdentifier("android:id/search_src_text",null,null));
    }
}
