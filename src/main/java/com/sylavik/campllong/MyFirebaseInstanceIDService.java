/*
 * Keeps the server's record of this device in step with its messaging token. On a refresh, an
 * already stored token means the device is known, so old and new tokens are POSTed to SERVER_URL
 * and the reply is stored as "gcm_PK"; the new token is saved only if that POST succeeds. A first
 * token is saved directly, and whenever "gcm_PK" is still empty a GetGCM task GETs SERVER_URL with
 * the token to obtain one. Both values live in the default shared preferences that MainActivity
 * and MenuInici also read.
 */
package com.sylavik.campllong;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Es crida quan es genera o s'actualitza el token d'instància.
     */
    @Override
    public void onTokenRefresh() {
        // Obtenim el token d'instancia actualitzat
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // Enviem el token al servidor
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Order matters: registroServidor must run before saveTokenToPrefs, because it sends the
     * still-stored old token as oldregId.
     */
    private void sendRegistrationToServer(String token) {
        // Si ja hi ha un token emmagatzemat a les preferències...
        if (getTokenFromPrefs() != null) {
            // Cal enviar el nou token cap al servidor (via registroServidor)
            if (!registroServidor(token)) {
                // Returning here keeps the old token in preferences, so the next refresh again
                // sends that old token as oldregId.
                return; // el servidor encara té el token antic: no el canviem
            }
        }
        saveTokenToPrefs(token);
        Log.d(TAG, "Token guardat a preferències: " + token);
        // Covers the first-token case, where no POST ran and gcm_PK is still empty, and a device
        // whose earlier key request failed.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("gcm_PK", "")
                .equals("") && !getTokenFromPrefs().equals("")) {
            new GetGCM().execute("");
        }
    }

    /**
     * Desa el token a les preferències
     *
     * @param token Token d'instància
     */
    private void saveTokenToPrefs(String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("registration_id", token);
        editor.apply();

    }


    /**
     * Recuperem el token de les preferències
     *
     * @return El token desat, o null si no n'hi ha
     */
    public String getTokenFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The null default lets sendRegistrationToServer tell "never saved" apart from a saved
        // value.
        return prefs.getString("registration_id", null);
    }

    /**
     * Desem el gcm_PK a les preferences
     *
     * @param gcmPK Clau primaria del dispositiu
     */
    public void setGCM_PK(String gcmPK) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("gcm_PK", gcmPK);
        editor.apply();
        Log.v(TAG, "GUARDEM gcm_PK: " + gcmPK);
    }

    /**
     * Returns true only when post completes without IOException, and the reply body then replaces
     * gcm_PK. Example: stored token A, new token B and key 42 give a body with oldregId=A,
     * regId=B, gcm_PK=42 and usu_pk from CommonUtilities.
     */
    private boolean registroServidor(String nouToken) {
        boolean registrado = false;
        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String gcm_PK = prefs.getString("gcm_PK", "");
        params.put("oldregId", getTokenFromPrefs());
        params.put("regId", nouToken);
        params.put("gcm_PK", gcm_PK);
        params.put("usu_pk", CommonUtilities.USU_PK);
        try {
            // Invoquem l'script de registre
            String result = post(CommonUtilities.SERVER_URL, params);
            registrado = true;
            setGCM_PK(result); // Guardem la clau primaria del dispositiu

        } catch (IOException e) {
            e.printStackTrace();
        }

        return registrado;
    }


    /**
     * Sends params as a form-encoded POST and returns the response body, throwing IOException on a
     * connection failure or any status other than 200; a malformed endpoint becomes
     * IllegalArgumentException.
     */
    private static String post(String endpoint, Map<String, String> params) throws IOException {
        URL url;
        try {

            url = new URL(endpoint);

        } catch (MalformedURLException e) {

            throw new IllegalArgumentException("invalid url: " + endpoint);

        }

        StringBuilder bodyBuilder = new StringBuilder();
        // Entries are joined as key=value with '&' between them and none after the last; a HashMap
        // has no fixed order, so {regId=B, gcm_PK=42} may come out as "gcm_PK=42&regId=B".
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // Creem els parametres
        while (iterator.hasNext()) {

            Map.Entry<String, String> param = iterator.next();

            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }

        }

        String body = bodyBuilder.toString();

        Log.v(TAG, "Posting '" + body + "' to " + url);

        // getBytes() uses the platform default charset, which is UTF-8 on Android, matching the
        // declared content type.
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;

        try {

            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The fixed length must equal the number of bytes written below, or the write fails;
            // it also lets the body stream without being buffered.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Escrivim la sol.licitud

            OutputStream out = conn.getOutputStream();

            out.write(bytes);
            out.close();
            // Llegim la resposta

            InputStream stream = conn.getInputStream();
            // getInputStream itself throws IOException for 4xx and 5xx statuses, so those never
            // reach the status check below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            StringBuilder sb = new StringBuilder();
            int cp;
            // Reads one char at a time, so line breaks in the reply are kept, unlike GetGCM, which
            // joins lines without them.
            while ((cp = reader.read()) != -1) {
                sb.append((char) cp);
            }

            String contentAsString = sb.toString();

            int status = conn.getResponseCode();

            // Only exactly 200 counts as success; 201 or 204, for example, also throw, after the
            // body has been read.
            if (status != 200) {

                throw new IOException("Post failed with error code " + status);

            }
            return contentAsString;

        } finally {

            // disconnect runs on both the return path and the exception path.
            if (conn != null) {

                conn.disconnect();

            }

        }

    }

    /**
     * Same request and storage as MainActivity.GetGCM: GETs SERVER_URL with regId and stores a
     * reply that is neither empty nor "error" as gcm_PK.
     */
    private class GetGCM extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String resultat = "";
            HttpResponse resposta = null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String REG_ID = prefs.getString("registration_id", "");
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(CommonUtilities.SERVER_URL + "?regId=" + REG_ID);
                Log.i("CRIDA", CommonUtilities.SERVER_URL + "?regId=" + REG_ID);
                resposta = httpClient.execute(httpGet);

            } catch (Exception e) {
                resultat = "error";
            }
            try {
                // A failed request leaves resposta null, so this dereference throws and the result
                // also becomes "error".
                BufferedReader rd = new BufferedReader(new InputStreamReader(resposta
                        .getEntity().getContent()));
                String line = "";

                while ((line = rd.readLine()) != null) {
                    resultat += line;
                }


            } catch (Exception e) {
                resultat = "error";
            }

            return resultat;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("NEW GCM", result);
            if (!result.equals("") && !result.equals("error")) {
                // Guardem el valor a les prefs
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("gcm_PK", result);
                Log.i("GUARDEM gcm_PK", "gcm_PK=" + result);
                editor.apply();

            }
        }
    }

}
