package co.pridalor.irl.modules;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Countries and their calling codes, from libphonenumber's regions and English country names.
 */
public class Iso2Phone {

    public Iso2Phone() {
    }

    /**
     * One "Country name +code" entry per region, e.g. "France +33", sorted by name.
     */
    public static ArrayList<String> getCountriesPlusCode() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        ArrayList<String> countries = new ArrayList<>();
        for (String region : phoneUtil.getSupportedRegions()) {
            countries.add(mCountryName(region) + " +" + phoneUtil.getCountryCodeForRegion(region));
        }
        Collections.sort(countries, Collator.getInstance(Locale.ENGLISH));
        return countries;
    }

    /**
     * The ISO region, e.g. "FR" for "+33" and "France"; the name tells apart regions that share a
     * code. Falls back to the code's main region.
     */
    public static String getShortCountryCodeByValueAndCountryName(String plusCode, String countryName) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int code = Integer.parseInt(plusCode.trim().replace("+", ""));
        for (String region : phoneUtil.getRegionCodesForCountryCode(code)) {
            if (mCountryName(region).equals(countryName.trim())) {
                return region;
            }
        }
        return phoneUtil.getRegionCodeForCountryCode(code);
    }

    private static String mCountryName(String region) {
        return new Locale("", region).getDisplayCountry(Locale.ENGLISH);
    }
}
