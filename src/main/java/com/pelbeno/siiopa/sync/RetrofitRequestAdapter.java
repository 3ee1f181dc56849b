/*
 * Retrofit interface for the server calls. Every method takes its target through @Url and returns
 * the raw reply body as a String. It declares form posts with header maps, GETs with query maps, a
 * header-carrying JSON PUT, and two list uploads.
 */
package com.pelbeno.siiopa.sync;

import com.google.gson.JsonObject;
import com.pelbeno.siiopa.model.Customer;
import com.pelbeno.siiopa.model.Terminal;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RetrofitRequestAdapter {
    @FormUrlEncoded
    @POST()
    Call<String> post(@Url String url, @HeaderMap Map<String, String> headmap,@FieldMap Map<String, String> map);

    @GET()
    Call<String> get(@Url String url, @HeaderMap Map<String, String> headmap,@QueryMap Map<String, String> map);

    @GET()
    Call<String> checkEmail(@Url String url);

    @PUT
    Call<String> put(@Url String url, @HeaderMap Map<String, String> header, @Body JsonObject object);

    /**
     * The list is serialized as the request body, while options go into the query string.
     */
    @POST
    Call<String> uploadTerminal(@Url String url, @QueryMap Map<String, String> options, @Body List<Terminal> data);

    @POST
    Call<String> uploadCustomers(@Url String url, @QueryMap Map<String, String> options, @Body List<Customer> data);

}
