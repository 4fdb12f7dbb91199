/*
 * Reflection helpers for fragment screen-view tracking, covering androidx, platform and
 * support-library fragments without linking to any of them. The probe methods call the fragment's
 * own method by name and return false or null on any failure. shouldTrackFragment filters out
 * fragments that must not be tracked, and isFragmentVisible combines the probes for a fragment and
 * its parent. getFragmentFromView reads a fragment class name from view tags, and
 * getFragmentFromCache turns that name into an instance stored in fragmentCache.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import java.lang.ref.WeakReference;

public class FragmentTrackUtils {

    public static final String LOG_PREFIX = "ʼʿ: ";

    /**
     * Max size Integer.MAX_VALUE, so entries are not evicted for size in practice; values are
     * weak, so a cached instance can be collected and is then rebuilt on the next lookup.
     */
    public static final LruCache<String, WeakReference<Object>> fragmentCache = new LruCache<>(Integer.MAX_VALUE);

    public static boolean isHidden(Object fragment) {
        try {
            // Any failure, whether a null fragment, a missing method or a non-Boolean result,
            // yields false; the two probes below behave the same way.
            Object result = fragment.getClass().getMethod("isHidden", new Class[0]).invoke(fragment, new Object[0]);
            return ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean getUserVisibleHint(Object fragment) {
        try {
            Object result = fragment.getClass().getMethod("getUserVisibleHint", new Class[0]).invoke(fragment, new Object[0]);
            return ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isResumed(Object fragment) {
        try {
            Object result = fragment.getClass().getMethod("isResumed", new Class[0]).invoke(fragment, new Object[0]);
            return ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Each fragment class is looked up in turn; a library that is absent throws
     * ClassNotFoundException, which is swallowed, so the next one is tried.
     */
    public static boolean isFragment(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            Class<?> androidxFragmentClass = Class.forName("androidx.fragment.app.Fragment");
            if (androidxFragmentClass.isInstance(obj)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            Class<?> appFragmentClass = Class.forName("android.app.Fragment");
            if (appFragmentClass.isInstance(obj)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            Class<?> supportFragmentClass = Class.forName("android.support.v4.app.Fragment");
            if (supportFragmentClass.isInstance(obj)) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Returns null when the call fails or the result is not an Activity, since the failed cast
     * throws before the assignment.
     */
    public static Activity getActivityFromFragment(Object fragment) {
        Activity activity = null;
        try {
            activity = (Activity) fragment.getClass().getMethod("getActivity", new Class[0]).invoke(fragment, new Object[0]);
            return activity;
        } catch (Throwable ignored) {
            return activity;
        }
    }

    /**
     * Tracks only a non-null fragment when screen-view auto-tracking is on, its activity is not on
     * the ignore list and it is not Glide's request-manager fragment. A null activity skips the
     * ignore check.
     */
    public static boolean shouldTrackFragment(Object fragment) {
        if (fragment == null) {
            SLogKt.sLogD(LOG_PREFIX + "fragment is null, return");
            return false;
        }
        if (!AnalyseManager.getInstance().isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW)) {
            SLogKt.sLogD(LOG_PREFIX + "AutoTrackEventType TRACK_SCREEN_VIEW ignored, return: " + fragment);
            return false;
        }
        Activity activity = getActivityFromFragment(fragment);
        if (activity != null && AnalyseManager.getInstance().isAutoTrackAppViewScreenIgnored(activity.getClass())) {
            SLogKt.sLogD(LOG_PREFIX + "Activity AutoTrackAppViewScreen ignored is false, return: " + fragment);
            return false;
        }
        if (!"com.bumptech.glide.manager.SupportRequestManagerFragment".equals(fragment.getClass().getCanonicalName())) {
            return true;
        }
        SLogKt.sLogD(LOG_PREFIX + "fragment is SupportRequestManagerFragment, return: " + fragment);
        return false;
    }

    /**
     * A failed getParentFragment is treated as having no parent. A fragment counts as visible only
     * when it is not hidden, its user-visible hint is true and it is resumed. When a parent
     * exists, the parent must pass the same three checks.
     */
    public static boolean isFragmentVisible(Object fragment) {
        Object parentFragment;
        try {
            parentFragment = fragment.getClass().getMethod("getParentFragment", new Class[0]).invoke(fragment, new Object[0]);
        } catch (Throwable e) {
            ErrorLogger.logError(new StringBuilder(), LOG_PREFIX, "getParentFragmentMethod failed: ", e);
            parentFragment = null;
        }
        try {
            if (parentFragment == null) {
                if (isHidden(fragment) || !getUserVisibleHint(fragment) || !isResumed(fragment)) {
                    return false;
                }
            } else if (isHidden(fragment) || !getUserVisibleHint(fragment) || !isResumed(fragment) || isHidden(parentFragment) || !getUserVisibleHint(parentFragment) || !isResumed(parentFragment)) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            ErrorLogger.logError(new StringBuilder(), LOG_PREFIX, "isFragmentVisible failed: ", e);
            return false;
        }
    }

    /**
     * Finds the fragment name first from the view's own tags, preferring the second tag when it is
     * non-empty. Failing that, it tries the nearest tagged ancestor, but only when the activity's
     * window is active and its root view carries the tag. The name is resolved through
     * getFragmentFromCache, and any failure returns null.
     */
    public static Object getFragmentFromView(final View view, Activity activity) {
        Window window;
        if (view == null) {
            return null;
        }
        try {
            String fragmentName = (String) view.getTag(R.id.em_analytics_tag_view_fragment_name);
            String fragmentName2 = (String) view.getTag(R.id.em_analytics_tag_view_fragment_name2);
            if (!TextUtils.isEmpty(fragmentName2)) {
                fragmentName = fragmentName2;
            }
            if (TextUtils.isEmpty(fragmentName)) {
                if (activity == null) {
                    activity = ViewUtils.getActivity(view.getContext(), view);
                }
                // The activity is derived from the view's context when the caller passes null; the
                // ancestor walk is skipped when no active window with a tagged root is found.
                if (activity != null && (window = activity.getWindow()) != null && window.isActive() && window.getDecorView().getRootView().getTag(R.id.em_analytics_tag_view_fragment_name) != null) {
                    try {
                        // Walk up the parents until one carries a fragment name
                        ViewParent parent = view.getParent();
                        String parentFragmentName = null;
                        while (TextUtils.isEmpty(parentFragmentName) && (parent instanceof View)) {
                            View parentView = (View) parent;
                            parentFragmentName = (String) parentView.getTag(R.id.em_analytics_tag_view_fragment_name);
                            parent = parentView.getParent();
                        }
                        // When no ancestor carries a name this stays null, and
                        // getFragmentFromCache then returns null.
                        fragmentName = parentFragmentName;
                    } catch (Throwable e) {
                        fragmentName = "";
                    }
                }
            }
            return getFragmentFromCache(fragmentName);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the cached instance while its weak reference is still alive. Otherwise it builds a
     * fresh instance of className through its no-arg constructor and caches it. The result is a
     * newly constructed object, not one taken from a fragment manager. An empty name, a missing
     * class or a class without an accessible no-arg constructor gives null.
     */
    public static Object getFragmentFromCache(final String className) {
        Object fragment;
        try {
            if (!TextUtils.isEmpty(className)) {
                LruCache<String, WeakReference<Object>> lruCache = fragmentCache;
                WeakReference<Object> weakReference = lruCache.get(className);
                if (weakReference != null && (fragment = weakReference.get()) != null) {
                    return fragment;
                }
                Object newInstance = Class.forName(className).newInstance();
                lruCache.put(className, new WeakReference<>(newInstance));
                return newInstance;
            }
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(new StringBuilder(), LOG_PREFIX, "getFragmentFromCache failed: ", e);
            return null;
        }
    }
}
