/*
 * Listener that receives the text of an asynchronous server reply.
 */
package com.pelbeno.siiopa.sync;

public interface RetrofitResponseAdapter {

    public void getResponse(String response);
}
