package co.pridalor.irl.imported_frameworks.CalendarPickerView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The times-square calendar under the app's own name; its nested types are inherited.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
