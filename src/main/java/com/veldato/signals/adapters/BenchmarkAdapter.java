/*
 * Feeds a list view with one row per stored benchmark: its date, a face icon graded by total
 * score, the download value scaled to a readable unit, and the score as a whole number. Rows
 * alternate colours by position and reuse recycled views. add appends to the held list and
 * refreshes the view.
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
import com.veldato.signals.database.greendao.Benchmark;

import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.DateTime;

public class BenchmarkAdapter extends BaseAdapter {

	/**
	 * Binary multiples, 1024, 1024² and 1024³, used both as unit thresholds and as divisors.
	 */
	final int B_IN_GB = 1073741824, B_IN_MB = 1048576, B_IN_KB = 1024;
	Context context;
	List<Benchmark> lBenchmark;

	public BenchmarkAdapter(Context context, List<Benchmark> lBenchmark) {
		this.context = context;
		this.lBenchmark = lBenchmark;
	}

	@Override
	public int getCount() {
		return (lBenchmark != null) ? lBenchmark.size() : 0;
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
	public View getView(int position, View vistaReciclada,
			ViewGroup contenedor) {
		if (vistaReciclada == null) {
			LayoutInflater li = LayoutInflater.from(context);
			vistaReciclada = li.inflate(R.layout.item_benchmark, null);
		}
	
		TextView tv_date = (TextView) vistaReciclada.findViewById(R.id.tv_date);
		TextView tv_score = (TextView) vistaReciclada.findViewById(R.id.tv_score);		
		TextView tv_download = (TextView) vistaReciclada
				.findViewById(R.id.tv_download);
		LinearLayout ll_item_speedtest = (LinearLayout) vistaReciclada
				.findViewById(R.id.ll_item_speedtest);
		ImageView st_image = (ImageView) vistaReciclada
				.findViewById(R.id.st_image);

		// Both colours are set explicitly because recycled rows keep the previous row's
		// background.
		if (position % 2 == 0) {
			ll_item_speedtest.setBackgroundColor(context.getResources().getColor(
					R.color.listview_par_background_light));
		} else {
			ll_item_speedtest.setBackgroundColor(context.getResources().getColor(
					R.color.listview_impar_background_light));
		}

		Benchmark benchmark= lBenchmark.get(position);
		// Held as a float so the divisions below keep their fractional part.
		float vDownload = benchmark.getDownload();
		
		String fecha = new DateTime(benchmark.getDate()).toString("dd MMM HH:mm"); 
		tv_date.setText(fecha);
		
		// A total above 13000 gets the happy face, above 8000 up to 13000 the normal one, and 8000
		// or less the sad one.
		if (benchmark.getTotal() > 13000){
			st_image.setImageResource(R.drawable.ic_face_happy);
		}else if (benchmark.getTotal() > 8000){
			st_image.setImageResource(R.drawable.ic_face_normal);
		}else{
			st_image.setImageResource(R.drawable.ic_face_sad);
		}
		
		DecimalFormat df;
		
        // The value is placed in a size band and divided by that band's base: 1536 becomes "1.5
        // Kbps" and 3145728 becomes "3 Mbps". Values below 1024 are shown as whole bps.
        if (vDownload < B_IN_KB)
        {
        	// The "#" pattern drops the fraction, rounding half-even by default.
        	df = new DecimalFormat("#");
        	tv_download.setText(df.format(vDownload) + " bps");
        }
        else if (vDownload < B_IN_MB)
        {
            vDownload = vDownload / B_IN_KB;
            
        	df = new DecimalFormat("#.##");
            tv_download.setText(df.format(vDownload) + " Kbps");
        }
        else if (vDownload < B_IN_GB)
        {
            vDownload = vDownload / B_IN_MB;
            
            df = new DecimalFormat("#.##");
            tv_download.setText(df.format(vDownload) + " Mbps");
        }
        else
        {
            vDownload = vDownload / B_IN_GB;
            
            df = new DecimalFormat("#.##");
            tv_download.setText(df.format(vDownload) + " Gbps");
        }
        
    	// Reset to a whole-number pattern so the score prints without decimals.
    	df = new DecimalFormat("#");

		tv_score.setText(df.format(benchmark.getTotal()) + "");

		return vistaReciclada;
	}

	public void add(List<Benchmark> lBenchmark) {
		this.lBenchmark.addAll(lBenchmark);
		this.notifyDataSetChanged();
	}

}
