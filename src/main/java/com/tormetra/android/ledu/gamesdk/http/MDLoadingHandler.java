/*
 * Response handler that shows a LeduLoadingDialog over the given Activity when a request starts
 * and dismisses it when the request finishes. It does this before passing each event on to
 * MDAsyncHttpResponseHandler.
 */
package com.tormetra.android.ledu.gamesdk.http;

import android.app.Activity;

import com.tormetra.android.ledu.gamesdk.ui.view.LeduLoadingDialog;

public class MDLoadingHandler extends MDAsyncHttpResponseHandler {

  
    private Activity ctx;


    private LeduLoadingDialog progressDialog;

    public MDLoadingHandler(Activity ctx) {
        this.ctx = ctx;
    }


    @Override
    public void onStart() {
        showLoading();
        super.onStart();
    }
    
    @Override
    public void onFinish() {
        hideLoading();
        super.onFinish();
    }
    
    /**
     * Skipped for a null or finishing Activity; each start makes a new dialog and replaces the one
     * held in the field.
     */
    private void showLoading() {
        if(ctx != null && !ctx.isFinishing()){           
            progressDialog = new LeduLoadingDialog(ctx);
            progressDialog.show();
        }
    }

    private void hideLoading() {
        if(ctx != null && progressDialog != null && progressDialog.isShowing() && !ctx.isFinishing() ){
            progressDialog.dismiss();
        }
    }

   
}
