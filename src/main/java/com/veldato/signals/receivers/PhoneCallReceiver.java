/*
 * Copies outgoing calls into the app's call table and keeps a signal-strength listener registered
 * across phone-state broadcasts. Every broadcast registers a fresh CallLogListener on the call
 * log. On its first change notification, that listener runs a background scan that stores new
 * outgoing calls, with contact name and roaming flag, through CallRepository, and then unregisters
 * itself. For phone-state broadcasts, the previous static MyPhoneStateListener is stopped and a
 * new one is registered.
 */
package com.veldato.signals.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Call;
import com.veldato.signals.database.repository.CallRepository;
import com.veldato.signals.listeners.MyPhoneStateListener;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;

import org.joda.time.DateTime;

public class PhoneCallReceiver extends BroadcastReceiver {
    /**
     * Call state read from TelephonyManager on phone-state broadcasts; here it is only logged.
     */
    protected int new_status;
    static final String TAG = "PhoneCallReceiver";
    /**
     * Set in onReceive, then read later by getContactName and by the observer's background task.
     */
    protected Context context;
    // The one signal listener that PHONE_STATE keeps registered; each broadcast replaces it.
    static MyPhoneStateListener myListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        CallLogListener callLogListener = new CallLogListener(new Handler());
        // A new observer is registered on every broadcast, whatever its action; each one removes
        // itself only after handling its first change.
        context.getApplicationContext().getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogListener);

        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Stopping the previous listener first keeps at most one registered through this path,
            // since each broadcast creates a new one.
            if (myListener != null) {
                telManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
            }
            myListener = new MyPhoneStateListener(context);
            new_status = telManager.getCallState();
            Log.i("PhoneCallReceiver new_status1: " + new_status);
            Log.i("PhoneCallReceiver CALL_STATE_OFFHOOK " + TelephonyManager.CALL_STATE_OFFHOOK);
            Log.i("PhoneCallReceiver CALL_STATE_RINGING " + TelephonyManager.CALL_STATE_RINGING);
            Log.i("PhoneCallReceiver CALL_STATE_IDLE " + TelephonyManager.CALL_STATE_IDLE);
            telManager.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }


    // LLAMADAS
    public String getContactName(final String incomingNumber) {
        // Returns "" for a null or empty number, the number itself when no contact matches or the
        // contact has no name, and the display name otherwise. The number is mapped to a contact
        // ID, and getContactNameById then fetches the name.
        String name = "";
        if (incomingNumber != null && incomingNumber.length() != 0) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
            String[] projection = new String[] { PhoneLookup._ID };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            name = incomingNumber;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                if (!cursor.isNull(cursor.getColumnIndex(PhoneLookup._ID))) {
                    int contactID = cursor.getInt(cursor.getColumnIndex(PhoneLookup._ID));
                    String auxName = getContactNameById(context, contactID);
                    if (auxName != null && !auxName.equals(""))
                        name = auxName;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Reads the first phone-number data row of the contact, ordered by display name, and returns
     * its display name, or "" when there is no such row or the cursor is null.
     */
    private String getContactNameById(Context context, int id){
        Cursor mCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {
                        ContactsContract.Data._ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE }, ContactsContract.Data.CONTACT_ID
                + "='" + Integer.toString(id)
                + "' AND " + ContactsContract.Data.MIMETYPE
                + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                + " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL", null,
                ContactsContract.Data.DISPLAY_NAME + " ASC");

        int nameFieldColumnIndex;
        String name = "";
        if (mCursor != null) {
            if (mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                nameFieldColumnIndex = mCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                name = mCursor.getString(nameFieldColumnIndex);
            }
            mCursor.close();
        }
        return name;
    }

    /**
     * Strips parentheses, spaces and hyphens, e.g. "(555) 123-4567" becomes "5551234567"; a
     * leading + and other characters stay.
     */
    public static String normalizeNumber(String phone) {
        return phone.replaceAll("[\\(\\) -]*", "");
    }

    /**
     * Observes the call log; on its first change it scans once and then unregisters itself.
     */
    class CallLogListener  extends ContentObserver {
        public CallLogListener(Handler h) {
            super(h);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... integers){
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    long greaterTime = 0;

                    // Start of the scan window: the saved billing date minus one month, at 00:00,
                    // e.g. a billing date on the 20th gives the 20th of the previous month. With
                    // no saved date, the window starts one month before the epoch.
                    DateTime dateStartCycle = new DateTime(prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0)).minusMonths(1).withTimeAtStartOfDay();
                    CallRepository callRepository = new CallRepository(context);
                    String[] valuesCallLog = {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};
                    // greaterTime stays 0, so the query returns every call-log entry, oldest
                    // first, and the checks below do the filtering.
                    Cursor callLog = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, valuesCallLog, CallLog.Calls.DATE + ">?", new String[]{Long.toString(greaterTime)}, " DATE ASC");

                    if (callLog != null) {
                        // Each moveToNext from the position before the first row visits one row,
                        // getCount times in all.
                        for (int i = 0; i < callLog.getCount(); i++) {
                            callLog.moveToNext();
                            long date = callLog.getLong(callLog.getColumnIndex(CallLog.Calls.DATE));

                            if ((date >= dateStartCycle.getMillis())) {
                                int typeCall = callLog.getInt(callLog.getColumnIndex(CallLog.Calls.TYPE));
                                int duration = callLog.getInt(callLog.getColumnIndex(CallLog.Calls.DURATION));
                                // Only outgoing calls with a positive duration pass. An entry
                                // whose timestamp already exists in CallRepository is skipped, so
                                // repeated scans do not add it twice.
                                if (typeCall != CallLog.Calls.MISSED_TYPE
                                        && duration > 0
                                        && callRepository.find_byDate(callLog.getLong(callLog.getColumnIndex(CallLog.Calls.DATE))) == null
                                        && typeCall == CallLog.Calls.OUTGOING_TYPE) {
                                    Call call = new Call();
                                    call.setDate(date);
                                    call.setDuration(duration);
                                    call.setNumber(normalizeNumber(callLog.getString(callLog.getColumnIndex(CallLog.Calls.NUMBER))));
                                    call.setName(getContactName(call.getNumber()));
                                    // Roaming reflects the state when the scan runs, not when the
                                    // call was made.
                                    call.setRoaming(SignalsApplication.isRoaming(context));
                                    callRepository.insert(call);
                                }
                            }
                        }
                        callLog.close();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute (Void object) {
                    // Runs on the main thread after the scan; later call-log changes are handled
                    // by the observer that the next broadcast registers.
                    context.getApplicationContext().getContentResolver().unregisterContentObserver(CallLogListener.this);
                }
            }.execute();
        }
    }
}
