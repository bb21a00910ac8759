package com.tormetra.android.ledu.gamesdk.http.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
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

    protected void setVebView(WebView webView) {
        _webView = webView;
    }

    protected boolean jsAuth() {
        return jsAuth(_webView.getUrl());
    }

    protected boolean jsAuth(String url) {
        return false;
    }

    public void showTips(String message) {
        Toast.makeText(LeduGameSdkApplication.getApplication(), message,
                Toast.LENGTH_SHORT).show();
    }

    public void showAlert(String title) {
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
                        _ctx.finish();
                    }
                });
        quitDialog.show();
    }
}
