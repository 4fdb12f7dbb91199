/*
 * Adds details about a clicked view to a click event's properties: the view's id, text and type,
 * then the page info of its activity and fragment, and then any JSON stored in the view's
 * properties tag. These are gathered in a separate object and merged into the caller's object
 * last. The caller's object is then returned. With no view, the properties come back untouched. If
 * a JSONException occurs before the final merge, it is logged as a warning and the properties are
 * returned unchanged.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.util.JsonUtils;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickPropertyInjector
{
    public static final String logPrefix = "\u02bc\u02bd\u02c8: ";
    /**
     * Mutates and returns the same properties object it receives.
     */
    public static JSONObject injectClickInfo(PageContext pageContext, JSONObject properties, boolean isRn) {
        if (pageContext.view == null) {
            return properties;
        }
        try {
            Context context = pageContext.view.getContext();
            JSONObject elementProperties = new JSONObject();
            String elementId = ViewUtils.getViewId(pageContext.view);
            // Id and text are added only when non-empty, while the type is always put.
            if (!TextUtils.isEmpty(elementId)) {
                elementProperties.put("#element_id", elementId);
            }

            String elementContent = ViewUtils.getViewText(pageContext.view, false);
            if (!TextUtils.isEmpty(elementContent)) {
                elementProperties.put("#element_content", elementContent);
            }

            String elementType = ViewUtils.getViewType(pageContext.view);
            elementProperties.put("#element_type", elementType);

            Activity activity;
            // An activity given in the context wins; otherwise it is looked up from the view's
            // context, and it may still be null.
            if (pageContext.activity != null) {
                activity = pageContext.activity;
            } else {
                activity = ViewUtils.getActivity(context,  pageContext.view);
            }
            // With no activity found, no activity page info is added, but the fragment lookup
            // below still runs with a null activity.
            if (activity != null) {
                //获取 Activity 页面属性
                JSONObject activityProperties = PageInfoHelper.getActivityPageInfo(activity);
                JsonUtils.mergeJSONObject(activityProperties, elementProperties);
            }

            Object fragment = null;
            // A target from the context is treated as the fragment; otherwise one is searched for
            // from the view.
            if (pageContext.target != null) {
                fragment = pageContext.target;
            } else {
                fragment = FragmentTrackUtils.getFragmentFromView(pageContext.view, activity);
            }
            if (fragment != null) {
                JSONObject fragmentProperties = PageInfoHelper.getFragmentPageInfo(activity, fragment);
                JsonUtils.mergeJSONObject(fragmentProperties, elementProperties);
            }

            JSONObject viewPropertiesObject = null;
            if (pageContext.view != null) {
                // Only a JSONObject tag counts; a tag of any other type is ignored.
                Object tag = pageContext.view.getTag(R.id.em_analytics_tag_view_properties);
                if (tag instanceof JSONObject) {
                    viewPropertiesObject = (JSONObject)tag;
                }
            }
            if (viewPropertiesObject != null) {
                JsonUtils.mergeJSONObject(viewPropertiesObject, elementProperties);
            }

            //合并 View 上的 Tag 属性 和 点击事件属性
            JsonUtils.mergeDistinctProperty(elementProperties, properties);
        } catch (JSONException e) {
            DevLogKt.logW(logPrefix + "injectClickInfo error: " + e.getMessage());
        }

        return properties;
    }
}
