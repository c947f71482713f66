/*
 * Uploads the most recent stored benchmark, as returned by the repository's find_last, to the
 * benchmarks endpoint and returns the server's response code. The request carries the IMEI, the
 * package name and a one-element benchmarks array whose decimal scores are rounded to two places.
 * It returns 400 when building or reading the JSON fails.
 */
package com.veldato.signals.platform.publics;

import android.content.Context;

import com.veldato.signals.SignalsApplication;
import com.veldato.signals.database.greendao.Benchmark;
import com.veldato.signals.database.repository.BenchmarkRepository;
import com.veldato.signals.platform.privates.BasicUtils;
import com.veldato.signals.statics.UrlFields;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenchmarkUtils
{
    public static int postLastBenchmark(Context context)
    {
        int responseCode;
        String url = UrlFields.KEY_URL_SERVER + UrlFields.KEY_URL_API + UrlFields.KEY_URL_BENCHMARKS;

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", SignalsApplication.getImei(context));
            jsonObject.put("package", context.getPackageName());

            BenchmarkRepository benchmarkRepository = new BenchmarkRepository(context);

            Benchmark benchmark = benchmarkRepository.find_last();
            JSONArray jsonArrayBenckmark = new JSONArray();
            JSONObject jsonObjectBenchmark = new JSONObject();

            // DecimalFormat writes the default locale's decimal separator, so a comma is swapped
            // for a dot before parseDouble. For example, 3.14159 is formatted as "3,14" under a
            // comma locale and sent as 3.14. Rounding follows DecimalFormat's default half-even
            // mode.
            DecimalFormat df = new DecimalFormat("0.00");
            Double value;
            value = Double.parseDouble(df.format(benchmark.getHardware()).replace(",", "."));
            jsonObjectBenchmark.put("hardware", value);
            value = Double.parseDouble(df.format(benchmark.getCpu()).replace(",", "."));
            jsonObjectBenchmark.put("cpu", value);
            value = Double.parseDouble(df.format(benchmark.getInternstorage()).replace(",", "."));
            jsonObjectBenchmark.put("internstorage", value);
            value = Double.parseDouble(df.format(benchmark.getExternstorage()).replace(",", "."));
            jsonObjectBenchmark.put("externstorage", value);
            value = Double.parseDouble(df.format(benchmark.getRam()).replace(",", "."));
            jsonObjectBenchmark.put("ram", value);
            value = Double.parseDouble(df.format(benchmark.getTotal()).replace(",", "."));
            jsonObjectBenchmark.put("total", value);
            // The signal, upload, download, latency and network values are sent as stored, without
            // rounding.
            jsonObjectBenchmark.put("signaltest", benchmark.getSignal());
            value = Double.parseDouble(df.format(benchmark.getSpeedtest()).replace(",", "."));
            jsonObjectBenchmark.put("speedtest", value);
            jsonObjectBenchmark.put("upload", benchmark.getUpload());
            jsonObjectBenchmark.put("download", benchmark.getDownload());
            jsonObjectBenchmark.put("latency", benchmark.getLatency());
            jsonObjectBenchmark.put("network", benchmark.getNetwork());
            // The stored date is in milliseconds, and the server receives seconds.
            jsonObjectBenchmark.put("date_at", benchmark.getDate() / 1000);
            jsonArrayBenckmark.put(jsonObjectBenchmark);

            jsonObject.put("benchmarks", jsonArrayBenckmark);
            JSONObject jsonObjectResponse = BasicUtils.postRequest(context, url, jsonObject);
            // A reply without "responsecode" throws JSONException and yields 400.
            responseCode = jsonObjectResponse.getInt("responsecode");
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            responseCode = 400;
        }

        return responseCode;
    }
}
