// Stand-in for Play Games Services v2's Player (an AAR only).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
