// Stand-in for Play Games Services v2's GamesSignInClient (an AAR only): not authenticated, as no player is signed in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(false));
    }

    /** A one-time server auth code for the signed-in player: none here. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        return new Task<>(null, new ApiException(PlayersClient.SIGN_IN_REQUIRED, "Sign in required"));
    }
}
