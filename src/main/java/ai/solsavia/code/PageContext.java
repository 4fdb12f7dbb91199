/*
 * Mutable public bundle of an activity, a target object and a view, kept together.
 */
package ai.solsavia.code;

import android.app.Activity;
import android.view.View;

public class PageContext {

    public Activity activity;

    public Object target;

    public View view;

    public PageContext(Activity activity, Object target, View view) {
        this.activity = activity;
        this.target = target;
        this.view = view;
    }
}
