/*
 * Tags each fragment's root view and its descendants with the fragment class name under a shared
 * view tag id. It also sets the activity window's root view tag to an empty string, and caches a
 * weak reference to the fragment by class name. Screen events go through
 * PageTracker.trackFragmentViewScreen on resume, on unhide and on becoming user-visible. Each of
 * these is gated by shouldTrackFragment, which consults visibleFragments, so a fragment sends one
 * screen event per visible period. Hide, loss of user visibility and pause remove the fragment
 * from the set, which allows the next appearance to send again.
 */
package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.Set;

public class FragmentTracker implements ai.solsavia.code.FragmentCallback {

    public static final String TAG = "\u02bb\u02bc\u02bd\u02bf: ";
    /**
     * A fragment is added only after its screen event is sent. It is removed on hide, on loss of
     * user visibility or on pause.
     */
    public final Set<Object> visibleFragments = new WeakHashSet<Object>();

    @Override
    public void onFragmentViewCreated(Object fragment, View v, Bundle savedInstanceState) {
        try {
            // A null fragment or view throws here, and the catch below logs it.
            String className = fragment.getClass().getName();

            // 给 Fragment 根 view 打标
            v.setTag(ai.solsavia.sdk.code.R.id.em_analytics_tag_view_fragment_name, className);

            // Only a ViewGroup root has children to tag.
            if (v instanceof ViewGroup) {
                tagChildViews(className, (ViewGroup) v);
            }

            Context ctx = v.getContext();
            Activity activity = ViewUtils.getActivity(ctx, v);
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    View dv = window.getDecorView();
                    // Runs on every fragment view creation and resets the window root's tag to the
                    // empty string each time.
                    dv.getRootView().setTag(
                            ai.solsavia.sdk.code.R.id.em_analytics_tag_view_fragment_name, "");
                }
            }

            // fragmentCache is keyed by class name, so a newer fragment of the same class replaces
            // the older entry.
            if (!TextUtils.isEmpty(className)) {
                ai.solsavia.code.FragmentTrackUtils.fragmentCache
                        .put(className, new WeakReference<>(fragment));
            }
        } catch (Throwable th) {
            ai.solsavia.code.ErrorLogger.logError(
                    new StringBuilder(), TAG, "onViewCreated failed: ", th);
        }
    }

    @Override
    public void onFragmentResumed(Object fragment) {
        try {
            // shouldTrackFragment：过滤不需要埋点的 Fragment
            if (shouldTrackFragment(fragment)) {
                // The event is sent before the fragment joins the set. If sending throws, the add
                // is skipped, and the next resume tries again.
                ai.solsavia.code.PageTracker.trackFragmentViewScreen(fragment);
                visibleFragments.add(fragment);
            }
        } catch (Throwable th) {
            ai.solsavia.code.ErrorLogger.logError(
                    new StringBuilder(), TAG, "onResume failed: ", th);
        }
    }

    @Override
    public void onFragmentStopped(Object fragment) {
    }

    @Override
    public void onFragmentStarted(Object fragment) {
    }

    @Override
    public void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        try {
            if (fragment == null) {
                DevLogKt.logD(TAG + "onHiddenChanged fragment is null, return");
                return;
            }
            // Hiding sends nothing. It only clears the set entry, so the next unhide can send a
            // new event.
            if (hidden) {
                // 隐藏：从可见 Fragment 集合移除
                visibleFragments.remove(fragment);
                DevLogKt.logD(TAG + "fragment hidden is true, return");
                return;
            }
            if (shouldTrackFragment(fragment)) {
                // 显示：触发屏幕埋点并加入可见集合
                ai.solsavia.code.PageTracker.trackFragmentViewScreen(fragment);
                visibleFragments.add(fragment);
            }
        } catch (Throwable th) {
            ai.solsavia.code.ErrorLogger.logError(
                    new StringBuilder(), TAG, "onHiddenChanged failed: ", th);
        }
    }

    @Override
    public void onFragmentVisibilityChanged(Object fragment, boolean isVisibleToUser) {
        try {
            if (fragment == null) {
                DevLogKt.logD(TAG + "setUserVisibleHint: fragment is null, return");
                return;
            }
            // Losing user visibility works like hiding: the entry is removed and no event is sent.
            if (!isVisibleToUser) {
                visibleFragments.remove(fragment);
                DevLogKt.logD(TAG + "setUserVisibleHint fragment isVisibleToUser is false,return");
                return;
            }
            if (shouldTrackFragment(fragment)) {
                ai.solsavia.code.PageTracker.trackFragmentViewScreen(fragment);
                visibleFragments.add(fragment);
            }
        } catch (Throwable th) {
            ai.solsavia.code.ErrorLogger.logError(
                    new StringBuilder(), TAG, "setUserVisibleHint failed: ", th);
        }
    }

    @Override
    public void onFragmentPaused(Object fragment) {
        // Removal allows a resume after a pause to send again. For example: resume sends an event,
        // pause removes the fragment, and the next resume sends another.
        if (fragment != null) {
            visibleFragments.remove(fragment);
        }
    }

    /**
     * The set check returns false for a fragment that has already sent an event. A resume followed
     * by a user-visible callback therefore tracks once.
     */
    public final boolean shouldTrackFragment(Object fragment) {
        if (!ai.solsavia.code.FragmentTrackUtils.shouldTrackFragment(fragment)) return false;
        if (visibleFragments.contains(fragment)) {
            DevLogKt.logD(TAG + "pageFragment contains, return");
            return false;
        }
        if (!ai.solsavia.code.FragmentTrackUtils.isFragmentVisible(fragment)) {
            DevLogKt.logD(TAG + "fragment is not visible, return");
            return false;
        }
        return true;
    }

    /**
     * Tags every child before descending into it. ListView, GridView, Spinner and RadioGroup are
     * tagged but not entered. An empty name tags nothing. Each recursive call catches its own
     * errors, so a failure deep in the tree stops only that subtree, and the parent loop goes on.
     */
    public static void tagChildViews(String fragmentName, ViewGroup viewGroup) {
        try {
            if (TextUtils.isEmpty(fragmentName)) return;

            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = viewGroup.getChildAt(i);
                v.setTag(ai.solsavia.sdk.code.R.id.em_analytics_tag_view_fragment_name, fragmentName);
                // 递归标记子 ViewGroup（跳过 ListView/Spinner 等）
                if (v instanceof ViewGroup
                        && !(v instanceof ListView)
                        && !(v instanceof android.widget.GridView)
                        && !(v instanceof android.widget.Spinner)
                        && !(v instanceof android.widget.RadioGroup)) {
                    tagChildViews(fragmentName, (ViewGroup) v);
                }
            }
        } catch (Throwable th) {
            ai.solsavia.code.ErrorLogger.logError(
                    new StringBuilder(), TAG, "traverseView failed: ", th);
        }
    }
}
