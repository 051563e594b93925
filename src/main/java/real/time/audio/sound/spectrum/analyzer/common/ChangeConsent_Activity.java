/*
 * Checks whether this user must be asked for ad consent and stores the answer as an int under
 * "ads_const" in the private "pref_ads" preferences. onCreate requests a consent status update. If
 * the location is in the EEA or unknown, it shows a dialog where Yes stores 0 and No stores 1, and
 * either choice closes the screen. Outside the EEA it stores 0 without asking. If the update
 * fails, nothing is stored and no dialog appears.
 */
package real.time.audio.sound.spectrum.analyzer.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import real.time.audio.sound.spectrum.analyzer.R;

public class ChangeConsent_Activity extends AppCompatActivity {

    SharedPreferences spref;
    SharedPreferences.Editor editor;
    TextView txtConcent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_consent);

        // One editor serves the consent callback and both dialog buttons. Each write is followed
        // by commit(), so the value is saved synchronously before the screen finishes.
        spref = getSharedPreferences("pref_ads",
                Context.MODE_PRIVATE);
        editor = spref.edit();

        txtConcent = findViewById(R.id.txtConcent);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // The listener fires later, after the request completes, so txtConcent must already be
        // bound; the callback writes to it.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.

                if (ConsentInformation.getInstance(getBaseContext()).
                        isRequestLocationInEeaOrUnknown()) {

                    // An unknown location takes the same branch as the EEA, so consent is asked
                    // whenever the region cannot be ruled out.
                    txtConcent.setText("You are in EEA Country "  );
                    showdailog();
                } else {

                    txtConcent.setText("You are not in EEA Country "  );
                    // Outside the EEA the stored value is 0, the same value the Yes button writes.
                    editor.putInt("ads_const", 0);
                    editor.commit();

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.

            }
        });

    }

    private void showdailog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.consent_form_softlightningstudio);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Outside touches cannot dismiss the dialog, so it stays open until the user picks Yes or
        // No.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout yesLayout = dialog.findViewById(R.id.lin_yes);
        LinearLayout noLayout = dialog.findViewById(R.id.lin_no);

        TextView privacyText = dialog.findViewById(R.id.txt_privacy);
        String html = "<a href='https://privacy-policy.example/'>Learn how our partners will collect and use data under our Privacy Policy.</a>";
        privacyText.setText(Html.fromHtml(html));
        // Tapping the text opens the in-app privacy screen. CLEAR_TOP brings an existing instance
        // of that screen forward by clearing activities above it.
        privacyText.setOnClickListener(view -> {
            Intent intent = new Intent(this, Privacy_Policy_activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        yesLayout.setOnClickListener(view -> {

            editor.putInt("ads_const", 0);
            editor.commit();
            dialog.dismiss();
            finish();
        });


        noLayout.setOnClickListener(view -> {

            // The No button stores 1. This is the only path that writes a value other than 0.
            editor.putInt("ads_const", 1);
            editor.commit();
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
