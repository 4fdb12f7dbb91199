/*
 * Registers two new fragment callback objects, a FragmentTracker and a FragmentPageTracker, with
 * EmFragmentTrackHelper; each call adds a new pair.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.aop.EmFragmentTrackHelper;

public class FragmentTrackRegistrar {

    public void registerCallbacks() {
        FragmentTracker tracker = new FragmentTracker();
        EmFragmentTrackHelper.addFragmentCallbacks(tracker);
        FragmentPageTracker pageTracker = new FragmentPageTracker();
        EmFragmentTrackHelper.addFragmentCallbacks(pageTracker);
    }

}
