/*
 * Runs the splash screen where the user picks a drama language and then starts the app. The
 * language comes either from the picker dialog or from the saved "Language" preference. Pressing
 * go turns it into a file name and loads that file into the database on a worker thread. It then
 * saves the language and, after a two-second delay posted to the main handler, opens the play
 * list. While a load runs, isLoading makes the go button and the back key do nothing, and a banner
 * ad lives for the life of the activity.
 */
package com.app.bibledrama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.database.DataBase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class LauncherActivity extends Activity {

	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	private Button button_language, go_button;
	private ProgressBar progress;
	private LinearLayout ad_layout;
	private AdView adView;
	/**
	 * Created on the main thread, so runnables posted to it from the loading thread run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private SharedPreferences preference;
	private DataBase db;
	private String selectedLanguage;
	/**
	 * True from the start of loadData until the worker thread finishes its steps; it guards the go
	 * button and the back key.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		ad_layout = (LinearLayout)findViewById(R.id.banner);
		preference = getSharedPreferences("AppSettings", MODE_PRIVATE);
		progress = (ProgressBar)findViewById(R.id.progress);
		progress.setVisibility(View.INVISIBLE);
		button_language = (Button)findViewById(R.id.language_select);
		button_language.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanguageDialog();
			}
		});
		go_button = (Button)findViewById(R.id.go_btn);
		go_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during a load are ignored, so a second load cannot clear the table while
				// the first is still filling it.
				if(!isLoading) {
					if(selectedLanguage == null)
						showToast("Please Select Your Language");
					else {
						String name = getFileName(selectedLanguage);
						loadData(selectedLanguage,name);
					}
				}
			}
		});

		// Restores the language saved by an earlier load, so a returning user can press go without
		// opening the dialog; null means no load has saved one yet.
		selectedLanguage = preference.getString("Language", null);
		if(selectedLanguage != null) 
			button_language.setText(selectedLanguage);
		

		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(AD_UNIT_ID);
	    ad_layout = (LinearLayout)findViewById(R.id.banner);
	    ad_layout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    getAdIDThread(this);
	}
	
	/**
	 * The advertising ID lookup blocks, so it runs on its own thread; any exception is only
	 * printed.
	 */
	private void getAdIDThread(final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
					info.getId();
					info.isLimitAdTrackingEnabled();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Can be called from any thread because the toast is built on the UI thread, using a custom
	 * layout whose text view shows the message.
	 */
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
				LayoutInflater inflater = LayoutInflater.from(LauncherActivity.this);
				View view = inflater.inflate(R.layout.toast_custom, null);
				TextView text = (TextView)view.findViewById(R.id.icon_text);
				text.setText(msg);
				toast.setView(view);
		        toast.show();
			}
		});
	}
	
	private void showLanguageDialog() {
		// The chosen name goes into the file name unchanged: picking Spanish makes go load
		// Drama_Spanish.xml.
		final CharSequence[] languages = {"Dutch","English","Estonian","Finnish","French","German",
				                          "Greek","Indonesian","Italian","Japanese","Korean","Norwegian",
				                          "Portuguese","Russian","Spanish","Swedish","Ukrainian"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);                                                
		builder.setTitle("Select a Language");
		builder.setItems(languages, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// This only changes the in-memory choice; the preference is written only after
				// loadData's database steps finish.
				selectedLanguage = (String)languages[item];
				button_language.setText(selectedLanguage);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	private void goMain() {
		// Runs on the main looper even when called from the loading thread; the two-second wait
		// keeps the progress bar showing before the play list opens.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				progress.setVisibility(View.INVISIBLE);
				startActivity(new Intent(LauncherActivity.this,PlayListActivity.class));
			}
		}, 2000);
	}
	
	private void loadData(final String language, final String file) {
		// Set before the thread starts, so taps that arrive before the thread runs are already
		// blocked.
		isLoading = true;
		progress.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				db = new DataBase(LauncherActivity.this);
				db.openDB();
				// The table is cleared, filled from the file and closed before the language is
				// saved, so the stored preference names the language that was loaded last.
				db.clearTable();
				db.loadData(file);
				db.closeDB();
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("Language", language);
				editor.commit();
				goMain();
				isLoading = false;
			}
		});
		thread.start();
	}
	
	private String getFileName(String language) {
		// For example, "French" gives "Drama_French.xml".
		StringBuffer buffer = new StringBuffer();
		buffer.append("Drama_").append(language).append(".xml");
		return buffer.toString();
	}

	
	@Override
	public void onBackPressed() {
		// Back is ignored during a load, so the activity is not closed while the worker thread is
		// still writing the database.
		if(!isLoading) {
			super.onBackPressed();
			finish();
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the banner ad together with the activity.
		if (adView != null) {
		      adView.destroy();
	    }
	}

}
