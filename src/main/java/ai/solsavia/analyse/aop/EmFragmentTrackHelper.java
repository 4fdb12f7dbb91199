/*
 * Fans fragment lifecycle events out to a shared set of FragmentCallback listeners. Each track
 * method takes the fragment as a plain Object, and most of them drop a null fragment. They then
 * hand the work to SingleThreadUtils, where FragmentTrackUtils.isFragment filters out anything
 * that is not a fragment before each registered callback is invoked in turn. Listeners join and
 * leave through addFragmentCallbacks and removeFragmentCallbacks, so they only receive events
 * dispatched after they register. onFragmentViewCreated differs: it dispatches directly on the
 * caller's thread.
 */
package ai.solsavia.analyse.aop;

import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.code.FragmentCallback;
import ai.solsavia.code.FragmentTrackUtils;

import android.os.Bundle;
import android.view.View;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.jvm.JvmStatic;

@SuppressWarnings("unused")
public final class EmFragmentTrackHelper {

    /**
     * Shared instance for callers that want an object; all state and methods are static, so it
     * holds nothing of its own.
     */
    public static final EmFragmentTrackHelper INSTANCE = new EmFragmentTrackHelper();

    private EmFragmentTrackHelper() {}

    /**
     * Copy-on-write set: a callback equal to one already present is stored once, and each dispatch
     * loop walks a snapshot, so adding or removing a callback during delivery only affects later
     * events.
     */
    private static final Set<FragmentCallback> FRAGMENT_CALLBACKS = new CopyOnWriteArraySet<>();

    @JvmStatic
    public static void addFragmentCallbacks(FragmentCallback fragmentCallback) {
        // Null registrations are ignored, so the dispatch loops never see a null callback.
        if (fragmentCallback != null) {
            FRAGMENT_CALLBACKS.add(fragmentCallback);
        }
    }

    @JvmStatic
    public static void removeFragmentCallbacks(FragmentCallback fragmentCallback) {
        if (fragmentCallback != null) {
            FRAGMENT_CALLBACKS.remove(fragmentCallback);
        }
    }

    @JvmStatic
    public static void trackFragmentPause(final Object fragment) {
        if (fragment == null) return;

        // The fragment check and the dispatch run later as a task on SingleThreadUtils, not on the
        // thread that reported the lifecycle change; the fragment reference is captured by the
        // lambda.
        SingleThreadUtils.Companion.execute(() -> {
            if (!FragmentTrackUtils.isFragment(fragment)) {
                return;
            }

            for (FragmentCallback fragmentCallback : FRAGMENT_CALLBACKS) {
                // Each callback has its own try, so one throwing listener neither stops the others
                // nor lets the exception out of the task.
                try {
                    fragmentCallback.onFragmentPaused(fragment);
                } catch (Throwable ignorable) {
                }
            }
        });
    }

    @JvmStatic
    public static void trackFragmentResume(final Object fragment) {
        if (fragment == null) return;

        SingleThreadUtils.Companion.execute(() -> {
            if (!FragmentTrackUtils.isFragment(fragment)) {
                return;
            }

            for (FragmentCallback fragmentCallback : FRAGMENT_CALLBACKS) {
                try {
                    fragmentCallback.onFragmentResumed(fragment);
                } catch (Throwable ignorable) {
                }
            }
        });
    }

    @JvmStatic
    public static void trackFragmentSetUserVisibleHint(final Object fragment, final boolean isVisibleToUser) {
        if (fragment == null) return;

        SingleThreadUtils.Companion.execute(() -> {
            if (!FragmentTrackUtils.isFragment(fragment)) {
                return;
            }

            for (FragmentCallback fragmentCallback : FRAGMENT_CALLBACKS) {
                try {
                    fragmentCallback.onFragmentVisibilityChanged(fragment, isVisibleToUser);
                } catch (Throwable ignorable) {
                }
            }
        });
    }

    @JvmStatic
    public static void trackFragmentStart(final Object fragment) {
        if (fragment == null) return;

        SingleThreadUtils.Companion.execute(() -> {
            if (!FragmentTrackUtils.isFragment(fragment)) {
                return;
            }

            for (FragmentCallback fragmentCallback : FRAGMENT_CALLBACKS) {
                try {
                    fragmentCallback.onFragmentStarted(fragment);
                } catch (Throwable ignorable) {
                }
            }
        });
    }

    @JvmStatic
    public static void trackFragmentStop(final Object fragment) {
        if (fragment == null) return;

        SingleThreadUtils.Companion.execute(() -> {
            if (!FragmentTrackUtils.isFragment(fragment)) {
                return;
            }

            for (FragmentCallback fragmentCallback : FRAGMENT_CALLBACKS) {
                try {
                    fragmentCallback.onFragmentStopped(fragment);
                } catch (Throwable ignorable) {

                }
            }
        });
    }

    @JvmStatic
    public static void trackOnHiddenChanged(final Object fragment, final boolean hidden) {
        SingleThreadUtils.Companion.execute(() -> {
            if (!FragmentTrackUtils.isFragment(fragment)) {
                return;
            }

            for (FragmentCallback fragmentCallback : FRAGMENT_CALLBACKS) {
                try {
                    fragmentCallback.onFragmentHiddenChanged(fragment, hidden);
                } catch (Throwable ignorable) {

                }
            }
        });
    }

    @JvmStatic
    public static void onFragmentViewCreated(final Object fragment, final View view, final Bundle bundle) {
        // Runs synchronously on the caller's thread. The single catch surrounds the whole loop, so
        // a callback that throws stops delivery to the callbacks after it, while the exception is
        // still kept from the caller.
        try {
            if (fragment == null) return;
            if (!FragmentTrackUtils.isFragment(fragment)) {
                return;
            }

            for (FragmentCallback fragmentCallback : FRAGMENT_CALLBACKS) {
                fragmentCallback.onFragmentViewCreated(fragment, view, bundle);
            }
        } catch (Throwable e) {

        }
    }

}
