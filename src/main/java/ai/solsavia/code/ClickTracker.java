/*
 * Turns view clicks into "#app_click" analytics events. trackViewOnClick runs each click through
 * several filters in order: null view, click tracking disabled, repeat within 300 ms, keyboard
 * view, and ignored class, view, activity or fragment. It then injects click info and adds view
 * and activity properties before tracking. Repeats are detected through lastClickTimes, a static
 * map shared by all calls and keyed by the source's hashCode. buildProperties, reportClick and
 * getExpandableItemProperties are separate helpers for page info, already-resolved click targets,
 * and adapter-supplied expandable list item properties.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.ExpandableListViewItemTrackProperties;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.util.JsonUtils;
import ai.solsavia.analyse.util.PropertyUtils;
import ai.solsavia.common.log.DevLogKt;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.JvmStatic;

import org.json.JSONObject;

public final class ClickTracker {

    public static final String TAG = "\u02bb\u02bc\u02bd\u02c8: ";
    public static final String logPrefix = TAG;

    /**
     * Maps a source's hashCode to the elapsedRealtime of its last accepted click. Insertion order
     * is kept, and no entries are removed here.
     */
    public static final Map<Integer, Long> lastClickTimes = new LinkedHashMap<>();

    public static final ClickHandler handler = new ClickHandler();

    public static final class ClickHandler {

        @JvmStatic
        public final void trackViewOnClick(View v, boolean suppressInteralJson) {
            // Every failure is logged rather than rethrown, so a tracking error never escapes into
            // the app's click handling.
            try {
                if (v == null) return;
                if (isClickTrackingDisabled()) return;
                // This runs before the keyboard and target checks, so a click later dropped by
                // those filters still updates the timestamp.
                if (isDuplicateClick(v)) return;
                if (KeyboardViewDetector.isKeyboardView(v)) return;

                // A null source makes createClickTarget take the Context from the view.
                PageContext t = createClickTarget(null, v, v.getClass());
                if (t == null) return;

                JSONObject p = ClickPropertyInjector.injectClickInfo(t, new JSONObject(), suppressInteralJson);
                // A null result from the injector ends tracking without an event.
                if (p == null) return;

                handler.reportViewClick(p, v);
            } catch (Throwable th) {
                ai.solsavia.code.ErrorLogger.logError(
                        new StringBuilder(), TAG, " trackViewOnClick error: ", th);
            }
        }

        /**
         * Fragment page info takes priority, and activity info is used only when there is no
         * fragment. With both null the result is an empty object.
         */
        public final JSONObject buildProperties(Activity a, Object fragment) {
            JSONObject properties = new JSONObject();
            if (fragment != null) {
                JSONObject fpi = ai.solsavia.code.PageInfoHelper.getFragmentPageInfo(a, fragment);
                ai.solsavia.analyse.util.JsonUtils.Companion.mergeJSONObject(fpi, properties);
            } else if (a != null) {
                JSONObject apinfo = ai.solsavia.code.PageInfoHelper.getActivityPageInfo(a);
                ai.solsavia.analyse.util.JsonUtils.Companion.mergeJSONObject(apinfo, properties);
            }

            return properties;
        }

        /**
         * t must not be null. A null t.view skips the view properties, but the event is still
         * tracked.
         */
        public final void reportClick(JSONObject properties, PageContext t) {
            try {
                View view = t.view;
                if (view != null) {
                    // Uses the activity already resolved into the target, and looks it up from the
                    // view's context only when that is null.
                    Activity a = t.activity != null ? t.activity
                            : ViewUtils.getActivity(view.getContext(), t.view);
                    ViewUtils.addViewProperties(a, t.view, properties);
                }

                AnalyseManager.getInstance().trackInternal("#app_click", properties);
            } catch (Throwable e) {
                // Errors here are printed and logged, so the caller sees no exception.
                e.printStackTrace();
                ThrowableLogger.logWarning(e, new StringBuilder().append("trackAutoClickEvent error: "));
            }
        }

        /**
         * Has no try block of its own. Exceptions propagate to the caller, and trackViewOnClick
         * catches them.
         */
        public final void reportViewClick(JSONObject properties, View view) {
            if (view == null) {
                return;
            }
            Activity a = ViewUtils.getActivity(view.getContext(), view);
            ViewUtils.addViewProperties(a, view, properties);

            AnalyseManager.getInstance().trackInternal("#app_click", properties);
        }

        /**
         * source must not be null. For example, with accepted clicks at 1,000 ms and then 1,200
         * ms, the gap of 200 ms is under 300 ms, so the second is a duplicate. Its time is not
         * stored, so a click at 1,400 ms is measured against 1,000 ms, gives 400 ms, and is
         * accepted.
         */
        public final boolean isDuplicateClick(Object source) {
            long currentTime = SystemClock.elapsedRealtime();
            Long lastTime = lastClickTimes.get(source.hashCode());

            // 300ms 内同一对象的重复点击视为父类回调，忽略
            if (lastTime != null && currentTime - lastTime < 300L) {
                DevLogKt.logW(TAG + " This onClick maybe extends from super, IGNORE");
                return true;
            }

            // Only accepted clicks refresh the timestamp.
            lastClickTimes.put(source.hashCode(), Long.valueOf(currentTime));
            return false;
        }

        /**
         * Returns null when any filter rejects the click, in this order: ignored class, no
         * Context, ignored view, ignored activity class, ignored fragment class. Otherwise it
         * bundles activity, fragment and view, any of which but the Context source may be null.
         */
        public final PageContext createClickTarget(Object source, View view, Class<?> viewClass) {
            if (ViewUtils.isIgnoredClass(viewClass)) return null;

            Context context;
            // source counts only when it is a Context. Anything else falls back to the view's
            // Context, and with no view there is no target.
            if (source instanceof Context) {
                context = (Context) source;
            } else {
                context = null;
            }

            if (context == null) {
                context = view != null ? view.getContext() : null;
                if (context == null) return null;
            }
            // A null view passes this check and can reach the returned PageContext.
            if (view != null && ViewUtils.isIgnoredView(view)) return null;

            AnalyseManager manager = AnalyseManager.getInstance();
            Activity activity = ViewUtils.getActivity(context, view);
            if (activity != null && manager.isAutoTrackAppClickIgnored(activity.getClass())) return null;

            Object fragment = FragmentTrackUtils.getFragmentFromView(view, activity);
            if (fragment != null && manager.isAutoTrackAppClickIgnored(fragment.getClass())) return null;

            return new PageContext(activity, fragment, view);
        }

        /**
         * A negative childPosition asks for group properties. For example, (2, -1) reads group 2,
         * and (2, 0) reads the first child of group 2.
         */
        public final JSONObject getExpandableItemProperties(ExpandableListView elv, int groupPosition, int childPosition) {
            try {
                ExpandableListAdapter adapter = elv.getExpandableListAdapter();
                if (adapter instanceof ExpandableListViewItemTrackProperties) {
                    ExpandableListViewItemTrackProperties props = (ExpandableListViewItemTrackProperties) adapter;
                    JSONObject attrProperties = childPosition < 0 ?
                            props.getGroupItemTrackProperties(groupPosition) :
                            props.getChildItemTrackProperties(groupPosition, childPosition);
                    if (attrProperties != null) {
                        // Works on a clone, so the filtering below never changes the adapter's own
                        // object.
                        JSONObject properties = JsonUtils.Companion.cloneJson(attrProperties);
                        // When filterProperties with the "#" argument returns false, the
                        // properties are logged and discarded.
                        if (PropertyUtils.filterProperties(properties, "#")) {
                            return properties;
                        } else {
                            DevLogKt.logW(
                                    TAG + " getExpandListViewExtendProperty properties failed: properties is not allowed.");
                        }
                    }
                }
            } catch (Throwable th) {
                ThrowableLogger.logWarning(th, new StringBuilder().append(TAG).append(" getExpandListViewExtendProperty failed: "));
            }
            // Null when the adapter does not implement the interface, when it returns no
            // properties, when they are rejected, or when anything threw.
            return null;
        }

        /**
         * True when the TRACK_CLICK auto-track type is not enabled.
         */
        public final boolean isClickTrackingDisabled() {
            return !AnalyseManager.getInstance().isAutoTrackEventType(ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.TRACK_CLICK);
        }
    }
}
