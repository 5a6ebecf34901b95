package co.pridalor.irl.helpers;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Phone formatting with libphonenumber. The region is an ISO code such as "US", used for numbers
 * without a leading "+".
 */
public class PhoneHelper {

    /**
     * E.164, e.g. "+15551234567", or "" when the number cannot be parsed.
     */
    public static String formatPhone(String phone, String region) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneUtil.format(phoneUtil.parse(phone, region), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return "";
        }
    }

    /**
     * The national format for display, or the phone as given when it cannot be parsed.
     */
    public static String formatPhoneLocal(String phone, String region) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            return phoneUtil.format(phoneUtil.parse(phone, region), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            return phone;
        }
    }
}
