package co.pridalor.irl.modules;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import co.pridalor.irl.interfaces.KeyboardModuleInterface;

public class KeyboardModule {

    /**
     * The listener fires on every global layout. It reports the keyboard as open when the hidden
     * height exceeds 15% of the root view.
     */
    public KeyboardModule(final KeyboardModuleInterface interfaceKMI, View activityRootView, final Activity activity) {
        // to avoid re-defining the minKeyboardHeight variable in layout call backs.
        final int[] suppliedMinKeyboardHeight = new int[1];
        suppliedMinKeyboardHeight[0] = 0;

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    View decorView = activity.getWindow().getDecorView();
                    decorView.getWindowVisibleDisplayFrame(r);

                    View rootView = decorView.getRootView();
                    // The first layout's difference is stored as a baseline (bars, insets) and
                    // subtracted from then on. Example: root 2000, baseline 50, visible bottom
                    // 1100, top 50 gives 2000 - 1150 - 50 = 800, which exceeds 300 (15%), so the
                    // keyboard is open with height 800.
                    int heightDiff = rootView.getHeight() - (r.bottom + r.top) - suppliedMinKeyboardHeight[0];


                    if (suppliedMinKeyboardHeight[0] == 0) {
                        suppliedMinKeyboardHeight[0] = heightDiff;

                        // A baseline of 0 would be recomputed on the next layout, so it is stored
                        // as 1 instead.
                        if (suppliedMinKeyboardHeight[0] == 0) {
                            // don't make it zero
                            suppliedMinKeyboardHeight[0] = 1;
                        }
                    }

                    int totalHeight = rootView.getHeight();

                    if (heightDiff > totalHeight * .15) { // if more than 15% of the screen

                        // keyboard is open
                        interfaceKMI.keyboardDetails(true, heightDiff);

                    } else {

                        interfaceKMI.keyboardDetails(false, heightDiff);

                    }
                }
            }
        );
    }

}
