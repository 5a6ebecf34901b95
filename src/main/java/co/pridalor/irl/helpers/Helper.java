package co.pridalor.irl.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.interfaces.BaseViewShowerInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.view_objects.tooltips.PageTooltip;
import co.pridalor.irl.view_objects.tooltips.WhiteBottomTooltip;
import co.pridalor.irl.view_objects.tooltips.WhiteTopTooltip;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared across the app: emptiness checks, toasts, threads, drawables and text.
 */
public class Helper {

    private static final long DOUBLE_CLICK_WINDOW_MS = 1000;
    private static final Pattern MENTION_PATTERN = Pattern.compile("@(\\w+)");

    /**
     * True for null, JSONObject.NULL and an empty string.
     */
    public static boolean isEmpty(Object object) {
        return object == null || object == JSONObject.NULL
                || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }

    /**
     * Runs the block unless the last run was less than a second ago. Returns the time to keep
     * for the next check.
     */
    public static long disableDoubleClicking(long lastClickTime, CodeBlock block) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < DOUBLE_CLICK_WINDOW_MS) {
            return lastClickTime;
        }
        block.run("");
        return now;
    }

    /**
     * Does nothing without a context, for example from a detached fragment.
     */
    public static void toast(Context context, String message, int duration) {
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    public static GradientDrawable createGradientDrawable(int cornerRadius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createGradientDrawable(int cornerRadius, int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = createGradientDrawable(cornerRadius, color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * Upper-cases the first letter. Null gives "".
     */
    public static String capitalize(String string) {
        if (isEmpty(string)) {
            return "";
        }
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    public static void log(String message) {
        Log.d("IRL", message);
    }

    /**
     * The extension with its dot, e.g. ".json", ignoring any query or fragment. "" when there is
     * none.
     */
    public static String getFileExtension(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot);
    }

    /**
     * Null when the string is not a JSON object.
     */
    public static JSONObject convertStringToJsonObject(String string) {
        try {
            return new JSONObject(string);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the named tooltip once: after its dismissal is stored it is not shown again.
     */
    public static void showTooltip(Activity activity, String name) {
        if (activity.getSharedPreferences(AppConstants.appId, Context.MODE_PRIVATE).getBoolean(name + "Dismissed", false)) {
            return;
        }
        BaseViewShowerInterface protocol = new BaseViewShowerInterface() {
            @Override
            public void onClickedButton(Object view) {}

            @Override
            public void dismiss(Object view) {}
        };
        if (name.equals("ExtendChatTools")) {
            new WhiteBottomTooltip((BaseActivity) activity, protocol, name).show();
        } else if (name.equals("InviteDetailsInformation")) {
            new WhiteTopTooltip((BaseActivity) activity, protocol, name).show();
        } else {
            new PageTooltip((BaseActivity) activity, protocol, name).show();
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    public static void backgroundThread(final CodeBlock block) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                block.run(null);
            }
        }).start();
    }

    public static void mainThread(final CodeBlock block) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                block.run(null);
            }
        });
    }

    /**
     * A new array ordered by the int field key; a missing field counts as 0.
     */
    public static JSONArray sortJsonArray(JSONArray array, final String key, final boolean ascending) throws JSONException {
        ArrayList<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        Collections.sort(objects, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int order = Integer.compare(a.optInt(key), b.optInt(key));
                return ascending ? order : -order;
            }
        });
        return new JSONArray(objects);
    }

    public static boolean isUrlGif(String url) {
        return url != null && url.split("[?#]")[0].toLowerCase().endsWith(".gif");
    }

    /**
     * Falls back to the measured height before the view is laid out.
     */
    public static int getHeight(View view) {
        return view.getHeight() != 0 ? view.getHeight() : view.getMeasuredHeight();
    }

    public static int getWidth(View view) {
        return view.getWidth() != 0 ? view.getWidth() : view.getMeasuredWidth();
    }

    /**
     * Cuts to at most max characters, the last one an ellipsis.
     */
    public static String truncateString(String string, int max) {
        if (string == null || string.length() <= max) {
            return string;
        }
        return string.substring(0, max - 1) + "\u2026";
    }

    /**
     * The "@name" tokens in the text, with or without the "@". Never null.
     */
    public static ArrayList<String> getMentionsFromString(String text, boolean keepAtSign) {
        ArrayList<String> mentions = new ArrayList<>();
        if (text == null) {
            return mentions;
        }
        Matcher matcher = MENTION_PATTERN.matcher(text);
        while (matcher.find()) {
            mentions.add(keepAtSign ? matcher.group() : matcher.group(1));
        }
        return mentions;
    }

    /**
     * Styles every occurrence of each string in the text view's current text, bold when bold is
     * true.
     */
    public static void boldTheStringsInTextView(TextView textView, ArrayList<String> strings, boolean bold) {
        SpannableString spannable = new SpannableString(textView.getText());
        for (String string : strings) {
            for (int start : mIndexesOf(spannable.toString(), string)) {
                spannable.setSpan(new StyleSpan(bold ? Typeface.BOLD : Typeface.NORMAL), start, start + string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
    }

    /**
     * Bolds the bolded copies and makes each link copy open the link at the same index, in
     * italics when italic is true.
     */
    public static void boldAndItalisizeTheStringsInTextView(final BaseActivity activity, TextView textView, ArrayList<String> boldedCopies, boolean bold,
                                                            ArrayList<String> linkCopies, ArrayList<String> linkUrls, boolean italic) {
        boldTheStringsInTextView(textView, boldedCopies, bold);
        SpannableString spannable = new SpannableString(textView.getText());
        for (int i = 0; i < linkCopies.size(); i++) {
            final String url = linkUrls.get(i);
            String copy = linkCopies.get(i);
            for (int start : mIndexesOf(spannable.toString(), copy)) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        activity.goToURL(activity, url);
                    }
                }, start, start + copy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (italic) {
                    spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, start + copy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static ArrayList<Integer> mIndexesOf(String text, String part) {
        ArrayList<Integer> indexes = new ArrayList<>();
        if (isEmpty(part)) {
            return indexes;
        }
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            indexes.add(i);
        }
        return indexes;
    }

    /**
     * The first web address in the text, with "http://" added when it has no scheme, or null.
     */
    public static String stringHasURL(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        String url = matcher.group();
        return url.contains("://") ? url : "http://" + url;
    }

    /**
     * Covers the view group with a translucent layer, e.g. while a tapped row's request runs.
     */
    public static void addOverlayToViewGroup(RelativeLayout viewGroup, Activity activity) {
        View overlay = new View(activity);
        overlay.setBackgroundColor(Color.argb(128, 255, 255, 255));
        viewGroup.addView(overlay, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The users' names joined by ", "; "" for no users.
     */
    public static String commaSeperatedNames(ArrayList<User> users) {
        ArrayList<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.getFirstNameLastName());
        }
        return TextUtils.join(", ", names);
    }

    public static String generateRandomString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Unix time in seconds.
     */
    public static String getCurrentTimestamp() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    public static String removeLastChar(String string) {
        return string.substring(0, string.length() - 1);
    }

    /**
     * The raw resource parsed as a JSON object, or null when it cannot be read.
     */
    public static JSONObject getJsonObjectFromRaw(int rawId, Context context) {
        try (InputStream inputStream = context.getResources().openRawResource(rawId);
             Scanner scanner = new Scanner(inputStream, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            return null;
        }
    }
}
