/*
 * Renders a list of Sms records, one row per message, with the contact name and number, an
 * initial, an MMS tag, the date and a roaming marker. The list passed to the constructor is kept
 * by reference, and add appends to that same list and refreshes the view.
 */
package com.veldato.signals.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Sms;

import java.util.List;

import org.joda.time.DateTime;

public class SmsAdapter extends BaseAdapter {

    Context context;
    List<Sms> lSms;

    public SmsAdapter(Context context, List<Sms> lSms) {
        this.context = context;
        this.lSms = lSms;
    }

    @Override
    public int getCount() {

        if (lSms != null) {

            return lSms.size();

        } else {

            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_sms, null);
        }

        TextView tv_char = (TextView) convertView.findViewById(R.id.tv_char);
        TextView tv_num_sms = (TextView) convertView.findViewById(R.id.tv_num_sms);
        TextView tv_mms_sms = (TextView) convertView.findViewById(R.id.tv_mms_sms);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tv_roaming_sms = (TextView) convertView.findViewById(R.id.tv_roaming_sms);

        Sms sms = lSms.get(position);

        String name = sms.getName();

        // A null name shows only the number. An empty but non-null name still takes this branch
        // and shows " (number)".
        if (name != null) {

            tv_num_sms.setText(sms.getName() + " (" + sms.getNumber() + ")");

        } else {

            tv_num_sms.setText(sms.getNumber());
        }

        if (sms.getMms()) {

            tv_mms_sms.setVisibility(View.VISIBLE);
            tv_mms_sms.setText("MMS");

        } else {

            // Both branches set text and visibility because rows are recycled. Without the else, a
            // reused row would keep an earlier MMS tag.
            tv_mms_sms.setVisibility(View.GONE);
            tv_mms_sms.setText("");
        }

        DateTime dateTime = new DateTime(sms.getDate());
        // The pattern gives the abbreviated weekday, two-digit day, abbreviated month and 24-hour
        // time, in the default locale and time zone.
        tv_date.setText(dateTime.toString("EEE dd MMM HH:mm"));

        if (!sms.getRoaming()) {

            tv_roaming_sms.setText("");

        } else {

            tv_roaming_sms.setText("Roaming");
        }

        String char_text;

        // The initial is the first character of a non-empty name. A null or empty name falls back
        // to the almohadilla string resource.
        if (name != null && !name.isEmpty()) {

            char_text = name.substring(0, 1);
            tv_char.setText(char_text);

        } else {

            tv_char.setText(context.getString(R.string.almohadilla));
        }

        return convertView;
    }

    public void add(List<Sms> lSms) {

        // Changes the list the caller passed to the constructor. notifyDataSetChanged then makes
        // the list redraw with the new count.
        this.lSms.addAll(lSms);
        notifyDataSetChanged();
    }
}
