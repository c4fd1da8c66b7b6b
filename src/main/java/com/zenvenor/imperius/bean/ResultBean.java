package com.zenvenor.imperius.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer {ret, msg, data}; data stays JSON text for Gson or JSONObject.
 */
public class ResultBean {
    private int ret;
    private String msg;
    private String data;

    /**
     * Fills this bean from the body, or gives null when the body is not JSON.
     */
    public ResultBean praseJSONObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ret = object.optInt("ret");
            msg = object.optString("msg");
            data = object.optString("data");
            return this;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
