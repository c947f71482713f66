package com.veldato.signals.platform.privates;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * WSSE UsernameToken credentials: the e-mail the server issued and the stored digest as the secret.
 */
public class WsseToken
{
    private String username;
    private String secret;

    public WsseToken(String username, String secret)
    {
        this.username = username;
        this.secret = secret;
    }

    /**
     * Value of the X-WSSE header, with a fresh random nonce and the current UTC time on each call.
     * PasswordDigest is base64(sha1(nonce + created + secret)), taken over the raw nonce bytes; the
     * Nonce field carries those bytes base64-encoded.
     */
    public String getWsseHeader()
    {
        byte[] nonce = new byte[16];
        // Each call gets a new nonce and time, so two headers differ even within the same second.
        new SecureRandom().nextBytes(nonce);

        // Locale.US keeps ASCII digits whatever the device locale; the 'Z' is a literal, correct
        // only because the zone is set to UTC next.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String created = format.format(new Date());

        String passwordDigest;
        try
        {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The server recomputes this hash over nonce, created and secret in this order; any
            // other order gives a different digest.
            sha1.update(nonce);
            sha1.update(created.getBytes("UTF-8"));
            sha1.update(this.secret.getBytes("UTF-8"));
            passwordDigest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
        }
        catch(NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            // SHA-1 and UTF-8 are always present on Android.
            throw new IllegalStateException(e);
        }

        return "UsernameToken Username=\"" + this.username + "\", PasswordDigest=\"" + passwordDigest
                + "\", Nonce=\"" + Base64.encodeToString(nonce, Base64.NO_WRAP) + "\", Created=\"" + created + "\"";
    }
}
