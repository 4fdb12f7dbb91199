// Stand-in for Play Games Services v2's PlayGames (an AAR only): no player is signed in unless a test sets one.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    static volatile Player player;

    /** Test hook: the player signed in to Play Games on this device (null: none). */
    public static void testSetPlayer(Player signedIn) {
        player = signedIn;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
