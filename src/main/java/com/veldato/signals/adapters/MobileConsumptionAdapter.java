/*
 * Lists apps by mobile data use, one row per Appdatalist entry, with icon, name, a readable size
 * and a progress bar. Each row's figure is its home mobile bytes plus its roaming bytes. maxValue
 * is set once in the constructor from the first entry, so the bars are proportional only if that
 * entry has the largest total; that entry's own bar reads 100.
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
import com.veldato.signals.resources.Log;

import java.text.DecimalFormat;
import java.util.List;

public class MobileConsumptionAdapter extends BaseAdapter {

    Context context;
    List<Appdatalist> lAppdatalist;
    /**
     * Stays 0 for an empty list, and the guard in getView relies on that to avoid dividing by
     * zero.
     */
    long maxValue = 0;

    final String TAG = "AppConsumptionActivity";

    /**
     * Binary units: 1 KB is 1024 bytes and 1 MB is 1024 × 1024 = 1048576 bytes.
     */
    final int B_IN_MB = 1024 * 1024;
    final int B_IN_KB = 1024;


    public MobileConsumptionAdapter(Context context, List<Appdatalist> lAppdatalist) {
        this.context = context;
        this.lAppdatalist = lAppdatalist;

        Log.i(TAG + " MobileConsumptionAdapter Constructor");

        if (lAppdatalist.size() > 0) {

            maxValue = lAppdatalist.get(0).getTotalmobile() + lAppdatalist.get(0).getTotalmobileroaming();
        }
    }

    @Override
    public int getCount() {
        return (lAppdatalist != null) ? lAppdatalist.size() : 0;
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

            convertView = LayoutInflater.from(context).inflate(R.layout.item_apps, null);
        }

        Log.i(TAG + " position: " + position);

        ImageView img_app = (ImageView) convertView.findViewById(R.id.img_app);
        TextView tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
        TextView tv_app_data = (TextView) convertView.findViewById(R.id.tv_app_data);
        ProgressBar progressbar_app = (ProgressBar) convertView.findViewById(R.id.progressbar_app);

        Appdatalist appdatalist = lAppdatalist.get(position);

        long data = appdatalist.getTotalmobile() + appdatalist.getTotalmobileroaming();

        Drawable icon;

        // An app that is no longer installed throws NameNotFoundException; its row shows no icon
        // rather than one from a recycled view.
        try {
            icon = context.getPackageManager().getApplicationIcon(appdatalist.getPackagename());
            img_app.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            img_app.setImageDrawable(null);
        }

        tv_app_name.setText(appdatalist.getName());

        // Example: 700 bytes shows as 700 B, 1536 as 1.5 KB, and 3145728 as 3 MB. '#.##' keeps at
        // most two decimals and drops trailing zeros.
        if (data < B_IN_KB) {

            DecimalFormat decimalFormat = new DecimalFormat("#");
            tv_app_data.setText(decimalFormat.format(data) + " B");

        } else if (data < B_IN_MB) {

            double longData = (double) data / B_IN_KB;
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            tv_app_data.setText(decimalFormat.format(longData) + " KB");

        } else {

            double longData = (double) data / B_IN_MB;
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            tv_app_data.setText(decimalFormat.format(longData) + " MB");
        }

        // percentage of the largest consumer's usage
        Long result = maxValue > 0 ? (100 * data) / maxValue : 0L;

        // The long division truncates, so 2 MB used against a 3 MB maximum gives 66.
        progressbar_app.setProgress(result.intValue());

        return convertView;
    }

}
