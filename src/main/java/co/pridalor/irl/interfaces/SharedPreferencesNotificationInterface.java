/*
 * Supplies a preferences file name and produces an int notification id.
 */
package co.pridalor.irl.interfaces;

public interface SharedPreferencesNotificationInterface {

    String getPreferencesName();
    int createNotifId();
}
