/*
 * Shared base for prompt modals that step through screens of text. It holds the two buttons and
 * two text views, a map of copy sets keyed by screen name, a step counter and the user's first
 * answer. Subclasses fill copies in their constructor and call mInitializeViews once show has set
 * view, then swap text with setCopies.
 */
package co.pridalor.irl.view_objects.modals;

import android.widget.Button;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.Helper;

import java.util.HashMap;

public class BaseApiResultModal extends BaseModal {

    public abstract static class TYPE {
        public static int POSITIVE = 0;
        public static int NEGATIVE = 1;
    }

    protected Button buttonPositive;
    protected Button buttonNegative;

    protected TextView title;
    protected TextView textViewSubtext;

    protected int typePositiveOrNegative;

    protected HashMap<String, HashMap<String,String>> copies = new HashMap<>();

    /**
     * Starts at 1, meaning the first screen; subclass button handlers increment it on each tap.
     */
    protected int currentState = 1;

    protected void mInitializeViews(int widthOfModal) {
        buttonPositive = (Button) view.findViewById(R.id.buttonPositive);
        buttonNegative = (Button) view.findViewById(R.id.buttonNegative);

        title = (TextView) view.findViewById(R.id.title);
        textViewSubtext = (TextView) view.findViewById(R.id.textViewSubtext);

        buttonPositive.setBackground(Helper.createGradientDrawable(80, activity.getResources().getColor(R.color.white)));
        buttonNegative.setBackground(Helper.createGradientDrawable(80, activity.getResources().getColor(R.color.white)));

        view.setBackground(Helper.createGradientDrawable(30, activity.getResources().getColor(R.color.modal_pink_end)));

        // Integer math left to right: a modal 350 wide gives 350/2=175, 175*85=14875, /100=148, so
        // each button is about 85% of half the width.
        buttonNegative.getLayoutParams().width = (widthOfModal/2*85/100);
        buttonPositive.getLayoutParams().width = (widthOfModal/2*85/100);
    }

    protected void setCopies(HashMap<String, String> copy){
        buttonNegative.setText(copy.get("negativeButton"));
        buttonPositive.setText(copy.get("positiveButton"));
        title.setText(copy.get("title"));
        textViewSubtext.setText(copy.get("subTitle"));
    }
}
