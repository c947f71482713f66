/*
 * Watches the sent-SMS provider and copies sent messages into the local SMS repository. Each
 * change notification makes onChange read the date of the first row the sent box returns, re-query
 * every sent message with that exact date, and keep those inside a window that starts one month
 * before the stored billing date. Each kept message becomes an Sms record with its part count,
 * roaming flag, cleaned number and contact name. normalizeNumber and getContactName, which calls
 * getContactNameById, fill the number and name fields, and a record the repository already reports
 * as existing is not inserted again.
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
import android.telephony.SmsManager;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Sms;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.resources.Log;
import com.veldato.signals.statics.PreferencesFields;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class PhoneSmsListener extends ContentObserver
{
    /**
     * Supplies the content resolver for every query here, plus the default preferences and the
     * repository, so it has to stay usable while the observer is registered.
     */
    private Context context;

    /**
     * Sent box of the SMS provider; both queries in onChange also filter on type 2, the sent
     * message type.
     */
    private Uri smsUri = Uri.parse("content://sms/sent");

    public PhoneSmsListener(Handler handler, Context context)
    {
        super(handler);
        this.context = context;
    }

    /**
     * Returning true lets this observer also receive changes that it caused itself.
     */
    @Override
    public boolean deliverSelfNotifications()
    {
        return true;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);

        Log.i("PhoneSmsListener ============================== START FUNCTION =============");

        //Query sms
        Cursor cursor = context.getContentResolver().query(smsUri, null, "type = 2", null, null);
        if(cursor != null && cursor.getCount() >= 1)
        {
            cursor.moveToFirst();

            // The first query has no sort order, so this is the date of whichever sent row the
            // provider returns first; the value is in milliseconds, and only this one date is
            // used.
            long latestDate = cursor.getLong(cursor.getColumnIndex("date"));
            cursor.close();

            //Query sent sms with that date
            cursor = context.getContentResolver().query(smsUri, null, "type = 2 AND date =" + latestDate, null, null);
            // The second query matches that exact millisecond value, so it can return several rows
            // when more than one message shares it, and each one goes through the loop below.
            if(cursor != null)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                DateTime dateStartCycle = new DateTime(prefs.getLong(PreferencesFields.KEY_BILLING_DATE, 0));
                // The window starts at the billing date moved back one month and truncated to
                // midnight, e.g. a stored 15 March 10:30 gives 15 February 00:00. With no stored
                // key the value is 0, the epoch, so the cutoff lies before any real message date.
                dateStartCycle = dateStartCycle.minusMonths(1).withTimeAtStartOfDay();

                cursor.moveToFirst();
                // moveToFirst runs before this count check; on an empty cursor it returns false
                // and nothing in the block runs.
                if(cursor.getCount() > 0)
                {
                    SmsRepository smsRepository = new SmsRepository(context);
                    SmsManager smsManager = SmsManager.getDefault();
                    // Roaming is read once per change and applied to every record saved from it.
                    boolean roaming = SignalsApplication.isRoaming(context);
                    do
                    {
                        //get date
                        Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));

                        //Filter by date
                        if(date.getTime() >= dateStartCycle.getMillis())
                        {
                            Sms sms = new Sms();
                            long smsid = cursor.getLong(cursor.getColumnIndex("_id"));
                            String number = cursor.getString(cursor.getColumnIndex("address"));
                            number = normalizeNumber(number);
                            // divideMessage splits the body the way the SMS manager would send it,
                            // so parts.size() is the number of SMS segments the body needs.
                            ArrayList<String> parts = smsManager.divideMessage(cursor.getString(cursor.getColumnIndex("body")).toString());

                            Log.i("PhoneSmsListener Id: " + smsid);
                            sms.setSmsid(smsid);
                            sms.setParts(parts.size());
                            sms.setDate(date.getTime());
                            sms.setRoaming(roaming);
                            sms.setNumber(number);
                            sms.setName(getContactName(sms.getNumber()));
                            sms.setMms(false);

                            // Inserting only when the repository does not report the record as
                            // existing means a later change that re-reads the same row does not
                            // add it again.
                            if(!smsRepository.exist(sms))
                            {
                                smsRepository.insert(sms);
                            }
                            else
                            {
                                Log.i("PhoneSmsListener EXISTE");
                            }
                        }

                    }
                    while(cursor.moveToNext());

                    //Debug
                    List<Sms> smsRegister = smsRepository.getAll();
                    // Debug dump of every stored record, written after each change whose re-query
                    // found rows.
                    Log.i("PhoneSmsListener =====================================================");
                    for(Sms aSmsRegister : smsRegister)
                    {
                        Log.i("PhoneSmsListener Id: " + aSmsRegister.getSmsid() + " - Date: " + aSmsRegister.getDate().toString() + " - Number: " + aSmsRegister.getNumber());
                    }
                    Log.i("PhoneSmsListener =====================================================");
                }
                cursor.close();
            }
        }
        else if(cursor != null)
        {
            // Reached when the sent box is empty or has no rows; the cursor is still closed.
            cursor.close();
        }
    }

    /**
     * Strips parentheses, spaces and hyphens and keeps every other character, e.g. "(01) 234-56"
     * becomes "0123456"; a leading + stays.
     */
    public static String normalizeNumber(String phone)
    {
        String newphone = phone;
        newphone = newphone.replaceAll("[\\(\\) -]*", "");
        return newphone;
    }

    /**
     * Returns the matching contact's display name, or the number itself when no contact or no name
     * is found, and an empty string for a null or empty number. PhoneLookup yields only the
     * contact _ID, and the name comes from getContactNameById.
     */
    public String getContactName(String incomingNumber)
    {
        String name = "";
        if (incomingNumber != null && incomingNumber.length() != 0)
        {
            name = incomingNumber;
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));
            Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                if (!cursor.isNull(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)))
                {
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

                    name = getContactNameById(context, contactId);
                    if (name == null || name.equals(""))
                    {
                        name = incomingNumber;
                    }
                }
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Reads the given contact's phone-type data rows that have a number, sorted by display name,
     * and returns the first row's name. It returns an empty string when no row matches and may
     * return null when that column is null, which getContactName treats as having no name.
     */
    private String getContactNameById(Context context,int id)
    {
        String name = "";

        Cursor mCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE },
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "='" + Integer.toString(id) + "' AND " +
                        ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND " +
                        ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL",
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if (mCursor != null)
        {
            if (mCursor.getCount() != 0)
            {
                mCursor.moveToFirst();
                // set title
                int colIdx = mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                name = mCursor.getString(colIdx);
            }
            mCursor.close();
        }

        return name;
    }

}
