/*
 * Runs the Cordova app and passes its lifecycle to FirstPlugin: the plugin is started on create,
 * sign-in is retried silently on each resume, and the answer from the sign-in screen, matched by
 * RC_SIGN_IN, becomes onConnected or onDisconnected.
 */
package com.zaldalia.flypaimon;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import org.apache.cordova.CordovaActivity;

import firstplugin.FirstPlugin.FirstPlugin;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FirstPlugin.start(this);

        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            // Passing true moves the whole task to the back, even when this activity is not the
            // task's root.
            moveTaskToBack(true);
        }

        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs on every resume, so coming back from any screen retries sign-in.
        FirstPlugin.signInSilently();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes are ignored here, including the 5001 that the tests see for the
        // achievement and leaderboard screens.
        if (requestCode == FirstPlugin.RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            // A cancelled or failed sign-in gives an unsuccessful task, so the plugin is marked
            // disconnected.
            if (task.isSuccessful()) {
                FirstPlugin.onConnected(task.getResult());
            } else {
                FirstPlugin.onDisconnected();
            }
        }
    }
}
