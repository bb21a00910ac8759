package com.tormetra.android.ledu.gamesdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tormetra.android.ledu.gamesdk.util.MDActivityManager;

public class LeduBaseActivity extends Activity {

    protected static String TAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getName();
        MDActivityManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MDActivityManager.getAppManager().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        show();
    }

    @Override
    public void onBackPressed() {
        close();
        super.onBackPressed();
    }

    protected void close() {
        finish();
    }

    protected void hide() {
        int visibleValue = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getVisibility();
        if (visibleValue == View.VISIBLE) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.INVISIBLE);
        }
    }

    protected void show() {
        if (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getVisibility() == View.INVISIBLE) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setVisibility(View.VISIBLE);
        }
    }
}
