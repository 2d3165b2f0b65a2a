// Stand-in for the app framework's com.tincent.android.event.TXNetworkEvent: a server answer on EventBus.
package com.tincent.android.event;

/** Posted by TXHttpUtil for each answer, with the tag the request was sent under. */
public class TXNetworkEvent {
    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_EMPTY = 1;
    public static final int RESPONSE_FAILED = 2;

    public String requestTag;
    public int responseType;
    /** The answer as an org.json.JSONObject when responseType is RESPONSE_SUCCESS. */
    public Object response;
    public String message;

    public TXNetworkEvent(String requestTag, int responseType, Object response, String message) {
        this.requestTag = requestTag;
        this.responseType = responseType;
        this.response = response;
        this.message = message;
    }
}
