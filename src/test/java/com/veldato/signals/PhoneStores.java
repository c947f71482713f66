/*
 * A test ContentProvider that answers call log, contacts, SMS and MMS requests from five in-memory
 * SQLite tables. register must run before the app touches these stores. It clears the recorded MMS
 * cursors, creates one provider instance under all four authorities, and adds a stub SMS binder
 * service. Each request's authority, and for MMS the path length, selects the table. Inserts and
 * updates then notify observers of the URI and, for SMS and MMS, also of the combined mms-sms URI.
 */
package com.veldato.signals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's call log, contacts, SMS and MMS stores (in-memory SQLite), answering
 * the queries the app makes and notifying changes as the platform's providers do.
 */
public class PhoneStores extends ContentProvider {

    SQLiteDatabase db;
    /** The cursors handed out on the MMS store, to see that the app closes them. */
    static final List<Cursor> mmsCursors = new ArrayList<>();

    static void register() {
        mmsCursors.clear();
        ProviderInfo info = new ProviderInfo();
        // One semicolon-separated authority string lets this single provider serve all four
        // stores.
        info.authority = "call_log;com.android.contacts;sms;mms";
        Robolectric.buildContentProvider(PhoneStores.class).create(info);
        // The SMS service that SmsManager.divideMessage asks for the subscription: GSM, subscription 1.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false
                        : method.getReturnType() == IBinder.class ? new Binder() : null));
    }

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) opens a database held only in memory, so each provider
        // created starts with empty tables.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER, mimetype TEXT)");
        db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, body TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE pdu(_id INTEGER PRIMARY KEY, msg_box INTEGER, m_type INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE addr(_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT, type INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        switch (uri.getAuthority()) {
            case "call_log": return "calls";
            case "com.android.contacts": return "data";
            case "sms": return "sms";
            // MMS URIs with more than one path segment, such as a message id followed by addr, go
            // to the address table. All other MMS URIs go to pdu.
            default: return uri.getPathSegments().size() > 1 ? "addr" : "pdu";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> path = uri.getPathSegments();
        // phone_lookup URIs carry the number as their second path segment. The query returns, as
        // _id, the contact_id of each data row whose data1 equals that number.
        if (!path.isEmpty() && path.get(0).equals("phone_lookup")) {
            return db.rawQuery("SELECT contact_id AS _id FROM data WHERE data1 = ?", new String[]{path.get(1)});
        }
        if (table(uri).equals("addr")) {
            // For MMS addresses the first path segment is the message id, which is joined with AND
            // to the caller's selection.
            selection = "msg_id = " + path.get(0) + " AND " + selection;
        }
        if (table(uri).equals("sms") && order == null) {
            // SMS queries without an order come back newest first.
            order = "date DESC";
        }
        Cursor cursor = db.query(table(uri), projection, selection, args, null, null, order);
        if (uri.getAuthority().equals("mms")) {
            mmsCursors.add(cursor);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 when an insert fails, and that value would then end the returned URI.
        long id = db.insert(table(uri), null, values);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int rows = db.update(table(uri), values, selection, args);
        changed(uri);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (uri.getAuthority().equals("sms") || uri.getAuthority().equals("mms")) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
        }
    }
}
