package co.pridalor.irl.application;

/**
 * App-wide names and settings. The URLs are settings, read from system properties, so a run can
 * point the app at other servers; each ends with "/".
 */
public class AppConstants {

    public static String irlApiUrl = mUrlSetting("irl.api.url", "http://localhost:8080/");
    public static String firebaseUrl = mUrlSetting("irl.firebase.url", "http://localhost:9000/");
    public static String giphyApiUrl = mUrlSetting("irl.giphy.url", "https://api.giphy.com/");

    /**
     * Name of the app's SharedPreferences file.
     */
    public static String appId = "co.pridalor.irl";
    public static String notificationChannelId = "irl_default";

    /**
     * Plain file names for cached API data. The tab caches are also broadcast actions.
     */
    public static String homeFilePath = "irl_home_cache";
    public static String exploreFilePath = "irl_explore_cache";
    public static String notificationFilePath = "irl_notifications_cache";
    public static String profileFilePath = "irl_profile_cache";
    public static String contactsPhonesFilePath = "irl_contacts_phones";

    /**
     * The last button copies the server sent, shown when a person has none of their own.
     */
    public static String lastFriendButtonCopy = "Add";
    public static String lastFriendButtonSuccessCopy = "Added";
    public static String lastContactButtonCopy = "Invite to IRL";
    public static String lastContactButtonSuccessCopy = "Invited!";

    private static String mUrlSetting(String property, String defaultUrl) {
        String url = System.getProperty(property, defaultUrl);
        return url.endsWith("/") ? url : url + "/";
    }
}
