/*
 * Sends the app's sync and account requests to the server through one cached Retrofit client and
 * turns the text bodies it gets back into JSONObject values. Each request builds a full URL from
 * the configured server address plus the service path, and most requests add device, store and
 * login fields from getLoginInfo. The blocking calls (both doPost methods and the two-argument
 * doGet) return the parsed JSON or null. doCheckPhoneNumber and the one-argument doGet run
 * asynchronously and hand their text to the listener registered through getHttpResponse, so that
 * listener must be set first. The handler instance, its context and the Retrofit client are static
 * and shared by every caller.
 */
package com.pelbeno.siiopa.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.Terminal;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.base.AbstractModel;
import com.pelbeno.siiopa.model.dao.StoreDAO;
import com.pelbeno.siiopa.model.util.TerminalUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitRequestHandler {

    /**
     * Shared by all callers and rewritten by every getServerAddress call, so it holds whichever
     * context was current at the latest request.
     */
    private static Context context;
    private static RetrofitRequestHandler retrofitRequestHandler;
    public Date lastUpdateTime;
    private static final String SERVICE_PATH = "/service/";
    private static final String PHONE_NUMBER_VALIDATION_PATH = "sms/is_phone_number_valid";
    /**
     * Built once by getRetrofitClient and reused after that; its base URL stays the one read at
     * that first build.
     */
    public static Retrofit retrofit;
    /**
     * Receives the results of the asynchronous calls; it is null until getHttpResponse is called
     * and is replaced by each later call.
     */
    private RetrofitResponseAdapter responseAdapter;

    private RetrofitRequestHandler(Context context) {
        RetrofitRequestHandler.context = context;
    }

    /**
     * Only the first call creates the handler, and a null context then falls back to the
     * application's current context; the context passed on any later call is ignored.
     */
    public synchronized static RetrofitRequestHandler getInstance(Context context) {
        if (retrofitRequestHandler == null) {
            context = (context == null) ? OroApplication.getInstance().getCurrentContext() : context;
            retrofitRequestHandler = new RetrofitRequestHandler(context);
        }
        return retrofitRequestHandler;
    }

    public static Retrofit getRetrofitClient() {
        String baseUrl = (String) getServerAddress();

        // Built on every call but used only when the client is first created below.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();

        if (retrofit == null) {
            // Scalars is registered before Gson, so Call<String> responses arrive as the raw body
            // text that convertToJson parses.
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(getHttpClient())
                    .build();
        }
        return retrofit;
    }

    private static OkHttpClient getHttpClient() {
        // A connection attempt gives up after 15 seconds, while reading a response may take up to
        // 2 minutes.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();
        return client;
    }

    public static Object getServerAddress() {
        // Refreshes the shared context, then constructs an AppConfig with it (discarding the
        // instance) before reading the static address; an address X yields X/service/, to which
        // callers append an endpoint path.
        context = OroApplication.getInstance().getCurrentContext();
        new AppConfig(context);
        return AppConfig.getServerAddress() + SERVICE_PATH;
    }

    public JSONObject doPost(String path, List<? extends AbstractModel> models) {

        final String url = getServerAddress() + path;
        RetrofitRequestAdapter adapter = getRetrofitClient().create(RetrofitRequestAdapter.class);
        Call<String> call = null;
        // The first element picks the upload call, so the list must be non-empty and start with a
        // Customer or a Terminal; the login fields travel as a separate argument beside the list.
        if (models.get(0) instanceof Customer) {
            call = adapter.uploadCustomers(url, getLoginInfo(null), (List<Customer>) models);
        } else if (models.get(0) instanceof Terminal){
            call = adapter.uploadTerminal(url, getLoginInfo(null), (List<Terminal>) models);
        }

        try {
            // execute blocks the calling thread until a response or an IO failure; a null body and
            // an IOException both give null.
            Response<String> response = call.execute();
            String data = response.body();
            if (data == null) {
                return null;
            }
            return convertToJson(data);
        } catch (IOException e) {
            PosLog.error(getClass(), "Error : " + e );
            return null;
        }
    }

    public JSONObject doPost(String path, Map<String, String> loginInfo) {

        final String url = getServerAddress() + path;
        // Adds the device and login fields into the caller's own map, or into a new map when null
        // is passed.
        loginInfo = getLoginInfo(loginInfo);
        RetrofitRequestAdapter adapter = getRetrofitClient().create(RetrofitRequestAdapter.class);
        Call<String> call = adapter.post(url, getHeaderInfo(), loginInfo);
        try {
            Response<String> response = call.execute();
            String data = response.body();
            if (data == null) {
                // Retrofit gives no body for non-2xx replies, so the HTTP status text is converted
                // instead; a message such as Not Found is not JSON and comes back as {"data":"Not
                // Found"}.
                return convertToJson(response.raw().message());
            } else {
                return convertToJson(data);
            }
        } catch (IOException e) {
            PosLog.error(getClass(), "Error : " + e );
            return null;
        }
    }

    public void doCheckPhoneNumber(String phoneNo) {
        final String url = getServerAddress() + PHONE_NUMBER_VALIDATION_PATH;
        // Only the phone number is sent; no device or login fields are added here.
        Map<String, String> loginInfo = new HashMap<>();
        loginInfo.put("phone", phoneNo);
        RetrofitRequestAdapter adapter = getRetrofitClient().create(RetrofitRequestAdapter.class);
        Call<String> call = adapter.post(url, getHeaderInfo(), loginInfo);
        // Runs asynchronously and reports through responseAdapter, so getHttpResponse must have
        // been called before a reply arrives.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    responseAdapter.getResponse(response.raw().message());
                } else {
                    responseAdapter.getResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the listener gets the localized connection-failure text,
                // not JSON.
                responseAdapter.getResponse(context.getString(R.string.internet_connection_fail_msg));
            }
        });
    }

    public void doGet(String urlParameters) {
        String requestUrl = getServerAddress() + urlParameters;

        RetrofitRequestAdapter adapter = getRetrofitClient().create(RetrofitRequestAdapter.class);
        // The full URL, including any query string the caller put in urlParameters, goes to
        // checkEmail; the outcome reaches the listener as in doCheckPhoneNumber.
        Call<String> call = adapter.checkEmail(requestUrl);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) {
                    responseAdapter.getResponse(response.raw().message());
                } else {
                    responseAdapter.getResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                responseAdapter.getResponse(context.getString(R.string.internet_connection_fail_msg));
            }
        });

    }


    /**
     * lastUpdateTime is sent as epoch milliseconds and is omitted entirely when null; the stored
     * password is sent as a header.
     */
    public JSONObject doGet(String path, Date lastUpdateTime) {
        final String url = getServerAddress() + path;
        Map<String, String> loginInfo = new HashMap<>();
        if (lastUpdateTime != null) {
            loginInfo.put("lastUpdateTime", String.valueOf(lastUpdateTime.getTime()));
        }
        loginInfo = getLoginInfo(loginInfo);
        // The password goes in a header, so the URL (logged by servers and proxies) holds none.
        Map<String, String> headers = getHeaderInfo();
        // This step must come after getLoginInfo, since that is where the stored password is
        // added; removing the password keeps it out of the query fields.
        if (loginInfo.containsKey("password")) {
            headers.put("password", loginInfo.remove("password"));
        }
        RetrofitRequestAdapter adapter = getRetrofitClient().create(RetrofitRequestAdapter.class);
        Call<String> call = adapter.get(url, headers, loginInfo);
        try {
            Response<String> response = call.execute();
            String data = response.body();
            if (data == null) {
                return null;
            }
            return convertToJson(data);
        } catch (IOException e) {
            PosLog.error(getClass(), "Error : " + e );
            return null;
        }
    }

    /**
     * Sets the single listener for async results; because the handler is a shared singleton, the
     * last registration receives every later reply.
     */
    public void getHttpResponse(RetrofitResponseAdapter retrofitResponseAdapter) {
        this.responseAdapter = retrofitResponseAdapter;
    }


    /**
     * A top-level array is wrapped under data, so [1,2] becomes {"data":[1,2]}, and an empty
     * string gives null; text that is not valid JSON, including an array with leading spaces, is
     * wrapped as the string value of data.
     */
    private JSONObject convertToJson(String data) {
        JSONObject object = null;
        try {
            if (data.startsWith("[")) {
                object = new JSONObject();
                JSONArray array = new JSONArray(data);
                object.put("data", array);
            } else if (data.isEmpty()) {
                object = null;
            } else {
                object = new JSONObject(data);
            }
        } catch (JSONException e) {
            showError(e, e.getMessage());
            try {
                object = new JSONObject();
                object.put("data", data);
            } catch (JSONException e1) {
                showError(e1, e1.getMessage());
                object = null;
            }
        }
        return object;
    }

    public void showError(Exception e, String message) {
        PosLog.error(getClass(), e);
    }

    /**
     * Writes into the given map, overwriting any keys of the same name, and returns it.
     * device_type is always 2, outlet_id falls back to Main when no restaurant is stored, and
     * user_email, password and user_id are added only when present.
     */
    private Map<String, String> getLoginInfo(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("device_id", TerminalUtil.getSystemUID(context));
        map.put("device_name", AppConfig.getString("terminal_name", ""));
        map.put("device_type", "2");
        if (AppConfig.getString("user_email") != null) {
            map.put("user_email", AppConfig.getString("user_email"));
        }
        map.put("customer_id", AppConfig.getString("customerId", ""));
        map.put("outlet_id", (StoreDAO.getRestaurant() == null) ? "Main" : StoreDAO.getRestaurant().getDefaultOutletId());
        if (AppConfig.getString("password") != null) {
            map.put("password", AppConfig.getString("password"));
        }
        User currentUser = OroApplication.getCurrentUser();
        if (currentUser != null) {
            map.put("user_id", currentUser.getId());
        }
        return map;
    }

    /**
     * Returns a new mutable map on each call, so doGet can add the password header without
     * touching other requests.
     */
    private Map<String, String> getHeaderInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/x-www-form-urlencoded");
        map.put("charset", "utf-8");
        return map;
    }

}
