// Stand-in for BaseGameUtils' GameHelper (Play Games sign-in, not served here). Not signed in at
// first; beginUserInitiatedSignIn() signs in and tells the listener; signOut() signs out.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean signedIn;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void beginUserInitiatedSignIn() {
        // Succeeds at once and synchronously; the real helper connects to Play services
        // asynchronously.
        signedIn = true;
        if (listener != null) {
            listener.onSignInSucceeded();
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void signOut() {
        signedIn = false;
    }
}
