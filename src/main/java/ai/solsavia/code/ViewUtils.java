package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View introspection for click tracking: the activity of a view, its id name, type, text and path,
 * and the ignore lists kept by AnalyseManager.
 */
public final class ViewUtils {

    /** The activity behind the context, else behind the view's context, else the current one. */
    public static Activity getActivity(Context context, View view) {
        Activity activity = unwrap(context);
        if (activity == null && view != null) activity = unwrap(view.getContext());
        if (activity == null && view != null) activity = unwrap(view.getRootView().getContext());
        return activity != null ? activity : LifecycleManager.getActivity();
    }

    public static Activity getActivityFromContext(Context context, View view) {
        return getActivity(context, view);
    }

    private static Activity unwrap(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Adds the view's path in its window as #element_path. */
    public static void addViewProperties(Activity activity, View view, JSONObject properties) {
        if (view == null || properties == null) return;
        String path = ViewLabelUtils.INSTANCE.getViewPath(view, R.id.em_analytics_tag_view_id);
        try {
            if (!TextUtils.isEmpty(path)) properties.put("#element_path", path);
        } catch (JSONException ignored) {
        }
    }

    public static boolean isIgnoredClass(Class<?> viewClass) {
        return AnalyseManager.getInstance().isViewTypeIgnored(viewClass);
    }

    public static boolean isIgnoredView(View view) {
        return AnalyseManager.getInstance().isViewIgnored(view);
    }

    public static boolean isAutoTrackIgnored(View view) {
        return view == null || isIgnoredView(view) || isIgnoredClass(view.getClass());
    }

    public static boolean isDialogClassIgnored(Class<?> dialogClass) {
        return isIgnoredClass(dialogClass) || AnalyseManager.getInstance().isAutoTrackAppClickIgnored(dialogClass);
    }

    /** The id set with the em_analytics_tag_view_id tag, else the view id's resource name, else null. */
    public static String getViewId(View view) {
        if (view == null) return null;
        Object tag = view.getTag(R.id.em_analytics_tag_view_id);
        if (tag instanceof String && !TextUtils.isEmpty((String) tag)) return (String) tag;
        if (view.getId() != View.NO_ID) {
            try {
                return view.getContext().getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                // a generated id has no name
            }
        }
        return null;
    }

    public static String getViewType(View view) {
        return view == null ? null : ViewNameCache.SingletonHolder.INSTANCE.getClassName(view.getClass());
    }

    public static String getViewText(View view, boolean fromViewGroup) {
        return getViewContent(view, fromViewGroup);
    }

    /** The text a view shows (a TextView's text, else its content description); never null. */
    public static String getText(View view, boolean fromViewGroup) {
        if (view == null) return "";
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (TextUtils.isEmpty(text)) text = view.getContentDescription();
        return text == null ? "" : text.toString();
    }

    /** A view's text; a ViewGroup gives its children's texts joined by "-". */
    public static String getViewContent(View view, boolean fromViewGroup) {
        if (view == null) return null;
        if (view instanceof ViewGroup && !(view instanceof TextView)) {
            String content = getViewContent((StringBuilder) null, (ViewGroup) view);
            return TextUtils.isEmpty(content) ? content : content.substring(0, content.length() - 1);
        }
        String text = getText(view, fromViewGroup);
        return TextUtils.isEmpty(text) ? null : text;
    }

    /** The visible children's texts, each followed by "-" (the caller drops the last one). */
    public static String getViewContent(StringBuilder builder, ViewGroup group) {
        StringBuilder sb = builder != null ? builder : new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof ViewGroup && !(child instanceof TextView)) {
                getViewContent(sb, (ViewGroup) child);
            } else {
                String text = getText(child, true);
                if (!TextUtils.isEmpty(text)) sb.append(text).append('-');
            }
        }
        return sb.toString();
    }

    public static ViewInfo getViewInfo(View view, boolean fromViewGroup) {
        if (view == null) return null;
        String text = getViewContent(view, fromViewGroup);
        return new ViewInfo(view, getViewId(view), getViewType(view), text == null ? "" : text,
                ViewLabelUtils.INSTANCE.getViewPath(view, R.id.em_analytics_tag_view_id));
    }

    /** A child's info, its type and text written as path segments "/type[index]" and "/text". */
    public static ViewInfo getChildViewInfo(View view, int index, boolean fromViewGroup) {
        ViewInfo info = getViewInfo(view, fromViewGroup);
        if (info == null) return null;
        return new ViewInfo(view, info.viewId, "/" + info.viewType + "[" + index + "]", "/" + info.viewText, info.viewPath);
    }
}
