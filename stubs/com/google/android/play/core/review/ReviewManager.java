// Stand-in for Play In-App Review's ReviewManager (an AAR only): there is no Play Store here, so a flow is granted
// and "launched" at once; it records the activities it was launched on.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReviewManager {
    /** The activities a review flow was launched on, in order. */
    public static final List<Activity> launched = new CopyOnWriteArrayList<>();

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launched.add(activity);
        return new Task<>(null);
    }
}
