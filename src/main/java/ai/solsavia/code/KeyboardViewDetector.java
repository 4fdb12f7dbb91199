/*
 * Guesses whether a view is a key on an on-screen keyboard. A view counts as a key when its text
 * is exactly one ASCII letter or digit and a sibling, or a child of a sibling, also is one. When a
 * match is found, the parent is tagged with em_analytics_tag_view_keyboard, so later checks under
 * the same parent return true at once. isKeyboardView checks the view itself, then its siblings,
 * and then goes one level up through tagKeyboardSiblings.
 */
package ai.solsavia.code;

import ai.solsavia.sdk.code.R;

import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Pattern;

/**
 * 输入框输入的按键是键盘的按键过滤掉
 */
public class KeyboardViewDetector {

    /**
     * 该方法会给匹配的视图设置键盘标签
     */
    public static boolean tagKeyboardSiblings(View view) {
        // Unlike isKeyboardView, this does not check the text of view itself; it only looks for a
        // single-character sibling.
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent.getTag(R.id.em_analytics_tag_view_keyboard) != null) {
                //parent 为已经标注过的 viewGroup
                return true;
            } else {
                int childCount = parent.getChildCount();
                // A single child has no siblings to compare with, so the method returns false.
                if (childCount > 1) {
                    int count = parent.indexOfChild(view);
                    for (int i = 0; i < childCount; i++) {
                        if (count != i) {
                            View v = parent.getChildAt(i);
                            if (v.getTag(R.id.em_analytics_tag_view_keyboard) == null) {
                                if (v instanceof ViewGroup) {
                                    ViewGroup viewGroup = (ViewGroup) v;
                                    int childCount1 = viewGroup.getChildCount();
                                    for (int j = 0; j < childCount1; j++) {
                                        // Pattern.matches must match the whole string, so "A" and
                                        // "7" match while "AB" and "" do not. A sibling group is
                                        // searched one level deep only.
                                        if (Pattern.matches("^([A-Za-z]|[0-9])", ViewUtils.getText(viewGroup.getChildAt(j), false))) {
                                            viewGroup.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                                            parent.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                                            return true;
                                        }
                                    }
                                } else {
                                    if (Pattern.matches("^([A-Za-z]|[0-9])", ViewUtils.getText(v, false))) {
                                        v.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                                        parent.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                                        return true;
                                    }
                                }
                            } else {
                                // A sibling that is already tagged counts as a keyboard without
                                // its text being checked.
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    static public boolean isKeyboardView(final View view) {
        if (Pattern.matches("^([A-Za-z]|[0-9])", ViewUtils.getText(view, false))) {
            if (view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent.getTag(R.id.em_analytics_tag_view_keyboard) == null) {
                    int count = parent.indexOfChild(view);
                    int childCount = parent.getChildCount();
                    if (childCount > 1) {
                        for (int i = 0; i < childCount; i++) {
                            if (count != i) {
                                View v = parent.getChildAt(i);
                                if (Pattern.matches("^([A-Za-z]|[0-9])", ViewUtils.getText(v, false))) {
                                    parent.setTag(R.id.em_analytics_tag_view_keyboard, "keyboard_tag");
                                    return true;
                                }
                            }
                        }
                    }
                    // If no direct sibling matches, the parent is treated as a row of keys and its
                    // own siblings, the other rows, are searched.
                    return tagKeyboardSiblings(parent);
                } else {
                    return true;
                }
            } else if (view.getParent() instanceof View) {
                // A parent that is a View but not a ViewGroup is checked directly for siblings.
                return tagKeyboardSiblings((View) view.getParent());
            }
        }
        return false;
    }


}
