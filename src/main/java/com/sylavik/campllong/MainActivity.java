/*
 * Launch step that checks Google Play services and, if they are available, forwards to MenuInici
 * and closes itself. Before leaving it may start GetGCM, which GETs SERVER_URL with the stored
 * registration token and saves the reply under "gcm_PK" in the default shared preferences, the key
 * MenuInici reads to build its per-device links. The token itself is written under
 * "registration_id" by MyFirebaseInstanceIDService, so this class only reads it.
 */
package com.sylavik.campllong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends AppCompatActivity {


	/**
	 * Must equal the "registration_id" key MyFirebaseInstanceIDService writes, or the token
	 * lookups here always get the empty default.
	 */
	private final static String PROPERTY_REG_ID = "registration_id";
	private final static String PROPERTY_USER = "nom";
	private final static String PROPERTY_TELEFON = "telefon";
	private final static String PROPERTY_CODI= "codi";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private Context context;
	private String regid;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static final String TAG = "PROVADemo GCM";

	public static String nom_prefs;
	public static String tel_prefs;
	public static String codi_prefs;

	public static String nom;
	public static String telefon;
	public static String codi;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();


		if (checkPlayServices()) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String gcm_PK = prefs.getString("gcm_PK", "");
			String REG_ID = prefs.getString(PROPERTY_REG_ID, "");

			// Asks for the device key only when a token exists but no key was saved yet, for
			// example after an earlier request failed; with no token there is nothing to send.
			if((gcm_PK.equals(""))&&(!REG_ID.equals(""))){
				new GetGCM().execute("");
			}
			// MenuInici is started whatever GetGCM returns; the task runs on its own and saves the
			// key whenever the reply arrives.
			Intent openActivity = new Intent(MainActivity.this, MenuInici.class);
			startActivity(openActivity);
			finish();
			Log.i("REGID", "REGID: "+REG_ID);
		} else {
			Log.i(TAG, "No se ha encontrado Google Play Services.");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks when the activity comes back, for instance after the Play services error
		// dialog; isFinishing() stops a second MenuInici launch once finish() has been called.
		if (checkPlayServices() && !isFinishing()) {
			startActivity(new Intent(MainActivity.this, MenuInici.class));
			finish();
		}
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS; for errors the user can fix it also shows
	 * the system dialog, but still returns false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
		int resultcode = instance.isGooglePlayServicesAvailable(this);

		if (resultcode != ConnectionResult.SUCCESS) {
			if (instance.isUserResolvableError(resultcode)) {
				instance.getErrorDialog(this, resultcode,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	private class GetGCM extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String resultat = "";
			HttpResponse resposta = null;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String REG_ID = prefs.getString(PROPERTY_REG_ID, "");
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(CommonUtilities.SERVER_URL+"?regId="+REG_ID);
				Log.i("CRIDA", CommonUtilities.SERVER_URL+"?regId="+REG_ID);
				resposta = httpClient.execute(httpGet);

			} catch(Exception e) {
				resultat = "error";
			}

			// If the request failed, resposta is still null, so reading it throws here and the
			// result becomes "error" as well.
			try {
				BufferedReader rd = new BufferedReader(new InputStreamReader(resposta
						.getEntity().getContent()));

				String line = "";
				while ((line = rd.readLine()) != null) {
					resultat += line;
				}
			}
			catch(Exception e){
				resultat = "error";
			}
			
			return resultat;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("NEW GCM", result);
			// Neither an empty body nor the "error" marker is stored, so a failed call leaves
			// gcm_PK empty and the check in onCreate retries on the next launch.
			if(!result.equals("") && !result.equals("error")){
				// Guardem el valor a les prefs
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("gcm_PK", result);
				Log.i("GUARDEM gcm_PK", "gcm_PK="+result);
				editor.apply();

			}
		}
	}

}
