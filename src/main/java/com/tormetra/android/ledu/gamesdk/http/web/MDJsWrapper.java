/*
 * Base for the JavaScript bridges, holding the activity and WebView they act on. jsAuth decides
 * whether a page call is refused by comparing the shown page's scheme and host with
 * MDApiMethod.BASE_URL. It also offers toast and alert helpers for subclasses.
 */
package com.tormetra.android.ledu.gamesdk.http.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.http.api.MDApiMethod;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * JS接口基类
 *
 */

public class MDJsWrapper {

    protected WebView _webView;
    protected Activity _ctx;

    protected MDJsWrapper(Activity ctx, WebView webView) {
        _webView = webView;
        _ctx = ctx;
    }

    protected void setWebView(WebView webView) {
        _webView = webView;
    }

    /**
     * True when the page shown is not the platform server's, so its call is refused. Pages call on
     * the bridge thread, and the WebView tells its URL only on the UI thread.
     */
    protected boolean jsAuth() {
        // The URL is read inside a task so that it runs on the UI thread, the only thread the
        // WebView allows.
        FutureTask<String> url = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return _webView.getUrl();
            }
        });
        // Activity.runOnUiThread runs the task at once when already on the UI thread, so get below
        // does not wait forever in that case.
        _ctx.runOnUiThread(url);
        try {
            // get blocks the bridge thread until the UI thread has read the URL.
            return jsAuth(url.get());
        } catch (Exception e) {
            // Any failure while reading the URL counts as refused.
            return true;
        }
    }

    protected boolean jsAuth(String url) {
        // A null URL becomes the text "null", which has no scheme, so the check below refuses it.
        Uri page = Uri.parse(String.valueOf(url));
        Uri server = Uri.parse(MDApiMethod.BASE_URL);
        return !(server.getScheme().equals(page.getScheme()) && server.getAuthority().equals(page.getAuthority()));
    }

    public void showTips(String message) {
        Toast.makeText(LeduGameSdkApplication.getApplication(), message,
                Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String title) {
        // The button label comes from the confirm string resource.
        showAlert(title, LeduGameSdkApplication.getApplication().getString(
                MDResourceUtil.getString("confirm")));
    }

    public void showAlert(String title, String btn) {
        AlertDialog quitDialog = new AlertDialog.Builder(_ctx).create();
        quitDialog.setTitle(title);
        quitDialog.setButton(AlertDialog.BUTTON_POSITIVE, btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the button closes the whole activity, not just the dialog.
                        _ctx.finish();
                    }
                });
        quitDialog.show();
    }
}
