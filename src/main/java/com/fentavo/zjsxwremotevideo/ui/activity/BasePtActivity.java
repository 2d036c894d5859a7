package com.fentavo.zjsxwremotevideo.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentavo.zjsxwremotevideo.XwVideoApp;

/**
 * Base of the app's screens: keeps XwVideoApp's activity stack and visible-activity count up to date,
 * remembers which activity is in front and shows toasts.
 */
public class BasePtActivity extends AppCompatActivity {

    /** Class name of the activity that came to the front last. */
    private static volatile String sTopActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XwVideoApp.getInstance().pushActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XwVideoApp.setIsAppRunningFront(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sTopActivity = getClass().getName();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XwVideoApp.setIsAppRunningFront(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XwVideoApp.getInstance().popActivity(this);
    }

    /** Fully qualified class name of the activity in front, e.g. "...ui.activity.MainActivity". */
    public String getTopActivity() {
        return sTopActivity;
    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BasePtActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
