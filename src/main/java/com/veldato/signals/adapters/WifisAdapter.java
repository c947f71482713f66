/*
 * Binds scanned Wi-Fi networks to rows that show the SSID, the signal strength as a positive dBm
 * figure and a bar icon chosen from it, with alternating row colours. A click on a row puts its
 * Wifi record into a bundle as a parcelable and starts WifiActivity. The passed Activity then
 * swaps in custom transition animations.
 */
package com.veldato.signals.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.signals.R;
import com.veldato.signals.activities.WifiActivity;
import com.veldato.signals.database.greendao.Wifi;

import java.util.List;

public class WifisAdapter extends BaseAdapter {

    Context context;
    List<Wifi> lWifis;
    /**
     * Kept beside the context because only an Activity can override the pending transition after a
     * launch.
     */
    Activity activity;

    public WifisAdapter(Context context, List<Wifi> lWifis, Activity activity) {
        super();
        this.context = context;
        this.lWifis = lWifis;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return lWifis != null ? lWifis.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_wifi, null);
        }

        TextView tv_ssid = (TextView) convertView.findViewById(R.id.tv_ssid);
        TextView tv_dbm = (TextView) convertView.findViewById(R.id.tv_dbm);
        LinearLayout ll_item_wifi = (LinearLayout) convertView.findViewById(R.id.ll_item_wifi);
        ImageView iv_signal = (ImageView) convertView.findViewById(R.id.iv_signal);

        //Listview zebra effect
        if (position%2 == 0){
            ll_item_wifi.setBackgroundColor(context.getResources().getColor(R.color.listview_par_background_light));
        }else{
            ll_item_wifi.setBackgroundColor(context.getResources().getColor(R.color.listview_impar_background_light));
        }

        // Final so the click listener below can capture this row's record; every bind replaces the
        // listener, so a recycled row never opens its previous network.
        final Wifi wifi = lWifis.get(position);

        // RSSI readings are negative dBm, so the absolute value grows as the signal weakens: -55
        // becomes 55.
        int absLevel = Math.abs(wifi.getRssi());
        tv_ssid.setText(wifi.getSsid());
        // Concatenating with an empty string makes a String, whereas setText with a bare int would
        // be read as a resource id.
        tv_dbm.setText(""+absLevel);

        // Ten-unit bands map strength to bars: under 50 gives 4, 50 to 59 gives 3, and so on down
        // to 80 and above, which gives 0; 55 falls in the 3-bar band.
        if (absLevel < 50){
            iv_signal.setImageResource(R.drawable.ic_signal_wifi_4_bar_white);
        }else if (absLevel >= 50 && absLevel < 60){
            iv_signal.setImageResource(R.drawable.ic_signal_wifi_3_bar_white);
        }else if (absLevel >= 60 && absLevel < 70){
            iv_signal.setImageResource(R.drawable.ic_signal_wifi_2_bar_white);
        }else if (absLevel >= 70 && absLevel < 80){
            iv_signal.setImageResource(R.drawable.ic_signal_wifi_1_bar_white);
        }else{
            iv_signal.setImageResource(R.drawable.ic_signal_wifi_0_bar_white);
        }

        ll_item_wifi.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WifiActivity.class);

                // Need to pass object in the bundle
                Bundle b = new Bundle();
                // WifiActivity has to read the record back under this same key.
                b.putParcelable("wifi", wifi);

                intent.putExtras(b);
                context.startActivity(intent);
                // Called right after startActivity so that the slide-in and fade-out replace the
                // default transition for this launch.
                activity.overridePendingTransition(R.anim.slide_in_horizontal, R.anim.activity_fade_out);
            }

        });

        return convertView;
    }

}
