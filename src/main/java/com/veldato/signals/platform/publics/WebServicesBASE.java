/*
 * Holds one shared set of stored credentials and a context, and forwards each request to the
 * static helpers in AppUtils, BenchmarkUtils and BasicUtils. Creating the instance restores
 * SignalsApplication.wsseToken from preferences before any request is made through it.
 */
package com.veldato.signals.platform.publics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.platform.privates.BasicUtils;
import com.veldato.signals.platform.privates.WsseToken;
import com.veldato.signals.statics.PreferencesFields;

public class WebServicesBASE
{
    protected String email;
    protected String passwd;
    protected String token;
    protected static WebServicesBASE instance = null;
    protected Context context;
    protected int loged, cont;
    protected boolean loginChecked;
    protected SharedPreferences preferences;

    public WebServicesBASE(Context context)
    {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Credentials come from the fixed preference keys "email", "passwd" and PreferencesFields.KEY_DIGEST (the token).
        this.email = this.preferences.getString("email", null);
        this.passwd = this.preferences.getString("passwd", null);
        this.token = this.preferences.getString(PreferencesFields.KEY_DIGEST, null);

        // Restore the WSSE token when e-mail and token are stored
        if(this.token != null && this.email != null)
        {
            SignalsApplication.wsseToken = new WsseToken(this.email, this.token);
        }
    }

    /**
     * Lazy singleton: the first call builds the instance with its context, and later calls return
     * the same instance and ignore the context argument, so credentials are read from preferences
     * only once.
     */
    public static WebServicesBASE getInstance(Context context)
    {
        if(WebServicesBASE.instance == null)
        {
            WebServicesBASE.instance = new WebServicesBASE(context);
        }

        return instance;
    }

    /**
     * These delegates use the context captured at construction, and each returns the helper's int
     * result unchanged.
     */
    public int postApp()
    {
        return AppUtils.postApp(this.context);
    }

    public int getSalts()
    {
        return BasicUtils.getSalt(this.context);
    }

    public int postPushtoken()
    {
        return AppUtils.postPushtoken(this.context);
    }

    public int postLastBenchmark()
    {
        return BenchmarkUtils.postLastBenchmark(this.context);
    }
}
