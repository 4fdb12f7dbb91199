/*
 * Base fragment that keeps its host activity from attach time and gives subclasses helpers for the
 * loading indicator plus an optional back callback.
 */
package com.ga.sdk.ui.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ga.sdk.ui.utils.GALoadingUtils;

public class BaseFragment extends Fragment {

    protected BaseFragmentActivity activity;
    protected IBackCallback backCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment must be hosted by a BaseFragmentActivity; until attach this
        // field is null.
        activity = (BaseFragmentActivity) context;
    }

    public void setBackCallback(IBackCallback backCallback) {
        this.backCallback = backCallback;
    }

    protected void showLoading() {
        GALoadingUtils.showLoading(activity);
    }

    protected void hideLoading() {
        GALoadingUtils.hideLoading();
    }

    public interface IBackCallback {
        void onBack();
    }
}
