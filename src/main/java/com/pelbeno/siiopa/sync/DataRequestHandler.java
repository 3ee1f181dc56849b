/*
 * Sends requests to the store's server and turns the replies into JSON objects. There are two
 * routes. The Map-based post, get and checkConnection methods go through RetrofitRequestHandler.
 * The NameValuePair overloads open an HttpURLConnection to the server address plus "/service/",
 * add device, account and session fields, and parse the body with convertToJson. Outcomes are left
 * in responseCode for the Map-based post and get, and in errorCode for the direct calls, so
 * callers read them after the call returns. The context is used for the server address, the device
 * id and message texts, so it should be set through setCurrentContext or checkConnection(Context)
 * before requesting.
 */
package com.pelbeno.siiopa.sync;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.PosException;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.connectivity.ProgressObserver;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Outlet;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.util.TerminalUtil;
import com.pelbeno.siiopa.service.PosResponse;
import com.pelbeno.siiopa.service.ServiceUtils;
import com.pelbeno.siiopa.util.GZip;
import com.pelbeno.siiopa.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRequestHandler {
    private static final String REQUEST_PATH = "data/store/";
    public static final String STORE_LOGIN_PATH = "store/login";
    public static final String STORE_REGISTER_PATH = "store/register";
    public static final String STORE_LOCATION_PATH = "store/location";
    public static final String VERIFY_REGISTRATION_TOKEN = "sms/is_valid_registration_token";
    public static final String SEND_REGISTRATION_TOKEN = "sms/send_registration_token";
    private static final String SERVICE_PATH = "/service/";
    public Context context;
    public ProgressObserver observer;
    /**
     * Set by the Map-based post and get: 1 when a JSON reply came back and 0 when the result was
     * null. The NameValuePair overloads leave it unchanged.
     */
    public int responseCode = 0;
    public int pValue = 0;
    /**
     * When set, it is sent as epoch milliseconds in "lastUpdateTime" on direct requests and passed
     * to doGet on Retrofit GETs.
     */
    public Date lastUpdateTime;
    public boolean convertDate;
    /**
     * Reset to 0 at the start of each direct request and set to CONNECTION_FAILED when that
     * request fails. hasSyncError reads it.
     */
    private int errorCode;

    public static final String GET = "GET";
    public static final String POST = "POST";


    /**
     * POST forwards the whole params map. Any other method calls doGet with only the url and
     * lastUpdateTime, so params are not sent on that branch.
     */
    public JSONObject makeHttpRequest(final String url, final String method, final Map<String, String> params) {

        if (method.equals(POST)) {

            return RetrofitRequestHandler.getInstance(context).doPost(url, params);
        } else {

            return RetrofitRequestHandler.getInstance(context).doGet(url, lastUpdateTime);
        }

    }

    public static final String UTF_8 = "UTF-8";
    /**
     * Only stored in errorCode; it is never compared with the HTTP status of a reply.
     */
    private static final int CONNECTION_FAILED = 401;

    public JSONObject post(String path, Map<String, String> params, ProgressObserver observer) {
        return post(path, params, observer, false);
    }

    /**
     * The path gets the prefix "data/store/<store_id>/", so "orders" with store id 7 becomes
     * "data/store/7/orders". The observer is kept for later debug and showError calls, and
     * generateJson is not read.
     */
    public JSONObject post(String path, Map<String, String> params, ProgressObserver observer, boolean generateJson) {
        this.observer = observer;
        JSONObject json = RetrofitRequestHandler.getInstance(context).doPost(REQUEST_PATH + AppConfig.getString("store_id") + "/" + path, params);
        responseCode = json == null ? 0 : 1;
        return json;
    }



    /**
     * Direct form POST. The common fields are appended before encoding, so they are part of the
     * body and counted in Content-Length. With gzip true, the form string is compressed and both
     * Accept-Encoding and Content-Encoding are set to gzip.
     */
    public JSONObject post(String path, List<NameValuePair> params, boolean gzip) {
        String urlString = getServerAddress() + path;
        InputStream in = null;
        OutputStream out = null;
        errorCode = 0;
        String resp = "";
        try {
            HttpURLConnection urlConnection;
            String charset = "utf-8";

            params = populateConnectionProperties(params);
            byte[] data;
            if (gzip) {
                data = GZip.compress(getDataString(params));
            } else {
                data = getDataString(params).getBytes(charset);
            }

            // Content-Length has to match the bytes actually written, which means the compressed
            // size when gzip is on.
            int postDataLength = data.length;

            urlConnection = getHttpURLConnection(urlString);
            urlConnection.setDoOutput(true);
            // Redirects are not followed, so a 3xx reply is read as it stands and not re-posted.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            if (gzip) {
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                urlConnection.setRequestProperty("Content-Encoding", "gzip");
            }
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            urlConnection.setUseCaches(false);
            out = urlConnection.getOutputStream();
            out.write(data);
            in = urlConnection.getInputStream();
            // The reply is unzipped only when the server labels it gzip, whatever the request
            // used.
            if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            Log.i("Request:", path);
            resp = convertInputStreamToString(in);

        } catch (IOException e) {
            // A network failure returns an error object with responseCode "0" and a message, not
            // null. The finally block still closes both streams.
            errorCode = CONNECTION_FAILED;
            return connectionFailed();
        } catch (Exception e) {
            showError(e, e.getMessage());
            // Other failures fall through with resp still "", so convertToJson returns null.
            errorCode = CONNECTION_FAILED;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                showError(ex, ex.getMessage());
            }
        }

        return convertToJson(resp);

    }

    private JSONObject connectionFailed() {
        return error("Connection failed. Please check your internet connection and retry.");
    }

    /**
     * Without params, only the path and lastUpdateTime reach the GET.
     */
    public JSONObject get(String path) {
        return get(path, null);
    }

    public JSONObject get(String path, Map<String, String> params) {


        // Requests "data/store/<store_id>/<path>" through Retrofit. If the reply holds a
        // "posResponse" object, that inner object is returned instead.
        JSONObject json = makeHttpRequest("posResponse", GET, REQUEST_PATH + AppConfig.getString("store_id") + "/" + path, params);
        responseCode = json == null ? 0 : 1;
        return json;

    }

    /**
     * Direct GET. The common fields become the query string. A network failure is thrown as
     * PosException here, whereas the POST variant returns it as an error object. generateJson is
     * not read.
     */
    public JSONObject get(String path, List<NameValuePair> params, boolean generateJson) {
        String urlString = getServerAddress() + path;
        InputStream in = null;
        errorCode = 0;
        String resp = "";
        try {
            HttpURLConnection urlConnection;

            params = populateConnectionProperties(params);
            // The password goes in a header, so the URL (logged by servers and proxies) holds none.
            String password = AppConfig.getString("password");
            // BasicNameValuePair equality compares both name and value, so this drops exactly the
            // pair that populateConnectionProperties added.
            params.remove(new BasicNameValuePair("password", password));
            if (params != null && !params.isEmpty()) {
                urlString = urlString + "?" + URLEncodedUtils.format(params, UTF_8);
            }

            urlConnection = getHttpURLConnection(urlString);
            if (password != null) {
                urlConnection.setRequestProperty("password", password);
            }
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            in = urlConnection.getInputStream();

            Log.i("Request:", path);
            resp = convertInputStreamToString(in);

        } catch (IOException e) {
            errorCode = CONNECTION_FAILED;
            throw new PosException("Connection failed. Please check your internet connection and retry.");
        } catch (Exception e) {
            showError(e, e.getMessage());
            errorCode = CONNECTION_FAILED;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                showError(ex, ex.getMessage());
            }
        }
        return convertToJson(resp);

    }

    /**
     * Builds {"responseCode":"0","msg":msg}, with the code as a string. If a put fails, the object
     * that comes back is only partly filled.
     */
    private JSONObject error(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("responseCode", "0");
            json.put("msg", msg);
        } catch (JSONException e) {
        }
        return json;
    }


    @NonNull
    private String convertInputStreamToString(InputStream in) throws IOException {


        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, UTF_8), 8);

        StringBuilder sb = new StringBuilder();

        String line;
        // Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n". A non-empty body therefore
        // always ends with a newline.
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line + "\n");
        }


        String resp = sb.toString();

        return resp;
    }

    /**
     * A body starting with "[" is wrapped as {"data":[...]}, which lets getJSONArray(json) find
     * it. An empty body gives null. Text that does not parse is wrapped as {"data":"<text>"} so
     * the caller still gets an object.
     */
    private JSONObject convertToJson(String resp) {
        try {
            if (resp.startsWith("[")) {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray(resp);
                json.put("data", array);
                return json;
            }
            if (resp.isEmpty()) {
                return null;
            }
            return new JSONObject(resp);
        } catch (JSONException e) {
            showError(e, e.getMessage());
            try {
                JSONObject json = new JSONObject();
                json.put("data", resp);
                return json;
            } catch (JSONException e1) {
                showError(e1, e1.getMessage());
            }
        }
        return null;
    }

    private HttpURLConnection getHttpURLConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set here, from "host.connect_timeout" with a default of 3000
        // ms. No read timeout is set.
        urlConnection.setConnectTimeout(AppConfig.getInt("host.connect_timeout", 3000));
        return urlConnection;
    }

    // Appends device, account and session parameters to every direct request
    private List<NameValuePair> populateConnectionProperties(List<NameValuePair> params) {
        // A null list is replaced by a new one. Otherwise the caller's list is appended to in
        // place, so passing the same list twice would repeat every field.
        if (params == null) {
            params = new ArrayList<>();
        }
        String deviceId = TerminalUtil.getSystemUID(this.context);
        params.add(new BasicNameValuePair("device_id", deviceId));
        String terminalName = AppConfig.getString("terminal_name", "");
        params.add(new BasicNameValuePair("device_name", terminalName));
        // device_type is always sent as "2".
        params.add(new BasicNameValuePair("device_type", "2"));
        params.add(new BasicNameValuePair("user_email", AppConfig.getString("user_email")));
        params.add(new BasicNameValuePair("customer_id", AppConfig.getString("customerId", "")));

        // outlet_id and user_id are added only when the application has a current outlet or user.
        Outlet outlet = OroApplication.getOutlet();
        if (outlet != null) {
            params.add(new BasicNameValuePair("outlet_id", outlet.getId()));
        }
        // Added even when the stored password is null. getDataString then skips it in POST bodies.
        params.add(new BasicNameValuePair("password", AppConfig.getString("password")));

        if (lastUpdateTime != null) {
            params.add(new BasicNameValuePair("lastUpdateTime", String.valueOf(lastUpdateTime.getTime())));
        }
        User currentUser = OroApplication.getCurrentUser();
        if (currentUser != null) {
            params.add(new BasicNameValuePair("user_id", currentUser.getId()));
        }
        return params;
    }

    public String getMsg(int id) {
        return Messages.getString(context, id);
    }

    /**
     * Builds "name=value&…" with URL-encoded names and values. Null-valued pairs are skipped
     * without leaving a stray "&", so [(a,1),(b,null),(c,"x y")] gives "a=1&c=x+y".
     */
    public String getDataString(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            String value = pair.getValue();
            if (value == null) {
                continue;
            }
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), UTF_8));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), UTF_8));
        }

        return result.toString();
    }

    public void setCurrentContext(Context context) {
        this.context = context;
    }

    /**
     * Runs the request and unwraps mainKey when it is present, so {"posResponse":{...}} yields the
     * inner object. A reply without mainKey is returned whole. A mainKey value that is not an
     * object makes the result null.
     */
    public JSONObject makeHttpRequest(String mainKey, String get, String path, Map<String, String> params) {
        JSONObject jsonResp = makeHttpRequest(path, get, params);
        if (jsonResp != null) {
            try {
                if (jsonResp.has(mainKey)) {
                    jsonResp = jsonResp.getJSONObject(mainKey);
                }
            } catch (JSONException e) {
                jsonResp = null;
            }
        }
        return jsonResp;
    }

    public static DataRequestHandler create() {
        return new DataRequestHandler();
    }

    public void showError(Exception error) {
        Log.e(getMsg(R.string.Error), error.toString());
    }

    /**
     * Logs at level 1 as "term: N <updated text>", or the no-record text for a null or empty
     * array. Nothing is logged without an observer.
     */
    public void debug(JSONArray categories, String term) {
        if (observer == null) {
            return;
        }
        if (categories == null || categories.length() == 0) {
            observer.log(1, term + ":  " + getMsg(R.string.No_Record_To_Update));
        } else {
            observer.log(1, term + ": " + categories.length() + " " + getMsg(R.string.Record_Update));
        }
    }

    public void debug(int length, String term) {
        if (observer == null) {
            return;
        }
        if (length == 0) {
            observer.log(1, term + ":  " + getMsg(R.string.No_Record_To_Update));
        } else {
            observer.log(1, term + ": " + length + " " + getMsg(R.string.Record_Update));
        }
    }

    /**
     * A single non-null object is reported as one record.
     */
    public void debug(JSONObject category, String term) {
        if (observer == null) {
            return;
        }
        if (category == null) {
            observer.log(1, term + ":  " + getMsg(R.string.No_Record_To_Update));
        } else {
            observer.log(1, term + ": " + 1 + " " + getMsg(R.string.Record_Update));
        }
    }

    /**
     * The error always goes to PosLog. The observer, if present, also gets a level 0 line "term:
     * <failed text>".
     */
    public void showError(Exception error, String term) {
        PosLog.error(this.getClass(), error);
        if (observer == null) {
            return;
        }
        observer.log(0, term + ": " + getMsg(R.string.Failed));
    }

    public JSONArray getJSONArray(JSONObject json) throws JSONException {
        return getJSONArray(json, "data");
    }

    /**
     * When key is missing, this falls back to "data", so arrays wrapped by convertToJson are still
     * found. It returns null when neither key exists and throws JSONException when the value is
     * not an array.
     */
    public JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
        if (json == null) {
            return null;
        }
        JSONArray array = null;

        if (json.has(key)) {
            array = json.getJSONArray(key);
        } else if (json.has("data")) {
            array = json.getJSONArray("data");
        }
        return array;
    }

    /**
     * When key is absent, the whole object is returned rather than null.
     */
    public JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        if (json == null) {
            return null;
        }
        JSONObject object = null;

        if (json.has(key)) {
            object = json.getJSONObject(key);
        } else {
            object = json;
        }
        return object;
    }

    /**
     * Returns null for a missing key, or when reading fails, including a null object, since any
     * exception is swallowed.
     */
    public String getString(JSONObject category, String key) {

        try {
            if (category.has(key)) {
                return category.getString(key);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public Boolean getBoolean(JSONObject category, String key) {
        try {
            if (category.has(key)) {
                return category.getBoolean(key);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public int getResponseCode() {
        return responseCode;
    }


    /**
     * The context is stored first because the request and its server address depend on it.
     */
    public PosResponse checkConnection(Context context) {
        this.context = context;
        return checkConnection();
    }


    public PosResponse checkConnection() {
        // Posts "store/login" through Retrofit with a null map, without the data/store prefix, and
        // unwraps "posResponse".
        JSONObject json = makeHttpRequest("posResponse", "POST", STORE_LOGIN_PATH, null);
        if (json == null) {
            return null;
        }

        PosResponse posResponse = ServiceUtils.getGsonBuilder().create().fromJson(json.toString(), PosResponse.class);
        // On code 200 with a non-empty store id, the id is saved to AppConfig, and later Map-based
        // post and get calls use it in their paths.
        if (posResponse != null && posResponse.getResponseCode() == 200) {
            if (!StringUtils.isEmpty(posResponse.getStoreId())) {
                AppConfig.put("store_id", posResponse.getStoreId());
            }
        }
        return posResponse;

    }

    /**
     * Constructs AppConfig with the current context before reading the static server address. The
     * result is that address followed by "/service/".
     */
    public Object getServerAddress() {
        new AppConfig(context);
        return AppConfig.getServerAddress() + SERVICE_PATH;
    }

    public void setConvertDate(boolean convertDate) {
        this.convertDate = convertDate;
    }

    /**
     * Uses a plain GsonBuilder, unlike checkConnection, which uses ServiceUtils.getGsonBuilder().
     */
    public PosResponse convertToPosResponse(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new GsonBuilder().create().fromJson(json.toString(), PosResponse.class);
    }

    /**
     * True after a failed direct request until the next direct request resets errorCode. Retrofit
     * calls never change it.
     */
    public boolean hasSyncError() {
        return errorCode != 0;
    }
}
