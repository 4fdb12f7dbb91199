// Stand-in for the ad SDK's cache listener interface: told when an ad's resource is ready to play.
package com.belrenor.listener;

public interface CacheListener {
    void onReady(String url);
}
