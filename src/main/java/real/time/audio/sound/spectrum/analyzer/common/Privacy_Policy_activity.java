/*
 * Opens a screen holding a WebView and loads a fixed policy page into it. The progress bar stays
 * visible until the first page finishes loading.
 */
package real.time.audio.sound.spectrum.analyzer.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import real.time.audio.sound.spectrum.analyzer.R;

/**
 * Shows the privacy policy page; the progress bar is hidden once the page has loaded.
 */
public class Privacy_Policy_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        WebView webView = findViewById(R.id.privacy_webview);
        // The client is set before loading, so onPageFinished is received; with a WebViewClient
        // set, links also open inside this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl("https://privacy-policy.example/");
    }
}
