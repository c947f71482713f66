/*
 * Records outgoing multimedia messages as Sms rows by observing the MMS content provider, once the
 * app is configured. Each change notification adds the ids of messages with msg_box 4 to the ids
 * set, which is kept between notifications. For each pending id it queries msg_box 2 for that id,
 * and when the id is found it removes it from the set and handles it. Messages with m_type 128
 * have their type 151 address read, turned into an Sms by generateMmsDTO and inserted through
 * SmsRepository. The stored name is the contact's display name when a lookup finds one, and
 * otherwise the normalized number.
 */
package com.veldato.signals.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Sms;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.statics.PreferencesFields;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;

public class PhoneMmsListener extends ContentObserver {

    private Context context;
    private Uri mmsUri;
    /**
     * Ids seen with msg_box 4 that have not yet been found with msg_box 2, kept in ascending order
     * across onChange calls.
     */
    private Set<Integer> ids;

    public PhoneMmsListener(Handler handler, Context c) {
        super(handler);
        mmsUri = Uri.parse("content://mms/");
        context = c;
        ids = new TreeSet<Integer>();
    }

    /**
     * Opts in to notifications for changes made by this observer's own content resolver as well.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    public Uri getMmsUri() {
        return mmsUri;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Nothing is collected until the KEY_CONFIGURED preference is true.
        boolean configured = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PreferencesFields.KEY_CONFIGURED, false);

        if (configured) {
            Cursor cursor = context.getContentResolver().query(mmsUri, null, "msg_box = 4", null, "_id");

            if (cursor != null) {
                while(cursor.moveToNext()) {
                    ids.add(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
                }

                Iterator<Integer> iter = ids.iterator();

                SmsRepository repository = new SmsRepository(context);

                int id;
                while (iter.hasNext()) {
                    id = iter.next();
                    // Each cursor is closed before the next query replaces it, and the last one
                    // at the end.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The id is concatenated into the selection, and only integers parsed from the
                    // provider's _id column are placed there.
                    cursor = context.getContentResolver().query(mmsUri, null, "msg_box = 2 AND _id = " + id, null, "_id");
                    // An id not yet present with msg_box 2 stays in the set and is checked again
                    // on a later change.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToNext();
                        iter.remove(); // Eliminamos el id que hemos encontrado

                        // Comprobamos el tipo de mensaje MMS
                        int m_type = Integer.parseInt(cursor.getString(cursor.getColumnIndex("m_type")));
                        // Any other m_type ends the whole call after its id is removed; ids later
                        // in the set wait for the next change.
                        if (m_type == 128) {
                            Uri msgRef = Uri.parse("content://mms/" + id + "/addr");
                            Cursor cursorAddress = context.getContentResolver().query(msgRef, null, "type=151", null, "_id");
                            // Without an address row of type 151 the call ends here; the id is
                            // already removed, so this message is not retried.
                            if (cursorAddress == null || cursorAddress.getCount() < 1) {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                if (cursorAddress != null) {
                                    cursorAddress.close();
                                }
                                return;
                            } else {
                                // The last address row in _id order supplies the number.
                                cursorAddress.moveToLast();
                                Sms mms = generateMmsDTO(cursor, cursorAddress);
                                if (mms != null) {
                                    repository.insert(mms);
                                }
                                cursorAddress.close();
                            }
                        } else {
                            cursor.close();
                            return;
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public Sms generateMmsDTO(Cursor cursor, Cursor cursorAddress) {
        Sms mms = null;
        // The stored date is multiplied by 1000 to give milliseconds, the unit of the billing date
        // it is compared with.
        long date = (cursor.getLong(cursor.getColumnIndex("date"))) * 1000;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DateTime dateStartCycle = new DateTime(prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0));

        // Keeps only messages dated on or after midnight one month before the stored billing date;
        // otherwise null is returned and nothing is inserted. For example, a billing time of 10:00
        // on day 15 gives a cutoff of 00:00 on day 15 of the month before.
        if (date >= dateStartCycle.minusMonths(1).withTimeAtStartOfDay().getMillis()) {
            String address = cursorAddress.getString(cursorAddress.getColumnIndex("address"));
            mms = new Sms();
            mms.setDate(date);
            mms.setMms(true);
            mms.setNumber(normalizeNumber(address));
            mms.setParts(1);
            mms.setName(getContactName(mms.getNumber()));
            mms.setRoaming(SignalsApplication.isRoaming(context));
        }
        return mms;
    }


    /**
     * Removes parentheses, spaces and hyphens, so "(91) 12-34" becomes "911234".
     */
    private String normalizeNumber(String phone) {
        return phone.replaceAll("[\\(\\) -]*", "");
    }

    // Devuelve el nombre del contacto buscando por su numero
    public String getContactName(String incomingNumber) {
        // Gives the number itself when no contact matches or the name is empty, and an empty
        // string for null or empty input.
        String phoneNumber = "";
        if (incomingNumber != null && incomingNumber.length() != 0) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
            Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            phoneNumber = incomingNumber;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isNull(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID))) {
                        int llamanteId = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        String contactName = getContactNameById(context, llamanteId);
                        if (contactName != null && !contactName.equals("")) {
                            phoneNumber = contactName;
                        }
                    }
                }
                cursor.close();
            }
        }
        return phoneNumber;
    }

    // Devuelve el nombre del contacto buscando por su contactID
    private String getContactNameById(Context context, int id) {
        // Selects phone data rows that have a number for the contact, sorted by display name, and
        // takes the first; it gives an empty string when there are none.
        Cursor mCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.Data._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE },
                ContactsContract.Data.CONTACT_ID + "='" + Integer.toString(id) + "'"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        + "'" + " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER
                        + " IS NOT NULL", null,
                ContactsContract.PhoneLookup.DISPLAY_NAME + " ASC");
        String name = "";
        if (mCursor != null) {
            if (mCursor.getCount() != 0) {
                mCursor.moveToFirst();
                int idx = mCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                name = mCursor.getString(idx);
            }
            mCursor.close();
        }
        return name;
    }
}
