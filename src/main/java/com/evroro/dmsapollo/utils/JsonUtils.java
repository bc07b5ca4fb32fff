/*
 * A static-only helper; the private constructor blocks instances.
 */
package com.evroro.dmsapollo.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies sent to the server.
 */
public class JsonUtils {
    private JsonUtils() {

    }

    /**
     * Puts the email under "username"; a null value drops that key, as JSONObject.put removes it.
     */
    public static JSONObject createUserAuthentication(String email, String password) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("username", email);
        jo.put("password", password);
        return jo;
    }
}
