/*
 * Defers an initialisation until an activity exists. The first onActivityCreated seen while the
 * manager is waiting clears that flag, unregisters this callback and hands initWhenReady(key,
 * listener) to ExecutorUtils.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.InitListener;
import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.utils.ExecutorUtils;

import android.app.Activity;
import android.os.Bundle;

public class InitLifecycleCallback extends ActivityLifecycleAdapter {

    public final InitManager manager;
    public final String key;
    public final InitListener listener;

    public InitLifecycleCallback(InitManager manager, String key, InitListener listener) {
        this.manager = manager;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (manager.waitingForActivity) {
            // Clearing the flag first means a later creation that still reaches this callback
            // skips the branch, so initialisation is scheduled only once.
            InitManager.setWaitingForActivity(manager, false);
            LifecycleManager.removeOnActivityLifecycleCallback(this);
            ExecutorUtils.execute(() -> manager.initWhenReady(key, listener));
        }
    }

}
