/*
 * Builds a ViewInfo for a view by joining its parent's type and text with the view's own
 * information taken at its index in the parent. A view without a ViewGroup parent gets its own
 * info unchanged. The result is null when the child info cannot be built.
 */
package ai.solsavia.code;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewPathResolver
{
    
    public static final String logPrefix = "\u02bb\u02be\u02c8\u02c9: ";

    public ViewInfo resolveElementInfo(View view) {
        ViewInfo viewInfo;
        ViewParent viewParent = view.getParent();
        ViewGroup parent = viewParent instanceof ViewGroup ? (ViewGroup) viewParent : null;
        if (parent == null) {
            viewInfo = ViewUtils.getViewInfo(view, false);
        } else {
            StringBuilder viewType = new StringBuilder("");
            StringBuilder viewText = new StringBuilder("");
            ViewInfo parentViewInfo = ViewUtils.getViewInfo(parent, false);
            String parentViewId = "";
            if (parentViewInfo != null) {
                viewType.append(parentViewInfo.viewType);
                viewText.append(parentViewInfo.viewText);
                parentViewId = parentViewInfo.viewId;
            }

            // The view's position among its siblings is passed so the child info can reflect its
            // index.
            ViewInfo childViewInfo = ViewUtils.getChildViewInfo(view, parent.indexOfChild(view), false);

            if (childViewInfo != null) {
                if (!TextUtils.isEmpty(childViewInfo.viewText) &&
                        childViewInfo.viewText.contains("-") &&
                        !TextUtils.isEmpty(parentViewId)) {
                    // Only the parent's text is in viewText at this point. For example, parent
                    // text "a-b" with parent id "list" and child text "x-1" becomes "alistb", then
                    // "alistbx-1" after the append.
                    int lastIndex = viewText.lastIndexOf("-");
                    if (lastIndex != -1) {
                        viewText.replace(lastIndex, lastIndex + 1, String.valueOf(parentViewId));
                    }
                }

                viewType.append(childViewInfo.viewType);
                viewText.append(childViewInfo.viewText);
                // The id and path come from the child alone, while the type and text are parent
                // followed by child.
                viewInfo = new ViewInfo(view, childViewInfo.viewId, viewType.toString(), viewText.toString(), childViewInfo.viewPath);
            } else {
                viewInfo = null;
            }
        }
        return viewInfo;
    }

    /**
     * Holds the single shared instance, created the first time INSTANCE is read.
     */
    public static final class ViewPathResolverHolder {
        public static final ViewPathResolver INSTANCE = new ViewPathResolver();
    }

}
