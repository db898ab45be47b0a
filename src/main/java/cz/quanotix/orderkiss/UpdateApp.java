/*
 * Provides a screen for switching the UI language, checking a remote server for newer release or
 * debug builds, downloading a PDF manual, viewing stored settings, and sending an activation code
 * whose reply supplies FTP settings. Version checks run off the UI thread in GetActualVersion. Its
 * JSON reply reaches versionGetted, which compares it with the built-in version through
 * versionToCode and then starts updateApp directly or asks first through a dialog. Activation
 * follows the same shape through ActivateUnit and unitActivated, which store the returned values
 * in default shared preferences. onCreate also feeds sample strings through processEDCDat, which
 * only logs the parsed result.
 */
package cz.quanotix.orderkiss;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.orderkiss.background.AutoUpdater;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.LocaleManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class UpdateApp extends Activity
{

	/**
	 * Shared by every flow that shows progress: each flow creates it just before starting its
	 * work, and the result handlers or onPause close it, so only one progress dialog is tracked at
	 * a time.
	 */
	ProgressDialog pd;
	/**
	 * Counts rejected long-presses on the update button; the debug check starts on the fourth
	 * long-press once zubat is set, because the counts 0, 1 and 2 each only show a toast. Never
	 * reset while this instance lives.
	 */
	int currentUpdateBlockDebug = 0;
	/**
	 * Counts rejected taps on the update button; the first two taps only show a toast and the
	 * third starts the release check.
	 */
	int currentUpdateBlockRelease = 0;
	/**
	 * Set by a long-press on the config icon and never cleared; until then, long-pressing the
	 * update button only shows a toast.
	 */
	boolean zubat = false;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_app);
		AuxiliaryClass.writeWidgetsConfig();
		
		Spinner s = findViewById(R.id.lang_spinner);
		final List<String> countries = new ArrayList<>();
		
		// The order of these entries must match the positions 0 to 3 used by both switches below,
		// which map them to the codes cs, bg, ru and uk.
		countries.add("Čeština");
		countries.add("български");
		countries.add("русский");
		countries.add("Українська");
		
		ArrayAdapter<String> localeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_content, countries);
		s.setAdapter(localeAdapter);
		
		int originalPosition = 0;
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String curLang = sharedPreferences.getString("language", "cs");
		// A stored code outside these four leaves the selection at 0 and originalPosition at 0,
		// but that code is still passed to LocaleManager below.
		switch(curLang) {
			case "cs":
				s.setSelection(0);
				break;
			case "bg":
				originalPosition = 1;
				s.setSelection(1);
				break;
			case "ru":
				originalPosition = 2;
				s.setSelection(2);
				break;
			case "uk":
				originalPosition = 3;
				s.setSelection(3);
				break;
		}
		LocaleManager.setNewLocale(this, curLang);
		
		final int originalPositionOut = originalPosition;
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// Skips the event for the language already in use, including the one a Spinner
				// reports when it is first laid out with its preset selection, so only a real
				// change is written to preferences.
				if (i != originalPositionOut) {
					switch (i) {
						case 0:
							sharedPreferences.edit().putString("language", "cs").apply();
							break;
						case 1:
							sharedPreferences.edit().putString("language", "bg").apply();
							break;
						case 2:
							sharedPreferences.edit().putString("language", "ru").apply();
							break;
						case 3:
							sharedPreferences.edit().putString("language", "uk").apply();
							break;
					}
					
					UpdateApp.this.onCreate(new Bundle());
					UpdateApp.this.onCreate(new Bundle());
					
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{
			
			}
		});
		
		TextView currentVersion = findViewById(R.id.update_app_build);
		TextView currentDebugVersion = findViewById(R.id.update_app_debug);
		Button updateButton = findViewById(R.id.update_app_btn);
		Button updateManual = findViewById(R.id.update_app_manual);
		ImageView configButton = findViewById(R.id.update_app_config);
		
		updateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The counter is checked before it is incremented, so taps with counts 0 and 1 are
				// rejected and the third tap proceeds.
				if(currentUpdateBlockRelease >= 2) {
					try {
						pd = new ProgressDialog(UpdateApp.this);
						pd.setMessage(getString(R.string.KONTROLA_NOVE_VERZE));
						pd.setCancelable(false);
						pd.show();
					} catch(Exception ex) { }
					// The type 1 value selects the RELEASE key and the automatic-download path in
					// versionGetted.
					new GetActualVersion(1).execute();
				} else {
					Toast.makeText(UpdateApp.this, "Neplatná volba", Toast.LENGTH_SHORT).show();
					currentUpdateBlockRelease++;
				}
			}
		});
		
		// Debug update check is only available after long-pressing the config icon
		updateButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				if(zubat) {
					if(currentUpdateBlockDebug >= 3) {
						try {
							pd = new ProgressDialog(UpdateApp.this);
							pd.setMessage(getString(R.string.KONTROLA_NOVE_VERZE));
							pd.setCancelable(false);
							pd.show();
						} catch(Exception ex) { }
						// The type 0 value selects the DEBUG key, and versionGetted always opens
						// the confirmation dialog for it.
						new GetActualVersion(0).execute();
					} else {
						Toast.makeText(UpdateApp.this, "Neplatná volba", Toast.LENGTH_SHORT).show();
						currentUpdateBlockDebug++;
					}
				} else {
					Toast.makeText(UpdateApp.this, "Neplatná volba", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		
		updateManual.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				updateManual();
			}
		});
		
		configButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showConfig();
			}
		});
		
		configButton.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				// Returning false leaves the long-press unconsumed, so the ordinary click handler
				// can still open the config dialog afterwards.
				zubat = true;
				return false;
			}
		});
		
		currentVersion.setText("OrderKISS v1.3.61");
		
		// TEST EDC DATA:
		processEDCDat("$PCAN,T,GET,K20-00-00I@@@,*5E");
		processEDCDat("$PCAN,T,GET,K20-00-00I@FIN1100000011327000@@,*19");
		processEDCDat("$PCAN,T,GET,K20-00-00I@FIN110000001132700@@,*29");
		processEDCDat("$PCAN,T,GET,K20-00-00I@SK E000000002CCZ001@@,*7A");
		processEDCDat("$PCAN,T,GET,K20-00-00I@SK E000000002CCZ00@@,*4B");
		processEDCDat("$PCAN,T,GET,K20-00-00I@SK E000000002CCZ00@SK E000000002CCZ001@,*6F");
		
	}
	
	/**
	 * Stops with an exception if the string contains GET but is shorter than 21 characters or has
	 * fewer than two @ separators. Trace of the first sample: index 13 is '2' (Work) and index 14
	 * is '0' (Rest); both durations are "00"; splitting on @ gives empty card fields, so both
	 * drivers become Unlogged.
	 */
	public void processEDCDat(String raw) {
		if(raw != null) {
			// Line breaks are removed first so that the fixed character offsets below count from
			// the start of the payload.
			raw = raw.replace("\n", "").replace("\r", "");
			if(raw.contains("GET")) {
				EDCData edcData = new EDCData();
				String driver1Act = raw.substring(13, 14);
				switch(driver1Act) {
					// Only the digits 0 to 3 set an activity; '4' and any other character leave
					// driver 1's activity as the fresh EDCData has it.
					case "0":
						edcData.setDriver1(EDCData.Activity.Rest);
						break;
					case "1":
						edcData.setDriver1(EDCData.Activity.Available);
						break;
					case "2":
						edcData.setDriver1(EDCData.Activity.Work);
						break;
					case "3":
						edcData.setDriver1(EDCData.Activity.Drive);
						break;
					case "4":
						break;
				}
				
				String driver2Act = raw.substring(14, 15);
				switch(driver2Act) {
					case "0":
						edcData.setDriver2(EDCData.Activity.Rest);
						break;
					case "1":
						edcData.setDriver2(EDCData.Activity.Available);
						break;
					case "2":
						edcData.setDriver2(EDCData.Activity.Work);
						break;
					case "3":
						edcData.setDriver2(EDCData.Activity.Drive);
						break;
					case "4":
						break;
				}
				
				// Element 0 is everything before the first @, so elements 1 and 2 are the two card
				// fields. Trailing text after the last @ keeps these indices present even when
				// both fields are empty.
				String[] rawData = raw.split("@");
				edcData.setCard1(rawData[1]);
				edcData.setCard2(rawData[2]);
				
				// Two characters each, taken from the fixed offsets just after the activity
				// digits.
				edcData.setDurationDriver1(raw.substring(16, 18));
				edcData.setDurationDriver2(raw.substring(19, 21));
				
				// VALIDATE
				if(edcData.getCard1().equals("") || edcData.getCard1().length() == 18) {
					edcData.setDriver1(EDCData.Activity.Unlogged);
				}
				if(edcData.getCard2().equals("") || edcData.getCard2().length() == 18) {
					edcData.setDriver2(EDCData.Activity.Unlogged);
				}
				
				edcData.setTimeStamp(System.currentTimeMillis());
				
				Log.d("VirtualEDC", "------------------------------------------------------------------------------------------------------");
				Log.d("VirtualEDC", raw);
				Log.d("VirtualEDC", String.valueOf(edcData));
				Log.d("VirtualEDC", "------------------------------------------------------------------------------------------------------");
			}
		}
	}
	
	/**
	 * The dialog cannot be dismissed from outside, so only its two buttons close it; confirming
	 * downloads the debug build.
	 */
	public void askUpdate() {
		final Dialog d = new Dialog(UpdateApp.this);
		d.setContentView(R.layout.dialog_download_debug_version);
		Button btnA = d.findViewById(R.id.dialog_download_ok);
		Button btnB = d.findViewById(R.id.dialog_download_storno);
		btnA.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				d.cancel();
				updateApp(true);
			}
		});
		btnB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				d.cancel();
			}
		});
		int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels*0.85);
		int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels*0.8);
		d.getWindow().setLayout(dialogWidth, dialogHeight);
		d.setCancelable(false);
		d.show();
	}
	
	/**
	 * Same dialog handling as askUpdate, but with a different layout, and confirming downloads the
	 * release build.
	 */
	public void askUpdate2() {
		final Dialog d = new Dialog(UpdateApp.this);
		d.setContentView(R.layout.dialog_downgrade_to_release);
		Button btnA = d.findViewById(R.id.dialog_download_ok);
		Button btnB = d.findViewById(R.id.dialog_download_storno);
		btnA.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				d.cancel();
				updateApp(false);
			}
		});
		btnB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				d.cancel();
			}
		});
		int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels*0.85);
		int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels*0.8);
		d.getWindow().setLayout(dialogWidth, dialogHeight);
		d.setCancelable(false);
		d.show();
	}
	
	public void updateApp(boolean updateDebug) {
		// Without a connection, only a toast is shown and no download starts.
		if(AuxiliaryClass.isNetworkAvailable(UpdateApp.this)) {
			pd = new ProgressDialog(UpdateApp.this);
			pd.setMessage(getString(R.string.STAHOVANI_AKTUALIZCE));
			pd.setCancelable(false);
			pd.show();
			
			if(updateDebug) {
				// The chosen URL is handed to AutoUpdater together with this activity, which then
				// performs the download and install.
				AutoUpdater au = new AutoUpdater(UpdateApp.this, "https://app.vendor-updates.example/orderkiss/orderkiss_debug.apk");
				au.downloadAndInstallUpdate();
			} else {
				AutoUpdater au = new AutoUpdater(UpdateApp.this, "https://app.vendor-updates.example/orderkiss/orderkiss_release.apk");
				au.downloadAndInstallUpdate();
			}
		} else {
			Toast.makeText(UpdateApp.this, getString(R.string.CHYBA_SITE) + " " + getString(R.string.APLIKACI_NELZE_AKTUALIZOVAT), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Receives either the server reply or the sentinel "timeout" or "error"; these sentinels are
	 * not JSON, so they end in the unknown-error toast.
	 */
	private void versionGetted(String version, int type) {
		try {
			// pd may be null if its creation failed earlier; the surrounding catch absorbs that.
			pd.dismiss();
			pd.cancel();
			pd = null;
		} catch(Exception ex) {
		}
		try {
			JSONObject object = new JSONObject(version);
			// Boxed, but each comparison below unboxes it against a long, so the values are
			// compared numerically.
			Long buildRemote;
			if(type == 1) {
				String vers = object.getString("RELEASE");
				buildRemote = versionToCode(vers, 0);
			} else {
				String vers = object.getString("DEBUG");
				buildRemote = versionToCode(vers, 0);
			}
			
			// A debug check always asks, whatever the remote version; only the release check
			// compares versions.
			if(type == 0) {
				askUpdate();
			} else {
				Log.d("APILOG", buildRemote+" / "+versionToCode("1.3.61", 0));
				// Example: "1.3.61" gives 103061; a remote "1.4.0" gives 104000 and starts the
				// release download with no prompt. An older remote version does nothing.
				if(buildRemote > versionToCode("1.3.61", 0)) {
					if(type == 1) {
						updateApp(false);
					} else {
						askUpdate();
					}
				} else if(buildRemote == versionToCode("1.3.61", 0)) {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(UpdateApp.this, getString(R.string.JIZ_AKTUALNI_VERZE), Toast.LENGTH_SHORT).show();
						}
					});
					
				}
			}
		} catch(Exception ex) {
			Toast.makeText(UpdateApp.this, getString(R.string.DOSLO_K_NEZNAME_CHYBE), Toast.LENGTH_SHORT).show();
		}
	}
	
	// Returns "build" when the version string cannot be parsed
	static long versionToCode(String versionString, int build) {
		long ret = build;
		try {
			String[] parts = versionString.split("\\.");
			ret = Integer.parseInt(parts[0]) * 100000 + Integer.parseInt(parts[1]) * 1000 + Integer.parseInt(parts[2]) * 1;
		}catch(Exception ex) { }
		return ret;
	}
	
	public void updateManual() {
		// The path is relative to the process working directory. Any earlier copy is deleted
		// before the new download is queued to the same file.
		File myFile = new File("sdcard/manual.pdf");
		if(myFile.exists()) {
			myFile.delete();
		}
		
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://app.vendor-updates.example/orderkiss/manual.pdf"));
		request.setDescription(getString(R.string.STAHOVANI_MANUALU));
		request.setTitle("OrderKISS");
		
		Uri.parse("file://sdcard/manual.pdf");
		request.setDestinationUri(Uri.fromFile(myFile));
		// get download service and enqueue file
		DownloadManager downloadManager = (DownloadManager) getSystemService(UpdateApp.DOWNLOAD_SERVICE);
		downloadManager.enqueue(request);
		
		// set call back when download is completed
		BroadcastReceiver onComplete = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctxt, Intent intent) {
				
				try {
					// The StrictMode method is looked up by reflection; if it is missing or
					// blocked, the exception is only printed and the toast still appears.
					StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Toast.makeText(UpdateApp.this, getString(R.string.STAHOVANI_DOKONCENO), Toast.LENGTH_LONG).show();
				unregisterReceiver(this);
			}
		};
		registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
	}
	
	/**
	 * Each setting displays its default (X, null, D, true, false, false, false) when its key has
	 * never been stored.
	 */
	private void showConfig() {
		final Dialog d = new Dialog(UpdateApp.this);
		d.setContentView(R.layout.dialog_view_config);
		ImageView btnX = d.findViewById(R.id.dialog_view_config_close);
		TextView cfg_tacho = d.findViewById(R.id.dialog_config_view_TACHO);
		TextView cfg_edcbta = d.findViewById(R.id.dialog_config_view_EDCBTA);
		TextView cfg_usecase = d.findViewById(R.id.dialog_config_view_USECASE);
		TextView cfg_activitylogger = d.findViewById(R.id.dialog_config_view_MESSAGE_REPORTING_ACTIVITY);
		TextView cfg_rr = d.findViewById(R.id.dialog_config_view_REPORTING_REST);
		TextView cfg_ra = d.findViewById(R.id.dialog_config_view_REPORTING_AVAILABLE);
		TextView cfg_rd = d.findViewById(R.id.dialog_config_view_REPORTING_DRIVE);
		
		final EditText activate_code = d.findViewById(R.id.activate_code);
		Button activate_button = d.findViewById(R.id.activate_button);
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		cfg_tacho.setText(sharedPreferences.getString("TACHO", "X"));
		cfg_edcbta.setText(sharedPreferences.getString("EDCBTA", "null"));
		cfg_usecase.setText(sharedPreferences.getString("USECASE", "D"));
		cfg_activitylogger.setText(String.valueOf(sharedPreferences.getBoolean("MESSAGE_REPORTING_ACTIVITY", true)));
		cfg_rr.setText(String.valueOf(sharedPreferences.getBoolean("REPORTING_REST", false)));
		cfg_ra.setText(String.valueOf(sharedPreferences.getBoolean("REPORTING_AVAILABLE", false)));
		cfg_rd.setText(String.valueOf(sharedPreferences.getBoolean("REPORTING_DRIVE", false)));
		
		activate_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The code text is sent as typed, including an empty string, and the dialog closes
				// at once without waiting for the reply.
				activateUnit(activate_code.getText().toString());
				d.dismiss();
			}
		});
		
		
		
		btnX.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				d.dismiss();
			}
		});
		
		int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels*0.9);
		int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels*0.9);
		d.getWindow().setLayout(dialogWidth, dialogHeight);
		d.setCancelable(false);
		d.show();
	}
	
	/**
	 * The server address is fixed; type is passed through untouched to versionGetted, where 1
	 * means release and 0 means debug.
	 */
	public class GetActualVersion extends AsyncTask<Void, Void, String> {
		
		private final int type;
		
		GetActualVersion(int type) {
			this.type = type;
		}
		
		@Override
		protected String doInBackground(Void... voids) {
			try {
				URL urlObj = new URL("https://app.vendor-updates.example/orderkiss/versions_new.php");
				HttpsURLConnection con = (HttpsURLConnection) urlObj.openConnection();
				con.setRequestMethod("POST");
				con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
				String post = "";
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(post);
				wr.flush();
				wr.close();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				return response.toString();
			} catch (SocketTimeoutException e) {
				return "timeout";
			} catch (Exception e) {
				return "error";
			}
		}
		
		@Override
		protected void onPostExecute(String s) {
			versionGetted(s, type);
		}
	}
	
	public class ActivateUnit extends AsyncTask<Void, Void, String> {
		
		private final String code;
		
		ActivateUnit(String code) {
			this.code = code;
		}
		
		@Override
		protected String doInBackground(Void... voids) {
			try {
				URL urlObj = new URL("https://app.vendor-updates.example/orderkiss/activator.php");
				HttpsURLConnection con = (HttpsURLConnection) urlObj.openConnection();
				String post = "code="+URLEncoder.encode(this.code, "UTF-8");
				con.setRequestMethod("POST");
				con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(post);
				wr.flush();
				wr.close();
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuilder response = new StringBuilder();
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				return response.toString();
			} catch (SocketTimeoutException e) {
				return "timeout";
			} catch (Exception e) {
				return "error";
			}
		}
		
		@Override
		protected void onPostExecute(String s) {
			unitActivated(s);
		}
	}
	
	public void activateUnit(String code) {
		try {
			pd = new ProgressDialog(UpdateApp.this);
			pd.setMessage("Aktivuji jednotku....");
			pd.setCancelable(false);
			pd.show();
		} catch(Exception ex) { }
		new ActivateUnit(code).execute();
	}
	
	/**
	 * All three keys must be present in the reply, or the catch shows the failure toast and
	 * nothing is stored. A "timeout" or "error" sentinel ends the same way.
	 */
	public void unitActivated(String returned) {
		try {
			pd.cancel();
			pd = null;
		} catch(Exception ex) {
		}
		
		try {
			JSONObject object = new JSONObject(returned);
			String ftpDest = object.getString("FTP_DEST");
			String ftpLogin = object.getString("FTP_LOGIN");
			String ftpPass = object.getString("FTP_PASS");
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UpdateApp.this);
			// Each value is written with its own edit and apply, so each key is stored separately.
			sharedPreferences.edit().putString("FTP_DEST", ftpDest).apply();
			sharedPreferences.edit().putString("FTP_LOGIN", ftpLogin).apply();
			sharedPreferences.edit().putString("FTP_PASS", ftpPass).apply();
			
			Toast.makeText(UpdateApp.this, "Aktivace systému OrderKISS FTP byla úspěšně dokončena.", Toast.LENGTH_LONG).show();
			
		} catch (Exception e) {
			Log.d("EXCEORKD", e.getMessage());
			Toast.makeText(UpdateApp.this, "Aktivace systému OrderKISS FTP selhala.", Toast.LENGTH_LONG).show();
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A null intent or a missing extra throws, and the exception is swallowed.
			Log.d("NFCINTENT", data.getStringExtra("data"));
			data.getStringExtra("data").equalsIgnoreCase("OKAL");
		} catch(Exception ex) { }
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Cancels whichever progress dialog is still showing when the activity leaves the
		// foreground.
		try {
			if(pd != null && pd.isShowing()) {
				pd.cancel();
			}
		} catch(Exception ex) {}
	}
	
}
