/*
 * Removes null values from the parameters, then puts them in the URL for GET or returns them from
 * getParams for Volley to send with other methods. The reply bytes are decoded with the charset
 * named in the headers and parsed as a JSONObject, which goes to the listener. A decoding or JSON
 * failure becomes a ParseError for the error listener.
 */
package com.velmetec.LM.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request used by every StoreWS call. GET sends the parameters in the query string, POST
 * as a form body; the reply is read as a JSONObject.
 */
public class RestfulJsonRequest extends Request<JSONObject> {
    private Map<String, String> params;
    private Response.Listener<JSONObject> listener;

    public RestfulJsonRequest(int method, String url, Map<String, String> params,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The query has to exist before super() runs, so the static helpers are called inline, and
        // withoutNulls runs once for the URL and again for the field. For GET with {q: "a b"} the
        // URL becomes url + "?q=a+b".
        super(method, method == Method.GET ? url + toQuery(withoutNulls(params)) : url, errorListener);
        this.params = withoutNulls(params);
        this.listener = listener;
    }

    /**
     * A null value cannot be sent, so its parameter is left out.
     */
    private static Map<String, String> withoutNulls(Map<String, String> params) {
        // Builds a new map and leaves the caller's map as it was. A null map throws
        // NullPointerException at entrySet.
        HashMap<String, String> ret = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) ret.put(entry.getKey(), entry.getValue());
        }
        return ret;
    }

    private static String toQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The first pair gets '?' and every later pair '&'. An empty map yields "", which
                // leaves the URL unchanged. Pair order follows HashMap iteration, not insertion.
                sb.append(sb.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path exists only to satisfy the
            // checked exception.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset returns the given UTF-8 default when Content-Type names no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The cache entry comes from the reply's headers, so Volley caches the reply as the
            // server's headers allow.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
