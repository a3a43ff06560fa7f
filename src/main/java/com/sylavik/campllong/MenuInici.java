/*
 * Main menu screen whose public handlers, each taking the clicked View, open the content for one
 * button. Most build a URL and pass it under the "URL" extra to WebViewDialogActivity, some hand a
 * URL to the system with ACTION_VIEW, two open the XML list activities, and one opens the phone
 * dialer. Handlers for per-device pages first read "gcm_PK" from the default shared preferences,
 * the key MainActivity and MyFirebaseInstanceIDService fill in. Back must be pressed twice within
 * three seconds to close the screen.
 */
package com.sylavik.campllong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MenuInici extends AppCompatActivity {


    /**
     * Set by the first back press and cleared by a delayed task; while it is true, the next back
     * press finishes the activity.
     */
    private Boolean exit = false;
    @Override
	public void onCreate(Bundle savedInstanceState) {

    	// Inflate del layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
    }

    /**
     * A layout's onClick attribute can only bind public methods taking a single View, which is the
     * shape every handler here keeps.
     */
    public void MostraComunicats(View view) {
		Intent openActivity = new Intent(this, AndroidXMLParsingActivity.class);
		startActivity(openActivity);
	}

    public void MostraAgenda(View view) {
		Intent openActivity = new Intent(this, AndroidXMLParsingActivityAgenda.class);
		startActivity(openActivity);
	}
    
    /**
     * If no key has been saved yet, getString returns "" and the URL ends in "gcm_PK=" with an
     * empty value; the page still opens.
     */
    public void MostraRegistreMenu(View view) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String gcm_PK = prefs.getString("gcm_PK", "");
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String url = "https://play.portal.example/apps/app_town/register_menu_gcm.php?gcm_PK="+gcm_PK;
		// Every WebViewDialogActivity launch in this class passes its address under this same
		// "URL" extra key.
		openActivity.putExtra("URL", url);	 
		startActivity(openActivity);
	}
    
    /**
     * Fixed page id and no device key; the other infocaps_android.php handlers differ only in that
     * id.
     */
    public void MostraWeb(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String url = "http://play.portal.example/app_town/infocaps_android.php?id=10264";
		openActivity.putExtra("URL", url);	
		startActivity(openActivity);
	}
    
    public void MostraAMPA(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String url = "http://play.portal.example/app_town/infocaps_android.php?id=11140";
		openActivity.putExtra("URL", url);	
		startActivity(openActivity);
	}
    
    public void MostraInteressos(View view) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String gcm_PK = prefs.getString("gcm_PK", "");
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		// The device key comes first and lan=1 is appended as a second query parameter.
		String url = "https://play.portal.example/apps/app_town/interessos_gcm.php?gcm_PK="+gcm_PK+"&lan=1";
		openActivity.putExtra("URL", url);
		startActivity(openActivity);
	}
    
    public void MostraReserves(View view) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String gcm_PK = prefs.getString("gcm_PK", "");
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String url = "https://play.portal.example/apps/app_town/form_reserva_gcm.php?gcm_PK="+gcm_PK;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);
	}
    /**
     * Unlike the WebView handlers, this hands the URL to whatever app handles ACTION_VIEW, and the
     * device key travels in the s parameter.
     */
    public void MostraAlerta(View view) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String gcm_PK = prefs.getString("gcm_PK", "");
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.portal.example/apps/app_town/form_alerta.php?s="+gcm_PK));
		startActivity(openBrowser);
	}
    
    public void MostraBotiga(View view) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String gcm_PK = prefs.getString("gcm_PK", "");
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		// Here the device key travels in the cli parameter instead of gcm_PK.
		String url = "https://play.portal.example/apps/app_town/botiga/index.php?cli="+gcm_PK;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);
	}
    
    public void MostraInfo(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		// With id "10266" the URL becomes ".../infocaps_android.php?id=10266", shown in the in-app
		// WebView.
		String id="10266";
		String url = "http://play.portal.example/app_town/infocaps_android.php?id="+id;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);
	}
    
    public void MostraGuia(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String id="10261";
		String url = "http://play.portal.example/app_town/infocaps_android.php?id="+id;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);
	}
    
    public void MostraSeu(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String id="10263";
		String url = "http://play.portal.example/app_town/infocaps_android.php?id="+id;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);
	}
    
    /**
     * Opened externally with lan=1 and no device key.
     */
    public void MostraIncidencies(View view) {
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.portal.example/apps/app_town/contacta.php?lan=1"));
		startActivity(openBrowser);
	}
    
    public void MostraTelefons(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String id="10262";
		String url = "http://play.portal.example/app_town/infocaps_android.php?id="+id;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);	
	}
    
    public void MostraPlanol(View view) {

		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String id="10258";
		String url = "http://play.portal.example/app_town/infocaps_android.php?id="+id;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);
	}
    
    public void MostraTransport(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String id="10259";
		String url = "http://play.portal.example/app_town/infocaps_android.php?id="+id;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);
	}
    
    public void MostraServeis(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String id="10186";
		String url = "http://play.portal.example/app_town/infocaps_android.php?id="+id;
		openActivity.putExtra("URL", url);
		startActivity(openActivity);	
	}
    
    /**
     * News page with no query string, shown in the in-app WebView.
     */
    public void MostraNoticies(View view) {
		Intent openActivity = new Intent(this, WebViewDialogActivity.class);
		String url = "http://play.portal.example/app_town/notis.php";
		openActivity.putExtra("URL", url);
		startActivity(openActivity);	
	}
    
    public void Mostra112(View view) {
    	// ACTION_DIAL only fills in the dialer with the tel: number; the user still has to start
    	// the call, so no call permission is needed.
    	Intent intent = new Intent(Intent.ACTION_DIAL);

		// FLAG_ACTIVITY_NEW_TASK lets the dialer open in its own task rather than on top of this
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setData(Uri.parse("tel:112"));
		startActivity(intent);
	}
    
    /**
     * This and the next three handlers differ only in the fixed path they open in an external app.
     */
    public void MostraPagaments(View view) {
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.portal.example/app_town/payment.php"));
		startActivity(openBrowser);
	}
    
    public void MostraTwitter(View view) {
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.portal.example/app_town/twitter.php"));
		startActivity(openBrowser);
	}
    
    public void MostraInstagram(View view) {
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.portal.example/app_town/insta.php"));
		startActivity(openBrowser);
	}
    
    public void MostraFacebook(View view) {
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.portal.example/app_town/face.php"));
		startActivity(openBrowser);
	}
    
    public void MostraAlexia(View view) {
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.portal.example/app_town/alexia.php"));
		startActivity(openBrowser);
	}
    
    /**
     * Returns true when the package manager finds info for packageName and false when the lookup
     * throws NameNotFoundException; GET_ACTIVITIES only adds activity details to that info.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
           pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
           installed = true;
        } catch (PackageManager.NameNotFoundException e) {
           installed = false;
        }
        return installed;
     }
    
    protected void onDestroy() {
    	
		super.onDestroy();
	}
    
    @Override
    public void onBackPressed() {

        // A second press while the flag is still set closes the screen.
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, R.string.exit,
                    Toast.LENGTH_SHORT).show();
            exit = true;
            // Example: a press at 0 s shows the toast and sets the flag, and at 3 s (3 * 1000 ms)
            // the Runnable clears it, so a second press at 2 s exits but one at 4 s only shows the
            // toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);

        }

    }


}
