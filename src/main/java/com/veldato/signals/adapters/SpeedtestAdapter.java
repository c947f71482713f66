/*
 * Renders speed-test history rows showing the date, latency, upload and download rates, and a face
 * icon that rates the download. The rating compares the stored download value against two
 * thresholds chosen by connection type: one fixed pair for wifi, otherwise a pair for each mobile
 * network name. After rating, the rates are scaled down by powers of 1024 for display and labelled
 * bps, Kbps, Mbps or Gbps. Row backgrounds alternate between two colours by position.
 */
package com.veldato.signals.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.signals.R;
import com.veldato.signals.database.greendao.Speedtesthistory;

import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.DateTime;

public class SpeedtestAdapter extends BaseAdapter {

    Context context;
    List<Speedtesthistory> lSpeedtest;

    /**
     * Binary multiples 1073741824, 1048576 and 1024, all within int range.
     */
    final int B_IN_GB = 1024 * 1024 * 1024;
    final int B_IN_MB = 1024 * 1024;
    final int B_IN_KB = 1024;


    public SpeedtestAdapter(Context context, List<Speedtesthistory> lSpeedtest) {
        this.context = context;
        this.lSpeedtest = lSpeedtest;
    }

    @Override
    public int getCount() {

        if (lSpeedtest != null) {

            return lSpeedtest.size();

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

            convertView = LayoutInflater.from(context).inflate(R.layout.item_speedtest, null);
        }

        // Both start at 0, so a network name with no case below leaves both thresholds at 0.
        double st_alta, st_media;
        st_alta = st_media = 0;

        TextView date = (TextView) convertView.findViewById(R.id.st_hist_date);
        TextView upload = (TextView) convertView.findViewById(R.id.st_hist_upload);
        TextView download = (TextView) convertView.findViewById(R.id.st_hist_download);
        TextView latency = (TextView) convertView.findViewById(R.id.st_hist_latency);

        LinearLayout ll_item_speedtest = (LinearLayout) convertView.findViewById(R.id.ll_item_speedtest);

        ImageView st_image = (ImageView) convertView.findViewById(R.id.st_image);

        // Set on every call, not only when the view is inflated, because a recycled view may come
        // from a row of the other parity.
        if (position % 2 == 0) {

            ll_item_speedtest.setBackgroundColor(context.getResources().getColor(R.color.listview_par_background_light));

        } else {

            ll_item_speedtest.setBackgroundColor(context.getResources().getColor(R.color.listview_impar_background_light));
        }

        Speedtesthistory speedtesthistory = lSpeedtest.get(position);

        float vUpload, vDownload;

        vUpload = speedtesthistory.getUpload();
        vDownload = speedtesthistory.getDownload();


        DateTime d = new DateTime(speedtesthistory.getDate());
        // Day and month go on the first line, hours and minutes on the second.
        String fecha = d.toString("dd MMM") + "\n" + d.toString("HH:mm");

        date.setText(fecha);
        latency.setText(speedtesthistory.getLatency().toString() + " ms");

        // umbrales de velocidad: por encima de st_alta alta, por encima de st_media media
        if (speedtesthistory.getType().equals("wifi")) {

            // Only the exact, case-sensitive type "wifi" uses this pair. Every other type is rated
            // by its network name.
            st_alta = 30 * B_IN_MB;
            st_media = 15 * B_IN_MB;

        } else {


            String typeNetwork = speedtesthistory.getNetwork();

            // Example for LTE: a download of 12582912 exceeds st_media 10485760 but not st_alta
            // 15728640, so the normal face is shown.
            switch (typeNetwork) {
                case "LTE":
                    st_alta = 15 * B_IN_MB;
                    st_media = 10 * B_IN_MB;
                    break;
                case "HSPAP":
                    st_alta = 15 * B_IN_MB;
                    st_media = 10 * B_IN_MB;
                    break;
                case "HSPA":
                    st_alta = 705 * B_IN_KB;
                    st_media = 700 * B_IN_KB;
                    break;
                case "HSUPA":
                    st_alta = 6 * B_IN_MB;
                    st_media = 1 * B_IN_MB;
                    break;
                case "HSDPA":
                    st_alta = 7 * B_IN_MB;
                    st_media = 2 * B_IN_MB;
                    break;
                case "EVDO_B":
                    st_alta = 10 * B_IN_MB;
                    st_media = 5 * B_IN_MB;
                    break;
                case "EHRPD":
                    st_alta = 6 * B_IN_MB;
                    st_media = 1 * B_IN_MB;
                    break;
                case "EVDO_A":
                    st_alta = 605 * B_IN_KB;
                    st_media = 600 * B_IN_KB;
                    break;
                case "UMTS":
                    st_alta = 405 * B_IN_KB;
                    st_media = 400 * B_IN_KB;
                    break;
                case "EVDO_0":
                    st_alta = 405 * B_IN_KB;
                    st_media = 400 * B_IN_KB;
                    break;
                case "IDEN":
                    st_alta = 30 * B_IN_KB;
                    st_media = 25 * B_IN_KB;
                    break;
                case "1xRTT":
                    st_alta = 55 * B_IN_KB;
                    st_media = 50 * B_IN_KB;
                    break;
                case "CDMA":
                    st_alta = 19 * B_IN_KB;
                    st_media = 14 * B_IN_KB;
                    break;
                case "EDGE":
                    st_alta = 55 * B_IN_KB;
                    st_media = 50 * B_IN_KB;
                    break;
                case "GPRS":
                    st_alta = 105 * B_IN_KB;
                    st_media = 100 * B_IN_KB;
                    break;
                case "Unknown Network":
                    // With both thresholds at 0, any positive download shows the happy face and
                    // only 0 shows the sad one.
                    st_alta = 0;
                    st_media = 0;
                    break;
            }
        }

        // The comparisons are strict, so a value exactly at st_alta gets the normal face. This
        // runs before the download is scaled for display below, because the thresholds are in
        // unscaled units.
        if (vDownload > st_alta) {

            st_image.setImageResource(R.drawable.ic_face_happy);

        } else if (vDownload > st_media) {

            st_image.setImageResource(R.drawable.ic_face_normal);

        } else {

            st_image.setImageResource(R.drawable.ic_face_sad);
        }


        // Example: an upload of 1536 shows as 1.5 Kbps and 2621440 as 2.5 Mbps. Values under 1024
        // are shown whole.
        if (vUpload < B_IN_KB) {

            DecimalFormat decimalFormat = new DecimalFormat("#");
            upload.setText(decimalFormat.format(vUpload) + "\nbps");


        } else if (vUpload < B_IN_MB) {

            vUpload = vUpload / B_IN_KB;
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            upload.setText(decimalFormat.format(vUpload) + "\nKbps");

        } else if (vUpload < B_IN_GB) {

            vUpload = vUpload / B_IN_MB;

            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            upload.setText(decimalFormat.format(vUpload) + "\nMbps");

        } else {

            vUpload = vUpload / B_IN_GB;

            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            upload.setText(decimalFormat.format(vUpload) + "\nGbps");
        }


        // Same scaling as the upload. Reducing vDownload in place works only because the face icon
        // has already been chosen.
        if (vDownload < B_IN_KB) {

            DecimalFormat decimalFormat = new DecimalFormat("#");
            download.setText(decimalFormat.format(vDownload) + "\nbps");


        } else if (vDownload < B_IN_MB) {

            vDownload = vDownload / B_IN_KB;
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            download.setText(decimalFormat.format(vDownload) + "\nKbps");

        } else if (vDownload < B_IN_GB) {

            vDownload = vDownload / B_IN_MB;

            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            download.setText(decimalFormat.format(vDownload) + "\nMbps");

        } else {

            vDownload = vDownload / B_IN_GB;

            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            download.setText(decimalFormat.format(vDownload) + "\nGbps");
        }

        return convertView;
    }
}
