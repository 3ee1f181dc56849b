/*
 * Exposes the server's login, registration, SMS-token, location and server-time endpoints as named
 * calls over the request helpers inherited from DataRequestHandler. Each call builds its parameter
 * map and passes an endpoint path, then returns the JSON reply or turns it into a PosResponse or a
 * Date. doLogin also stores the returned customer id in AppConfig.
 */
package com.pelbeno.siiopa.sync;

import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebClient extends DataRequestHandler {

    /**
     * Returns a new instance on each call, so no state is shared between callers.
     */
    public static WebClient get() {
        WebClient webClient = new WebClient();
        return webClient;
    }

    public PosResponse doLogin() {
        JSONObject object;
        object = makeHttpRequest("posResponse", "POST",
                "store/login", null);
        PosResponse posResponse = convertToPosResponse(object);
        if (posResponse != null) {
            // customerId is saved only on a 200 or 201 reply that carries both a store id and a
            // customer id; in every case the response is returned as received.
            if (posResponse.getResponseCode() == 200
                    || posResponse.getResponseCode() == 201) {
                if (!StringUtils.isEmpty(posResponse.getStoreId())
                        && StringUtils.isNotEmpty(posResponse.getCustomerId())) {
                    AppConfig.put("customerId", posResponse.getCustomerId());
                }

            }
        }
        return posResponse;
    }

    public String getClientCountry() {
        String defaultCountry = "USA";
        // A null reply, or a reply without a country field, falls back to USA.
        JSONObject object = makeHttpRequest("client_country", "GET", null);
        if (object != null) {
            try {
                return object.getString("country");
            } catch (JSONException e) {
                // fall back to the default country
            }
        }
        return defaultCountry;
    }

    public PosResponse doRegister(JSONObject data) throws Exception {
        JSONObject object;
        Map<String, String> params = new HashMap<String, String>();

        // Each key must exist in data, since getString throws JSONException otherwise; the whole
        // object is also sent as register_data.
        params.put("store_name", data.getString("businessName"));
        params.put("register_data", data.toString());
        params.put("create_sample_data", data.getString("createSampleData"));
        params.put("regCode", data.getString("regCode"));
        params.put("phone", data.getString("phone"));

        object = makeHttpRequest("posResponse", "POST", "store/register",
                params);

        PosResponse posResponse = convertToPosResponse(object);
        return posResponse;
    }

    public JSONObject sendSms(String phone, boolean resend) throws Exception {
        Map<String, String> params = new HashMap<String, String>();

        params.put("phone", phone);
        // Sent as the text true or false.
        params.put("resend", String.valueOf(resend));
        return makeHttpRequest("posResponse", "POST",
                "sms/send_registration_token", params);
    }

    public JSONObject verifyRegistrationCode(String phone, String regCode) throws Exception {
        Map<String, String> params = new HashMap<String, String>();

        params.put("phone", phone);
        params.put("regCode", regCode);
        return makeHttpRequest("posResponse", "POST",
                "sms/is_valid_registration_token", params);
    }


    public JSONObject getLocation() throws Exception {
        return makeHttpRequest("posResponse", "GET", "store/location", null);
    }

    public Date getCurrentServerTime() throws Exception {
        long before = System.currentTimeMillis();
        JSONObject json = get("currentTime", null);
        long after = System.currentTimeMillis();
        long timeTotl = after - before;
        // Reads the data field of the reply; newlines are stripped so the text matches the
        // English-locale pattern, and a mismatch makes parse throw ParseException.
        String currentTimeString = json.get("data").toString().replace("\n",
                "");

        SimpleDateFormat formatter = new SimpleDateFormat(
                "MMM dd, yyyy HH:mm:ss.SSSZ", Locale.ENGLISH);

        Date serverTime = formatter.parse(currentTimeString);
        // The whole round trip is added to the server's milliseconds, and Calendar is lenient, so
        // 800 ms plus a 350 ms trip gives 1150 and rolls into the next second as 150; a
        // zero-length trip leaves the parsed time unchanged.
        if (timeTotl > 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(serverTime);
            c.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND) + (int) timeTotl);
            serverTime = c.getTime();
        }
        return serverTime;
    }
}
