package com.veldato.signals.platform.privates;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.statics.UrlFields;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON over HTTP to the platform server. Every post returns the response body as a JSONObject with
 * the HTTP status added under "responsecode"; 0 means no HTTP answer came (server unreachable).
 */
public class BasicUtils
{
    public static JSONObject postUnsecuredRequest(String url, JSONObject jsonObject) throws JSONException
    {
        // A null header makes post() send no authentication headers.
        return post(url, jsonObject, null);
    }

    /**
     * Authenticated post: the X-WSSE header is built from the stored e-mail and digest.
     */
    public static JSONObject postRequest(Context context, String url, JSONObject jsonObject) throws JSONException
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        WsseToken wsseToken = new WsseToken(preferences.getString(PreferencesFields.KEY_EMAIL, ""),
                preferences.getString(PreferencesFields.KEY_DIGEST, ""));

        return post(url, jsonObject, wsseToken.getWsseHeader());
    }

    /**
     * The digest the server keeps for the app, as Symfony's MessageDigestPasswordEncoder makes it:
     * sha512 of password + "{" + salt + "}", rehashed 5000 times in all, base64-encoded.
     */
    public static String hashPassword(String salt, String password)
    {
        try
        {
            // Password first, then the salt in braces, as UTF-8; any other order or encoding gives
            // a digest the server will not match.
            byte[] salted = (password + "{" + salt + "}").getBytes("UTF-8");
            MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
            byte[] digest = sha512.digest(salted);
            // The first digest counts as round one, so 4999 more follow; each round hashes the
            // previous digest followed by the salted bytes.
            for(int i = 1; i < 5000; i++)
            {
                sha512.update(digest);
                digest = sha512.digest(salted);
            }

            // NO_WRAP keeps the digest on one line; the default flags add line breaks.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        }
        catch(NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            // SHA-512 and UTF-8 are always present on Android.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asks the server for the salt of the stored e-mail and stores it on 200. Returns the response
     * code, or 400 on a JSON failure as the other calls do.
     */
    public static int getSalt(Context context)
    {
        int responseCode;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Unsecured path: the salt is needed before any digest exists to sign a request with.
        String url = UrlFields.KEY_URL_SERVER + UrlFields.KEY_URL_UNSECURED + UrlFields.KEY_URL_API + UrlFields.KEY_URL_SALTS;

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PreferencesFields.KEY_EMAIL, preferences.getString(PreferencesFields.KEY_EMAIL, ""));

            JSONObject jsonObjectResponse = postUnsecuredRequest(url, jsonObject);
            // getInt() always finds the key here, because post() adds responsecode to every
            // response.
            responseCode = jsonObjectResponse.getInt("responsecode");
            if(responseCode == HttpURLConnection.HTTP_OK)
            {
                // A 200 body without a salt makes getString() throw, which is caught below and
                // returns 400. commit() writes the preference before this method returns.
                preferences.edit().putString(PreferencesFields.KEY_SALT, jsonObjectResponse.getString(PreferencesFields.KEY_SALT)).commit();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            responseCode = 400;
        }

        return responseCode;
    }

    private static JSONObject post(String url, JSONObject jsonObject, String wsseHeader) throws JSONException
    {
        // Stays 0 when the connection fails before a status is read.
        int responseCode = 0;
        String body = "";
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Needed for getOutputStream() to send a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            if(wsseHeader != null)
            {
                connection.setRequestProperty("Authorization", "WSSE profile=\"UsernameToken\"");
                connection.setRequestProperty("X-WSSE", wsseHeader);
            }

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes("UTF-8"));
            outputStream.close();

            responseCode = connection.getResponseCode();
            // On a 4xx or 5xx status getInputStream() throws, so the error stream is read instead;
            // it can be null.
            InputStream inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if(inputStream != null)
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for(int n; (n = inputStream.read(buffer)) != -1; )
                {
                    bytes.write(buffer, 0, n);
                }
                inputStream.close();
                body = bytes.toString("UTF-8");
            }
            connection.disconnect();
        }
        catch(IOException e)
        {
            // The exception is swallowed; the caller sees responsecode 0, or the status if it was
            // read before the failure.
            e.printStackTrace();
        }

        // A body that is not a JSON object is dropped, so the status still reaches the caller.
        JSONObject response;
        try
        {
            response = new JSONObject(body);
        }
        catch(JSONException e)
        {
            response = new JSONObject();
        }
        // Added after parsing, so a "responsecode" key in the server's body is overwritten.
        response.put("responsecode", responseCode);

        return response;
    }
}
