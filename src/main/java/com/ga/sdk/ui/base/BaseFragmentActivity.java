package com.ga.sdk.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.ui.utils.GALoadingUtils;

/**
 * SDK screen made of fragments shown one at a time in the base container, each push kept on the
 * back stack. Its activity callbacks go to the listeners of getListeners, which is how sign-in
 * components get their results; a headless dispatch fragment does the same for requests started
 * from a fragment.
 */
public class BaseFragmentActivity extends FragmentActivity implements FragmentOnAttachListener {
    private static final String DISPATCH_TAG = "playfun_dispatch_fragment";

    protected FragmentManager fragmentManager;
    private final ActivityListeners listeners = new ActivityListeners();
    private Fragment dispatchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        // Registered before super.onCreate, which re-attaches restored fragments.
        fragmentManager.addFragmentOnAttachListener(this);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.playfun_layout_base_fragment_container"));
        dispatchFragment = fragmentManager.findFragmentByTag(DISPATCH_TAG);
        if (dispatchFragment == null) {
            dispatchFragment = new DispatchFragment();
            fragmentManager.beginTransaction().add(dispatchFragment, DISPATCH_TAG).commit();
        }
    }

    /**
     * Subclasses hand each attached fragment its flow callback here.
     */
    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
    }

    /**
     * The fragment already in the manager (after a restore), else a new one.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T findOrCreateFragment(Class<T> clazz) {
        Fragment fragment = fragmentManager.findFragmentByTag(clazz.getName());
        if (clazz.isInstance(fragment)) {
            return (T) fragment;
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create fragment " + clazz.getName(), e);
        }
    }

    /**
     * Shows the fragment in the container and puts it on the back stack.
     */
    public void push(Fragment fragment) {
        Log.d("PLAYFUNSDK", "BaseFragmentActivity", "push " + fragment.getClass().getSimpleName());
        String tag = fragment.getClass().getName();
        fragmentManager.beginTransaction()
                .replace(ResourceUtils.getResourceID(this, "R.id.playfun_content_container"), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void showLoading() {
        GALoadingUtils.showLoading(this);
    }

    public void hideLoading() {
        GALoadingUtils.hideLoading();
    }

    public ActivityListeners getListeners() {
        return listeners;
    }

    /**
     * A fragment of this activity that plugins may start requests from; its results reach the
     * listeners like the activity's own.
     */
    public Fragment getDispatchFragment() {
        return dispatchFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listeners.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listeners.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        listeners.onPause(this);
    }

    @Override
    protected void onDestroy() {
        listeners.onDestroy(this);
        fragmentManager.removeFragmentOnAttachListener(this);
        super.onDestroy();
    }

    /**
     * Headless fragment that hands the results of requests started from it to its activity's
     * listeners.
     */
    public static class DispatchFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Activity activity = getActivity();
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).getListeners().onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }
}
