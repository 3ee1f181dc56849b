package com.pelbeno.siiopa.service;

/**
 * The envelope of messages exchanged with the server, and of results handed between the app's own
 * tasks: a response code (200 or 201 for success from the server, 1 on messages this app sends,
 * 510 for a subscription problem, 0 for a local failure), a message text and the data. The field
 * names are the JSON keys Gson reads and writes.
 */
public class PosResponse {

    private int responseCode;
    private String msg;
    private String request;
    private Object data;
    private Object linkedData;
    private String deviceId;
    private String outletId;
    private String storeId;
    private String customerId;

    /**
     * Code 200 with the message "success".
     */
    public static PosResponse success() {
        return buildResponse(200, "success");
    }

    public static PosResponse buildResponse(int responseCode, String msg) {
        PosResponse response = new PosResponse();
        response.setResponseCode(responseCode);
        response.setMsg(msg);
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setLinkedData(Object linkedData) {
        this.linkedData = linkedData;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getCustomerId() {
        return customerId;
    }
}
