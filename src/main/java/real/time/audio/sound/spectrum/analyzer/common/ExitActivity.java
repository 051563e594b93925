/*
 * Exit confirmation screen. Yes sends an "ACTION_CLOSE" broadcast and finishes, No just finishes,
 * the rate row opens this app's store page, and the privacy text opens the privacy screen.
 * onCreate decrypts PrefManager.host_url with an AES key built from ItemClickSupport.password into
 * adurl. adurl is the base for the form POSTs to "updatecount.php" and "getadexit.php", which the
 * two AsyncTask subclasses run off the main thread. Back presses are ignored, so this activity
 * finishes itself only through Yes or No.
 */
package real.time.audio.sound.spectrum.analyzer.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import real.time.audio.sound.spectrum.analyzer.R;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;

    ListView listView;
    RecyclerView ad_recycle_view;

    LinearLayout btnYes, btnNo, btnrate;
    TextView txt_privacy;

    private static SecretKeySpec secret;

    String adurl = "";
    int success = 0;

    /**
     * Base64-decodes the text without line wrapping, decrypts it with AES in ECB mode with PKCS5
     * padding, and reads the bytes as UTF-8. A wrong key or damaged input throws, for example
     * BadPaddingException, and onCreate catches any exception, leaving adurl at its initial value.
     */
    public String decryptMsg(String cipherText, SecretKey secret_key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidParameterSpecException, InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {


        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret_key);
        byte[] decryptedTextBytes = null;
        byte[] cipherTextBytes = Base64.decode(cipherText, Base64.NO_WRAP);
        decryptedTextBytes = cipher.doFinal(cipherTextBytes);

        return new String(decryptedTextBytes, "UTF-8");
    }

    /**
     * The key is the UTF-8 bytes of the shared password, used as is. Cipher.init rejects it with
     * InvalidKeyException unless it is 16, 24 or 32 bytes long. The key is also kept in the static
     * field secret.
     */
    public static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {

        byte[] key = (ItemClickSupport.password).getBytes("UTF-8");
        secret = new SecretKeySpec(key, "AES");
        return secret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists from API 21. It needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // translucent status cleared before the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.exit_color));

        }

        setContentView(R.layout.adview_layout_exit);

        mContext = this;

        try {
            adurl = decryptMsg(PrefManager.host_url, generateKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-argument overload binds views and listeners, so it must run after the layout is
        // inflated above; otherwise findViewById would return null.
        setContentView();
    }

    private void setContentView() {

        btnYes = findViewById(R.id.btnyes);
        btnNo = findViewById(R.id.btnno);
        btnrate = findViewById(R.id.lin_rate);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);


        txt_privacy = findViewById(R.id.txt_privacy);
        String html = "<a href='https://privacy-policy.example/" + "'>Privacy Policy.</a>";
        Spanned result = Html.fromHtml(html);
        txt_privacy.setText(result);

        txt_privacy.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, Privacy_Policy_activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });


        btnrate.setOnClickListener(view -> {
            // The web store address is built from this app's own package name. NEW_TASK lets the
            // browser or store start in its own task.
            String url = "http://play.google.com/store/apps/details?id=" + mContext.getApplicationContext().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });


    }

    @Override
    public void onClick(View v) {


        // Only Yes and No use this listener; the rate row and privacy text have their own lambdas.
        switch (v.getId()) {
            case R.id.btnyes:

                // Yes announces the exit through an implicit broadcast before finishing itself; No
                // only finishes.
                Intent broadcastIntent = new Intent("ACTION_CLOSE");
                sendBroadcast(broadcastIntent);
                finish();
                break;

            case R.id.btnno:
                finish();
                break;

        }
    }

    /**
     * Sends the click report on a background thread, since network calls on the main thread throw
     * NetworkOnMainThreadException. The first argument is the clicked package name.
     */
    private class UpdateCounter extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            updateCounter(strings[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * POSTs form fields naming this app, the clicked package and ad type "2", and only logs the
     * reply. Protocol and I/O errors end the call with no result.
     */
    private void updateCounter(String packageName) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl + "updatecount.php");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", packageName));
            nameValuePairs.add(new BasicNameValuePair("adtype", "2"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String jsonString = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + jsonString);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
    }

    private void gotoAppStore(String appName, String packageName) {
        // The counter request runs in parallel and does not wait for or affect the store launch.
        new UpdateCounter().execute(packageName);
        try {
            // Tries the market: scheme first. If no installed app handles it,
            // ActivityNotFoundException falls back to the web store address for the same package.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Runs getAdDataExit on a background thread for the same main-thread network reason as
     * UpdateCounter.
     */
    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private void getAdDataExit() {
        HttpClient httpClient = new DefaultHttpClient();

        // The ArrayList capacity of 3 is only an initial size; a single field is sent.
        HttpPost httpPost = new HttpPost(adurl + "getadexit.php");
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpClient.execute(httpPost);
            String jsonString = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + jsonString);

            JSONObject jsonObj = new JSONObject(jsonString);
            // success is stored in an instance field from the background thread. A missing key
            // throws JSONException, which is caught below and leaves success at 0.
            success = jsonObj.getInt("success");
            if (success == 1) {
                JSONArray arr_ads = jsonObj.getJSONArray("data"); // get top level json array
                // Each entry must have app_name, app_desc, package_name and app_icon. A missing
                // key throws and stops the loop at that entry.
                for (int i = 0; i < arr_ads.length(); i++) {
                    JSONObject explrObject = arr_ads.getJSONObject(i);
                    String appname = explrObject.getString("app_name");
                    String appdesc = explrObject.getString("app_desc");
                    String package_name = explrObject.getString("package_name");
                    String appicon = explrObject.getString("app_icon");

                }
            }

        } catch (IOException | JSONException e) {
        }
    }

    /**
     * Holds references to a list row's icon and texts so a row's views can be looked up once.
     */
    static class RecordHolder {
        ImageView appIcon;
        TextView appName, appDescription;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active. A network that is still
     * connecting also counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    private void callWhenAdNotVisible() {

    }

    /**
     * Back presses are consumed without calling super, so the system back gesture does not close
     * this screen.
     */
    @Override
    public void onBackPressed() {

    }


}
