// Stand-in for Play Games Services v2's PlayersClient (an AAR only): no player is signed in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    /** Status code of a call that needs a signed-in player. */
    static final int SIGN_IN_REQUIRED = 4;

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "Sign in required"));
    }
}
