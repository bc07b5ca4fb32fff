package com.evroro.dmsapollo.api;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evroro.dmsapollo.utils.DialogControllerHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Volley request with a JSON object body and a JSON object answer, sending the access token and
 * showing the error dialogs as GsonRequest does.
 */
public class JsonRequest extends JsonObjectRequest {
    private final FragmentManager fragmentManager;
    private final String accessToken;

    /**
     * No fragment manager and no token: errors open no dialog and no Authorization header is sent.
     */
    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        this(method, url, jsonRequest, listener, errorListener, null, null);
    }

    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener, FragmentManager fragmentManager, String accessToken) {
        super(method, url, jsonRequest, listener, errorListener);
        this.fragmentManager = fragmentManager;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Same rule as GsonRequest: a bearer header only for a non-empty token.
        return GsonRequest.getAuthorizationHeaders(accessToken);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The connection is back: a later loss shows the no-internet warning again.
        DialogControllerHelper.getInstance().closeDialog();
        super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Dialog first, then the caller's error listener, in the same order as GsonRequest.
        GsonRequest.showErrorDialog(fragmentManager, error);
        super.deliverError(error);
    }
}
