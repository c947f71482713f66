/*
 * Builds the configuration menu list and wires a click action into each row: three rows open other
 * screens with a slide-in transition, one resets the tutorial flags, and one deletes stored data
 * after confirmation. The caller supplies the row count, but getView fills only positions 0 to 4,
 * so rows past position 4 get no label, icon or listener of their own. The host Activity starts
 * the transitions and, for the tutorial row, must be a MainActivity. No item objects are exposed:
 * getItem and getItemId return fixed values, and each row's meaning comes only from its position.
 */
package com.veldato.signals.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.activities.BackgroundActivity;
import com.veldato.signals.activities.CyclePeriodActivity;
import com.veldato.signals.activities.FaqActivity;
import com.veldato.signals.database.repository.AntennaRepository;
import com.veldato.signals.database.repository.AppdatalistRepository;
import com.veldato.signals.database.repository.ApplatestdataRepository;
import com.veldato.signals.database.repository.SignalhistoryRepository;
import com.veldato.signals.database.repository.SmsRepository;
import com.veldato.signals.database.repository.SpeedtesthistoryRepository;
import com.veldato.signals.database.repository.WifiRepository;
import com.veldato.signals.statics.PreferencesFields;

public class ConfigurationAdapter extends BaseAdapter {

    Context context;
    /**
     * Number of rows reported to the list. Only positions 0 to 4 are filled in by getView.
     */
    int count;
    /**
     * Kept apart from context because overridePendingTransition and the MainActivity cast in the
     * tutorial row both need the Activity itself.
     */
    Activity activity;

    public ConfigurationAdapter(Context context, int count, Activity activity) {
        this.context = context;
        this.count = count;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no backing data, so no item is returned and the list works only from
        // positions.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflated once and then reused for other positions. A recycled view keeps its old
        // listener, so each case below replaces the click listener as well as the text and icon.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_configuration, null);
        }

        LinearLayout ll_configuration = (LinearLayout) convertView.findViewById(R.id.ll_configuration);
        TextView tv_configuration_name = (TextView) convertView.findViewById(R.id.tv_configuration_name);
        ImageView img_configuration = (ImageView) convertView.findViewById(R.id.img_configuration);

        // Each position has a fixed meaning: 0 backgrounds, 1 FAQ, 2 tutorial, 3 data reset, 4
        // cycle period. Any other position leaves the view as it was inflated or recycled.
        switch (position) {

            case 0:

                tv_configuration_name.setText(context.getString(R.string.configuration_backgrounds));
                img_configuration.setImageResource(R.drawable.ic_format_paint_white);
                ll_configuration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, BackgroundActivity.class);
                        context.startActivity(intent);
                        // Called directly after startActivity so that the slide-in and fade-out
                        // animations apply to this transition. The other screen-opening rows
                        // follow the same order.
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);
                    }
                });

                break;

            case 1:

                tv_configuration_name.setText(context.getString(R.string.configuration_faq));
                img_configuration.setImageResource(R.drawable.ic_info_white);
                ll_configuration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, FaqActivity.class);
                        context.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);
                    }
                });

                break;

            case 2:

                tv_configuration_name.setText(context.getString(R.string.configuration_see_tutorial));
                img_configuration.setImageResource(R.drawable.ic_perm_device_info_white);
                ll_configuration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(context.getString(R.string.configuration_see_tutorial));
                        // With setCancelable(false), pressing back or touching outside does not
                        // close the dialog, so only the yes and no buttons dismiss it.
                        alertDialogBuilder.setMessage(context.getString(R.string.configuration_see_tutorial_message)).setCancelable(false)
                                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor myEditor = myPreferences.edit();
                                        // The five tutorial keys are each set to false and
                                        // committed synchronously, so the stored flags are updated
                                        // before resetTutorial is called. The cast that follows
                                        // throws ClassCastException on tap if activity is not a
                                        // MainActivity.
                                        myEditor.putBoolean(PreferencesFields.KEY_BENCHMARK_TUTORIAL, false).commit();
                                        myEditor.putBoolean(PreferencesFields.KEY_SIGNAL_TUTORIAL, false).commit();
                                        myEditor.putBoolean(PreferencesFields.KEY_SPEEDTEST_TUTORIAL, false).commit();
                                        myEditor.putBoolean(PreferencesFields.KEY_PLOT_TUTORIAL, false).commit();
                                        myEditor.putBoolean(PreferencesFields.KEY_CONFIGURATION_TUTORIAL, false).commit();
                                        ((MainActivity) activity).resetTutorial();
                                        // The dialog is closed only after the preferences are
                                        // written and the activity has been notified.
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });

                break;

            case 3:

                tv_configuration_name.setText(context.getString(R.string.configuration_reset_app_data));
                img_configuration.setImageResource(R.drawable.ic_replay_white);
                ll_configuration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(context.getString(R.string.configuration_reset_app_data));
                        // Nothing is deleted unless yes is pressed. The dialog again cannot be
                        // dismissed any other way.
                        alertDialogBuilder.setMessage(context.getString(R.string.configuration_reset_app_data_message)).setCancelable(false)
                                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // One repository is created on demand for each stored
                                        // table, seven in all, using the adapter's context.
                                        AntennaRepository antennaRepo = new AntennaRepository(context);
                                        SignalhistoryRepository signalhistoryRepo = new SignalhistoryRepository(context);
                                        SpeedtesthistoryRepository speedtesthistoryRepo = new SpeedtesthistoryRepository(context);
                                        WifiRepository wifiRepo = new WifiRepository(context);
                                        AppdatalistRepository appdatalistRepo = new AppdatalistRepository(context);
                                        ApplatestdataRepository applatestdataRepository = new ApplatestdataRepository(context);
                                        SmsRepository smsRepository = new SmsRepository(context);

                                        antennaRepo.deleteAll();
                                        signalhistoryRepo.deleteAll();
                                        speedtesthistoryRepo.deleteAll();
                                        wifiRepo.deleteAll();
                                        appdatalistRepo.deleteAll();
                                        applatestdataRepository.deleteAll();
                                        smsRepository.deleteAll();

                                        // Invoked only after all seven deleteAll calls have
                                        // returned. The confirmation toast appears only after this
                                        // call completes.
                                        SignalsApplication.initNetworkStats(context);

                                        Toast toast1 =
                                                Toast.makeText(context,
                                                        context.getResources().getString(R.string.configuration_reset_app_data_done), Toast.LENGTH_SHORT);

                                        toast1.show();

                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                });

                break;

            case 4:
                tv_configuration_name.setText(context.getString(R.string.configuration_cycle_period));
                img_configuration.setImageResource(R.drawable.ic_event_note_white);
                ll_configuration.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the cycle period screen with the same transition pairing as the
                        // first two rows.
                        Intent intent = new Intent(context, CyclePeriodActivity.class);
                        context.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.activity_fade_out);
                    }
                });

                break;
        }

        return convertView;
    }


}
