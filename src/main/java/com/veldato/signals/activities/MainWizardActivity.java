/*
 * First-run screen showing a terms link and a continue button. The terms link opens a dialog with
 * the terms text, formatted with the app name. Continue marks the app as configured and the first
 * join as done, and initialises network stats. While the platform-register flag is still set, it
 * registers with the platform in the background. It then opens MainActivity and finishes.
 */
package com.veldato.signals.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldato.signals.MainActivity;
import com.veldato.signals.R;
import com.veldato.signals.SignalsApplication;
import com.veldato.signals.platform.publics.WebServicesBASE;
import com.veldato.signals.statics.PreferencesFields;

import java.net.HttpURLConnection;

public class MainWizardActivity extends Activity {

	Context context;
    Button continue_button;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.context=this;
		setContentView(R.layout.activity_presentation);
        setUpInterface();
	}

    private void setUpInterface(){
        TextView terms = (TextView) findViewById(R.id.conditions_text);
        continue_button = (Button) findViewById(R.id.continue_button);
        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // String.format inserts app_name into the terms template. The OK button has no
                // listener, so it only dismisses the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.terms_and_conditions_title))
                        .setMessage(String.format(context.getResources().getString(R.string.terms_and_conditions),context.getResources().getString(R.string.app_name)))
                        .setPositiveButton(context.getResources().getString(R.string.ok),null)
                        .create().show();
            }
        });
        continue_button.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                // This value is written by the commit chained below, together with KEY_FIRST_JOIN,
                // in a single commit.
                editor.putBoolean(PreferencesFields.KEY_CONFIGURED, true);
                SignalsApplication.initNetworkStats(getApplicationContext());
                // Avisamos de que ya nos conocemos, primer login hecho
                editor.putBoolean(PreferencesFields.KEY_FIRST_JOIN, false)
                        .commit();
                // The flag defaults to true, so registration is tried on the first run and again
                // on each continue until it succeeds.
                boolean rTime = preferences.getBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, true);
                if(rTime){
                    // A separate editor is captured so that the callback can commit the flag after
                    // the request finishes.
                    final SharedPreferences.Editor finalEditor = preferences.edit();
                    (new AsyncTask<Void,Void,Void>(){

                        // Holds the status returned by postApp in the background and is read in
                        // onPostExecute on the UI thread.
                        int code;

                        @Override
                        protected Void doInBackground(Void... params) {
                            WebServicesBASE b = new WebServicesBASE(getApplicationContext());
                            code = b.postApp();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // Only HTTP 201 Created clears the flag. Any other status leaves it
                            // set, so the next continue retries.
                            if(code==HttpURLConnection.HTTP_CREATED)
                                finalEditor.putBoolean(PreferencesFields.KEY_PLATFORM_REGISTER, false).commit();

                        }

                    }
                    ).execute();
                }
                // MainActivity starts without waiting for the registration request, which finishes
                // in the background.
                Intent mainIntent = new Intent().setClass(context, MainActivity.class);
                startActivity(mainIntent);
                // Finishing removes the wizard from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }

        });

    }


}
