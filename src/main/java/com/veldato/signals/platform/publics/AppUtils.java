/*
 * Sends device registration and push-token requests to the server and returns the server's
 * response code. postApp posts device, model, operator and user-settings data to the unsecured
 * apps endpoint. On a 201 reply it stores the returned salt, a digest of the salt and IMEI, and
 * the returned e-mail in the default preferences. postPushtoken posts the IMEI, the package name
 * and the stored registration id through BasicUtils.postRequest, which takes the context. Either
 * method returns 400 when building or reading the JSON fails.
 */
package com.veldato.signals.platform.publics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.platform.privates.BasicUtils;
import com.veldato.signals.platform.privates.WsseToken;
import com.veldato.signals.statics.PreferencesFields;
import com.veldato.signals.statics.UrlFields;

import java.net.HttpURLConnection;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils
{
    /**
     * Returns the reply's "responsecode", or 400 on a JSONException; the KEY_SALT, KEY_DIGEST and
     * KEY_EMAIL preferences are written here only on a 201 reply.
     */
    public static int postApp(Context context)
    {
        int responseCode;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String url = UrlFields.KEY_URL_SERVER + UrlFields.KEY_URL_UNSECURED + UrlFields.KEY_URL_API + UrlFields.KEY_URL_APPS;

        try
        {
            JSONObject jsonObject = new JSONObject();

            JSONObject jsonObjectDevice = new JSONObject();
            jsonObjectDevice.put("imei", SignalsApplication.getImei(context));
            jsonObjectDevice.put("os", "Android " + Build.VERSION.RELEASE);
            jsonObject.put("device", jsonObjectDevice);

            JSONObject jsonObjectModel = new JSONObject();
            jsonObjectModel.put("brand", Build.BRAND);
            jsonObjectModel.put("model", Build.MODEL);
            jsonObject.put("model", jsonObjectModel);

            JSONObject jsonObjectOperator = new JSONObject();
            jsonObjectOperator.put("name", preferences.getString(PreferencesFields.KEY_OPERATOR, "default"));
            String operatorString = SignalsApplication.getMccMnc(context);
            // Both stay 0 when the operator string is missing or has three characters or fewer.
            int mcc = 0, mnc = 0;
            if(operatorString != null && !operatorString.trim().equals("") && operatorString.length() > 3)
            {
                // The first three digits are the MCC and the rest is the MNC, e.g. "21407" gives
                // mcc 214 and mnc 7, since parseInt drops the leading zero.
                mcc = Integer.parseInt(operatorString.substring(0, 3));
                mnc = Integer.parseInt(operatorString.substring(3));
            }
            jsonObjectOperator.put("mcc", mcc);
            jsonObjectOperator.put("mnc", mnc);
            jsonObject.put("operator", jsonObjectOperator);

            JSONObject jsonObjectAppUser = new JSONObject();
            jsonObjectAppUser.put("pushtoken", "default");
            // The billing date is stored in milliseconds and sent in seconds, e.g. 1 500 000 ms
            // becomes 1500; when it is missing, the current time is used.
            jsonObjectAppUser.put("period_at", preferences.getLong(PreferencesFields.KEY_BILLING_DATE, new DateTime().getMillis()) / 1000);
            jsonObjectAppUser.put("fee", preferences.getFloat(PreferencesFields.KEY_FEE, 0.0f));
            // Stays 1 when the package manager cannot find this package.
            int versionCode = 1;
            try
            {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            jsonObjectAppUser.put("version", versionCode);
            jsonObject.put("appusersettings", jsonObjectAppUser);

            jsonObject.put("countryiso", SignalsApplication.getCountry(context));
            jsonObject.put("package", context.getPackageName());

            JSONObject jsonObjectApp = BasicUtils.postUnsecuredRequest(url, jsonObject);

            // A reply without a "responsecode" key throws JSONException, which ends in the catch
            // and returns 400.
            responseCode = jsonObjectApp.getInt("responsecode");
            if(responseCode == HttpURLConnection.HTTP_CREATED)
            {
                // The salt is stored first and then hashed with the IMEI; the resulting digest and
                // the e-mail from the reply are the pair passed to WsseToken just below.
                String salt = jsonObjectApp.getString(PreferencesFields.KEY_SALT);
                preferences.edit().putString(PreferencesFields.KEY_SALT, salt).commit();

                String digest = BasicUtils.hashPassword(salt, SignalsApplication.getImei(context));
                preferences.edit().putString(PreferencesFields.KEY_DIGEST, digest).commit();

                String email = jsonObjectApp.getString(PreferencesFields.KEY_EMAIL);
                preferences.edit().putString(PreferencesFields.KEY_EMAIL, email).commit();

                WsseToken wsseToken = new WsseToken(email, digest);
                wsseToken.getWsseHeader();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            responseCode = 400;
        }

        return responseCode;
    }

    /**
     * Uses the secured API path and BasicUtils.postRequest with the context; an unset registration
     * id is sent as an empty string. Returns the reply's "responsecode", or 400 on a
     * JSONException.
     */
    public static int postPushtoken(Context context)
    {
        int responseCode;
        String url = UrlFields.KEY_URL_SERVER + UrlFields.KEY_URL_API + UrlFields.KEY_URL_PUSHTOKENS;

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", SignalsApplication.getImei(context));
            jsonObject.put("package", context.getPackageName());
            jsonObject.put("pushtoken", PreferenceManager.getDefaultSharedPreferences(context).getString(PreferencesFields.KEY_REGISTRATION_ID, ""));

            JSONObject jsonObjectResponse = BasicUtils.postRequest(context, url, jsonObject);
            responseCode = jsonObjectResponse.getInt("responsecode");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            responseCode = 400;
        }

        return responseCode;
    }
}
