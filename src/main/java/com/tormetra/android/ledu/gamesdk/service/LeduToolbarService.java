/*
 * Adds a floating ImageView through the window manager when the service is created and removes it
 * when the service is destroyed. Other code shows or hides it by sending messages to the static
 * toolbarHandler. That handler exists only between onCreate and onDestroy, so senders must check
 * it for null. isShowing keeps addView and removeView paired, so repeated show or hide messages do
 * nothing.
 */
package com.tormetra.android.ledu.gamesdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tormetra.android.ledu.gamesdk.LeduCommplatform;
import com.tormetra.android.ledu.gamesdk.LeduGameSdkApplication;
import com.tormetra.android.ledu.gamesdk.util.MDResourceUtil;

/**
 * The floating toolbar button: shown while the service runs, toggled by toolbarHandler
 * (4 shows, 3 hides); a tap opens the user centre.
 */
public class LeduToolbarService extends Service {

    /**
     * Bound to the main looper, so messages sent from any thread touch the view on the UI thread.
     */
    public static Handler toolbarHandler;

    private WindowManager windowManager;
    private ImageView toolbarView;
    private boolean isShowing = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        toolbarView = new ImageView(this);
        toolbarView.setImageResource(MDResourceUtil.getDrawable(this, "md_toolbar_display1"));
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the Application rather than the service as the context for the platform
                // call.
                LeduCommplatform.getInstance(LeduGameSdkApplication.getApplication()).openUserCenter();
            }
        });

        toolbarHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) {
                    showToolbar();
                } else if (msg.what == 3) {
                    hideToolbar();
                }
            }
        };
        // Shown at creation, so starting the service is enough to make the button appear.
        showToolbar();
    }

    @Override
    public void onDestroy() {
        hideToolbar();
        // Cleared so that code checking the field stops sending to a service that is gone.
        toolbarHandler = null;
        super.onDestroy();
    }

    private void showToolbar() {
        if (!isShowing) {
            // From API 26 overlays must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE serves older
            // releases; FLAG_NOT_FOCUSABLE leaves key input with the game window beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // With no x or y set, the button sits at the top-left corner of the screen.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            windowManager.addView(toolbarView, params);
            isShowing = true;
        }
    }

    private void hideToolbar() {
        if (isShowing) {
            windowManager.removeView(toolbarView);
            isShowing = false;
        }
    }
}
