/*
 * Imprint screen that shows text read from a ResourceManager resource inside a WebView. It
 * registers as a ResourceManager listener. When an update is needed, it shows the progress bar and
 * waits for onResourceChanged; otherwise it renders at once. onStop removes the listener and
 * onRestart adds it back, so changes that arrive while the screen is stopped apply only once it
 * returns.
 */
package com.ixvoza.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import app.core.Screen;
import logging.Logger;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.support.ResourceManager;

import com.ixvoza.gui.MaterialProgressBar;
import com.ixvoza.gui.ToolbarActivity;
import com.ixvoza.util.TextViewValidate;

import org.json.JSONException;
import org.json.JSONObject;

public class ImprintActivity extends ToolbarActivity implements ResourceManager.Listener {
    private WebView webView;
    private MaterialProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityImprint);
        initToolbar();
        enableHomeAsUp();
        clearLogo();
        TextViewValidate version = (TextViewValidate) findViewById(ViewIds.versionText);
        version.setText("AppName 13.1.2");

        webView = findViewById(ViewIds.webView);
        progressBar = (MaterialProgressBar) findViewById(ViewIds.progressBar);

        ResourceManager.addListener(this);
        if (ResourceManager.needsUpdate()) {
            progressBar.setVisibility(View.VISIBLE);
            ResourceManager.update();
        } else {
            // The resource is already current, so this renders now instead of waiting for a
            // callback.
            onResourceChanged();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ResourceManager.addListener(this);
        // If an update is still pending, the listener added above renders the text when
        // onResourceChanged is called.
        if (!ResourceManager.needsUpdate()) {
            onResourceChanged();
        }
    }

    @Override
    public void onStop() {
        ResourceManager.removeListener(this);
        super.onStop();
    }

    /**
     * Runs on the UI thread. The progress bar is hidden and the content revealed only after the
     * HTML has been handed to the WebView.
     */
    private void loadImprintText() {
        String text = ResourceManager.readResource("impressum.txt");
        text = parseText(text);
        loadHtml(text);

        progressBar.setVisibility(View.GONE);
        findViewById(ViewIds.imprintContent).setVisibility(View.VISIBLE);
    }

    private void loadHtml(String html) {
        // Loading a blank page first clears whatever the WebView showed before.
        webView.loadUrl("about:blank");

        String webText = "<font size=\"3\">" + html + "</font>";

        // Base64 encoding lets loadData take the markup as is, without characters such as # or %
        // being read as URL syntax.
        String encodedHtml = Base64.encodeToString(webText.getBytes(), Base64.NO_PADDING);
        webView.loadData(encodedHtml, "text/html;charset=UTF-8", "base64");
    }

    /**
     * Expects a JSON object with a "text" field. If parsing fails, the raw text is shown instead,
     * and null or empty input gives "".
     */
    private String parseText(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            return jsonObject.getString("text");
        } catch (JSONException e) {
            Logger.exception(e, "parseValues: ");
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
            return "";
        }
    }

    public void showLicenses(View v) {
        startActivity(new Intent(this, Screen.OPEN_SOURCE_LICENSES.activityClass));
    }

    @Override
    public Screen getSelectedItem() {
        return Screen.INFO;
    }

    @Override
    public void onResourceChanged() {
        Logger.d(tag, "onResourceChanged");
        // runOnUiThread moves the view work onto the main thread, whichever thread calls this
        // method.
        runOnUiThread(this::loadImprintText);
    }
}
