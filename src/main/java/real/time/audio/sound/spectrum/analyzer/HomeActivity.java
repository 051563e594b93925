/*
 * Shows the launcher menu and opens one of two measuring screens. A runtime-registered receiver
 * finishes this screen when the "ACTION_CLOSE" broadcast arrives. Back opens the exit prompt
 * instead of closing directly.
 */
package real.time.audio.sound.spectrum.analyzer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import real.time.audio.sound.spectrum.analyzer.common.ExitActivity;

/**
 * Launcher screen: opens the sound level meter pages or the stand-alone band screen. Back asks
 * through ExitActivity, whose yes broadcasts "ACTION_CLOSE" and so closes this screen too.
 */
public class HomeActivity extends AppCompatActivity {

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sls_activity_home);

        findViewById(R.id.linSLM).setOnClickListener(v -> {
            // Set before starting, so MainActivity opens on the level meter page, whatever page an
            // earlier launch left.
            MainActivity.StartPage = 0;
            startActivity(new Intent(this, MainActivity.class));
        });
        findViewById(R.id.linSpect).setOnClickListener(v ->
                startActivity(new Intent(this, FiltersActivity.class)));

        IntentFilter filter = new IntentFilter("ACTION_CLOSE");
        // From Android 13 on, a runtime receiver must declare whether it is exported; this one
        // only takes broadcasts from the app itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered would leak this
        // activity.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish here; the screen closes only through the broadcast.
        startActivity(new Intent(this, ExitActivity.class));
    }
}
