// Stand-in for Play Games Services v2's GamesSignInClient (an AAR only).
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(PlayGames.player != null));
    }

    /** A one-time server auth code for the signed-in player. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.player == null) {
            return new Task<>(null, new ApiException(PlayersClient.SIGN_IN_REQUIRED, "Sign in required"));
        }
        return new Task<>(UUID.randomUUID().toString());
    }
}
