/*
 * Shows the splash layout and, on each resume, starts a thread that sleeps for the configured
 * delay and then opens the main activity and finishes. Only the thread still stored in delayThread
 * navigates, so pausing before the delay ends cancels the navigation and a later resume restarts
 * the full delay.
 */
package com.ixvoza.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoza.app.BaseApp;

import logging.Logger;

import util.MainActivityClass;

import app.res.LayoutIds;

public class SplashScreenActivity extends AppCompatActivity
{
    // The delay of the latest resume; a pause clears it, so an earlier delay opens nothing.
    private volatile Thread delayThread;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.splashScreen);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Passed to Thread.sleep, so it is in milliseconds.
        final long splashDelay = BaseApp.getAppConfig().getSplashDelay();

        delayThread = new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(splashDelay);
                }
                catch(InterruptedException e)
                {
                    // An interrupt is logged, and the finally block may still navigate early.
                    Logger.logError(e, "run: ");
                }
                finally
                {
                    // Identity check: with a 3000 ms delay, resume at 0, pause at 1000 and resume
                    // at 1500; the first thread wakes at 3000, finds a different thread and exits,
                    // and the second navigates at 4500.
                    if (delayThread == this)
                    {
                        startActivity(new Intent(SplashScreenActivity.this, MainActivityClass.get()));
                        SplashScreenActivity.this.finish();
                    }
                }
            }
        };
        delayThread.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The field is volatile, so a sleeping thread sees this null when it wakes.
        delayThread = null;
    }
}
