/*
 * Binds a list of per-app Wi-Fi usage records to rows that show each app's icon, its name, its
 * byte total in a readable unit and a progress bar. The constructor fixes the bar scale from the
 * first record's total. getView then reads each record straight from the list by position, so the
 * list order decides which app sets the 100% mark.
 */
package com.veldato.signals.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Appdatalist;

import java.text.DecimalFormat;
import java.util.List;

public class WifiConsumptionAdapter extends BaseAdapter {

    Context context;
    List<Appdatalist> lAppdatalist;
    /**
     * Scale for every bar: the first record's Wi-Fi total, or 0 for an empty list, in which case
     * getView is never reached.
     */
    long maxValue = 0;
    final int B_IN_MB = 1048576;
    final int B_IN_KB = 1024;

    public WifiConsumptionAdapter(Context context, List<Appdatalist> lAppdatalist) {
        super();
        this.context = context;
        this.lAppdatalist = lAppdatalist;
        if(lAppdatalist.size() > 0){
            maxValue = lAppdatalist.get(0).getTotalwifi();
        }
    }

    @Override
    public int getCount() {
        return lAppdatalist != null ? lAppdatalist.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Neither item nor id is exposed; getView reads records from the list by position instead.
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
            convertView = inflater.inflate(R.layout.item_apps, null);
        }

        ImageView img_app = (ImageView) convertView.findViewById(R.id.img_app);
        TextView tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
        TextView tv_app_data = (TextView) convertView.findViewById(R.id.tv_app_data);
        ProgressBar progressbar_app = (ProgressBar) convertView.findViewById(R.id.progressbar_app);

        Appdatalist appdatalist = lAppdatalist.get(position);
        long data = appdatalist.getTotalwifi(); //data in Bytes
        double dataConsumption;


        Drawable dr;
        // An uninstalled package throws; its row shows no icon rather than a recycled row's.
        try {
            dr = context.getPackageManager().getApplicationIcon(appdatalist.getPackagename());
            img_app.setImageDrawable(dr);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            img_app.setImageDrawable(null);
        }
        tv_app_name.setText(appdatalist.getName());

        dataConsumption = data;
        DecimalFormat df;
        // Picks the unit by size in steps of 1024: 900 stays 900 B, 1536 becomes 1.5 KB and
        // 3145728 becomes 3 MB, with #.## dropping trailing zeros.
        if (dataConsumption < B_IN_KB){
            //DATA IN BYTES
            df = new DecimalFormat("#");
            tv_app_data.setText(df.format(dataConsumption)+" B");
        }else if(dataConsumption < B_IN_MB){
            //DATA IN KB
            dataConsumption = dataConsumption/B_IN_KB;
            df = new DecimalFormat("#.##");
            tv_app_data.setText(df.format(dataConsumption)+" KB");
        }else{
            //DATA IN MB
            dataConsumption = dataConsumption/B_IN_MB;
            df = new DecimalFormat("#.##");
            tv_app_data.setText(df.format(dataConsumption)+" MB");
        }



        // Multiplying before the integer division keeps the percentage exact to the whole unit:
        // 512 bytes against a maximum of 2048 gives 51200/2048 = 25.
        Long result = 100 * data / maxValue;
        progressbar_app.setProgress(result.intValue());

        return convertView;
    }
}
