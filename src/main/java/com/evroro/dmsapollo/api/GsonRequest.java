/*
 * Turns a JSON answer into an object of a fixed class and handles the app's common request chores
 * along the way. The two shorter constructors pass on to the full one, with no token and with
 * loginRequest false. Volley asks this object for headers, content type and body when it sends,
 * then calls parseNetworkResponse off the main thread. The result goes to deliverResponse, or to
 * deliverError on failure. The two static helpers build headers and choose error dialogs, and
 * JsonRequest calls them too, so both request kinds share one rule for the token and one for
 * dialogs.
 */
package com.evroro.dmsapollo.api;

import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evroro.dmsapollo.utils.DialogControllerHelper;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.dialog.RequestErrorDialogFragment;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose JSON answer is read by Gson into an object of the given class.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Sent unchanged as the body, so a login body must already be form-encoded text; null means no
     * body.
     */
    private final String requestBody;
    /**
     * Gson's target type: each successful answer becomes a new instance of this class.
     */
    private final Class<T> clazz;
    private final Response.Listener<T> listener;
    /**
     * May be null, in which case failures still reach the error listener but no dialog opens.
     */
    private final FragmentManager fragmentManager;
    private final String accessToken;
    /**
     * The login posts a form-encoded body instead of JSON.
     */
    private final boolean loginRequest;

    /**
     * For calls that need no bearer token, such as the login itself.
     */
    public GsonRequest(int method, String url, String requestBody, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, FragmentManager fragmentManager) {
        this(method, url, requestBody, clazz, listener, errorListener, fragmentManager, null);
    }

    public GsonRequest(int method, String url, String requestBody, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, FragmentManager fragmentManager, String accessToken) {
        this(method, url, requestBody, clazz, listener, errorListener, fragmentManager, accessToken, false);
    }

    public GsonRequest(int method, String url, String requestBody, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, FragmentManager fragmentManager, String accessToken,
                       boolean loginRequest) {
        // The superclass keeps the error listener, which its deliverError later calls.
        super(method, url, errorListener);
        this.requestBody = requestBody;
        this.clazz = clazz;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        this.accessToken = accessToken;
        this.loginRequest = loginRequest;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built fresh on each call; with token "abc" the map is {"Authorization": "Bearer abc"},
        // and with null or "" it is empty.
        return getAuthorizationHeaders(accessToken);
    }

    @Override
    public String getBodyContentType() {
        // Must agree with how requestBody was written, since getBody sends that string as is.
        return loginRequest ? "application/x-www-form-urlencoded; charset=UTF-8" : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the charset declared in getBodyContentType.
        return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset named in the Content-Type header, or utf-8 when the header names
            // none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // parseCacheHeaders builds the cache entry from the answer's headers, so Volley's
            // cache follows what the server allows.
            return Response.success(Utils.getGsonParser().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // An unknown charset or JSON that does not fit clazz becomes a ParseError.
            // showErrorDialog opens nothing for it, so only the caller's error listener sees it.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // The connection is back: a later loss shows the no-internet warning again.
        DialogControllerHelper.getInstance().closeDialog();
        // Runs after the dialog is closed, so the listener sees the warning already gone.
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // The dialog opens before the caller's error listener runs.
        showErrorDialog(fragmentManager, error);
        super.deliverError(error);
    }

    /**
     * The bearer token of the logged-in user, when there is one.
     */
    static Map<String, String> getAuthorizationHeaders(String accessToken) {
        // A new map each time, so callers may add to it without affecting other requests.
        Map<String, String> headers = new HashMap<>();
        if (accessToken != null && !accessToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }

    /**
     * Without a fragment manager nothing is shown. No connection shows the single no-internet
     * warning, a refused token the log-in-again dialog, and another network failure or a timeout
     * the network-error dialog. Any other error (such as the login's 400) is left to the caller's
     * error listener.
     */
    static void showErrorDialog(FragmentManager fragmentManager, VolleyError error) {
        if (fragmentManager == null) {
            return;
        }
        // Must come before the NetworkError test: in Volley NoConnectionError is a subclass of
        // NetworkError and would otherwise get the generic network-error dialog.
        if (error instanceof NoConnectionError) {
            DialogControllerHelper.getInstance().openDialog(fragmentManager);
        } else if (error instanceof AuthFailureError) {
            // The dialog is tagged with the same name in every branch, so one tag lookup in the
            // fragment manager finds whichever of these dialogs is showing.
            RequestErrorDialogFragment.newInstance(401).show(fragmentManager, "RequestErrorDialogFragment");
        } else if (error instanceof NetworkError || error instanceof TimeoutError) {
            RequestErrorDialogFragment.newInstance(1).show(fragmentManager, "RequestErrorDialogFragment");
        }
    }
}
