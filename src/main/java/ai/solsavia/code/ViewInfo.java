/*
 * Serializable record of a view's id, type, text and path strings, held in public mutable fields
 * that the constructor fills.
 */
package ai.solsavia.code;

import android.view.View;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class ViewInfo implements Serializable {
    /**
     * View控件的ID
     */
    public String viewId;
    /**
     * View控件的类型
     */
    public String viewType;

    public String viewText;

    public String viewPath;

    public ViewInfo(View view, String viewId, String viewType, String viewText, String viewPath) {
        new WeakReference<>(view);
        this.viewId = viewId;
        this.viewType = viewType;
        this.viewText = viewText;
        this.viewPath = viewPath;
    }
}
