package com.pelbeno.siiopa.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Countries with their dial codes and states, for the address setup page. The data comes from
 * res/raw/address_countries (ISO country code, dial code, states); country names are shown in the
 * device language. Call load, off the UI thread, before the lookups: until then they find nothing.
 * There is no city data, so city names are typed freely.
 */
public class AddressUtil {

    private final Context context;

    private volatile List<String> countryNames = new ArrayList<>();
    private volatile List<String> countryCodes = new ArrayList<>();
    /**
     * Keyed by lower case country name, in the device language and in English, and by the two and
     * three letter ISO codes, so "United States", "US" and "USA" all find US.
     */
    private volatile Map<String, String> isoCodeByName = new HashMap<>();
    private volatile Map<String, String> dialCodeByIsoCode = new HashMap<>();
    private volatile Map<String, List<String>> statesByIsoCode = new HashMap<>();

    public AddressUtil(Context context) {
        this.context = context;
    }

    /**
     * Reads the country data; a read failure is logged and leaves the lists empty.
     */
    public void load(Context context) {
        List<String> names = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        Map<String, String> isoCodes = new HashMap<>();
        Map<String, String> dialCodes = new HashMap<>();
        Map<String, List<String>> states = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.address_countries), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                String isoCode = fields[0];
                String dialCode = fields[1];
                Locale locale = new Locale("", isoCode);
                String name = locale.getDisplayCountry();
                names.add(name);
                isoCodes.put(name.toLowerCase(), isoCode);
                isoCodes.put(locale.getDisplayCountry(Locale.ENGLISH).toLowerCase(), isoCode);
                isoCodes.put(isoCode.toLowerCase(), isoCode);
                try {
                    isoCodes.put(locale.getISO3Country().toLowerCase(), isoCode);
                } catch (MissingResourceException e) {
                    // No three-letter code is known for this country.
                }
                dialCodes.put(isoCode, dialCode);
                codes.add(StringUtils.isEmpty(dialCode) ? isoCode : isoCode + " " + dialCode);
                states.put(isoCode, fields[2].isEmpty() ? new ArrayList<String>()
                        : new ArrayList<>(Arrays.asList(fields[2].split(";"))));
            }
        } catch (Exception e) {
            PosLog.error(getClass(), e);
            return;
        }
        Collections.sort(names, Collator.getInstance());
        countryNames = names;
        countryCodes = codes;
        isoCodeByName = isoCodes;
        dialCodeByIsoCode = dialCodes;
        statesByIsoCode = states;
    }

    /**
     * Sorted for the current language.
     */
    public List<String> getCountryNames() {
        return countryNames;
    }

    /**
     * Entries such as "US +1", in ISO code order; the first word is the country's ISO code.
     */
    public List<String> getCountrycodes() {
        return countryCodes;
    }

    /**
     * The two letter ISO code of the country given by name or ISO code, ignoring case; null when
     * unknown.
     */
    public String getCountryCodeString(String country) {
        if (country == null) {
            return null;
        }
        return isoCodeByName.get(country.trim().toLowerCase());
    }

    /**
     * The position of the code's entry in getCountrycodes, or -1.
     */
    public int getCountryCodeIndex(String code) {
        List<String> codes = countryCodes;
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i).split(" ")[0].equalsIgnoreCase(code)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For example "+1" for "US"; "" when the code is unknown or has no dial code.
     */
    public String getCountryDialCode(String code) {
        String dialCode = code == null ? null : dialCodeByIsoCode.get(code.toUpperCase());
        return dialCode == null ? "" : dialCode;
    }

    /**
     * Empty for an unknown country or one without listed states.
     */
    public List<String> getStateNames(String country) {
        List<String> states = statesByIsoCode.get(getCountryCodeString(country));
        return states == null ? new ArrayList<String>() : states;
    }

    /**
     * Always empty, since there is no city data.
     */
    public List<String> getCityNames(String country, String state) {
        return new ArrayList<>();
    }

    /**
     * Asks the device geocoder for the city's state, so it needs a network and must run off the
     * UI thread. A state in the country's list is returned in that list's spelling. Null when the
     * geocoder is missing, fails or finds nothing.
     */
    public String findStateByCity(String country, String city) {
        if (StringUtils.isBlank(city) || !Geocoder.isPresent()) {
            return null;
        }
        try {
            String place = StringUtils.isBlank(country) ? city : city + ", " + country;
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(place, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            String state = addresses.get(0).getAdminArea();
            if (state == null) {
                return null;
            }
            for (String knownState : getStateNames(country)) {
                if (knownState.equalsIgnoreCase(state)) {
                    return knownState;
                }
            }
            return state;
        } catch (Exception e) {
            PosLog.error(getClass(), e);
            return null;
        }
    }
}
