/*
 * Shows a draggable icon in a child window attached to an Activity. After a drag the icon snaps to
 * the nearer side edge, after 1.5 s at rest it slides mostly off screen, and taps are reported
 * through a listener. A single instance keeps the view, its window layout params and the animation
 * state. showFloatView rebuilds the window for a given Activity, and hideFloatView tears it down
 * on the main looper. All movement goes through layoutParams.x/y and
 * WindowManager.updateViewLayout, using one shared ValueAnimator that each new slide cancels
 * first. The chosen side and the vertical position, as a 0..1 ratio, are saved to
 * SharedPreferences when a snap settles and restored on the next show, taking priority over a
 * server default.
 */
package com.ga.sdk.floatingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DimenUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.floatingview.utils.FVUtils;

public class FloatWindowService {

    /**
     * Preference file and keys that persist the icon's side and vertical ratio between shows;
     * KEY_HAS_POSITION tells a stored default apart from a real saved value.
     */
    private static final String SP_NAME = "playfun_floating_view_prefs";
    private static final String KEY_HAS_POSITION = "floating_has_position";
    private static final String KEY_SNAPPED_TO_RIGHT = "floating_snapped_to_right";
    private static final String KEY_POSITION_Y_RATIO = "floating_position_y_ratio";

    private static final boolean ENABLE_AUTO_HALF_HIDE = true;
    private static final long SHOW_WHOLE_ANIMATION_DURATION_MS = 150L;
    private static final long HALF_HIDE_DELAY_MS = 1500L;
    private static final long HALF_HIDE_ANIMATION_DURATION_MS = 250L;
    /**
     * Width in dp that stays on screen when the icon is half hidden; the rest of the view is
     * pushed past the edge.
     */
    private static final int EDGE_VISIBLE_DP = 35;
    /**
     * Fallback top and bottom margin in dp, used when the display reports no rounded corners.
     */
    private static final int CORNER_RADIUS_SAFE_DP = 28;
    private static final long SNAP_ANIMATION_DURATION_MS = 350L;
    private static final float SNAP_OVERSHOOT_TENSION = 1.2f;

    /**
     * Image alpha on the 0..255 scale: fully opaque while a finger is down, 180 at rest, 120 when
     * slid mostly off screen.
     */
    private static final int ALPHA_LIGHT = 255;
    private static final int ALPHA_HALF_HIDDEN = 120;
    private static final int ALPHA_FULL_DISPLAY = 180;

    /**
     * Created lazily by getInstance; its fields persist across show/hide cycles, so the listener
     * and the server default survive a doDestroy.
     */
    private static FloatWindowService instance;
    private Activity context;
    private WindowManager wm;
    private RelativeLayout floatView;
    private ImageView btnFloatView;

    private IFloatingViewListener listener;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Refreshed by refreshScreenBounds before each positioning step, so rotation or window
     * resizing is picked up on the next touch or animation.
     */
    private int screenWidth;
    private int screenHeight;

    private static final int MOVE_THRESHOLD = 10;
    /**
     * Squared so the drag test compares dx*dx + dy*dy against 100 without a square root; a finger
     * that travels more than 10 px from the down point counts as a drag, not a tap.
     */
    private static final int MOVE_THRESHOLD_SQ = MOVE_THRESHOLD * MOVE_THRESHOLD;

    private boolean isMoving = false;

    /**
     * Loaded from SharedPreferences by loadPosition. In applyInitialPosition these take priority
     * over the server* values, which take priority over the right-side, mid-height built-in
     * default.
     */
    private boolean hasSavedPosition;
    private boolean savedSnappedToRight = true;
    private float savedPositionYRatio = 0.5f;
    private boolean hasServerDefaultPosition = false;
    private boolean serverDefaultSnappedToRight = true;
    private float serverDefaultPositionYRatio = 0.5f;
    private boolean isSnappedToRight = true;
    private int cornerRadiusPx;

    /**
     * True from the moment the half-hide slide starts until showWholeView or snapToEdge clears it.
     * It is sampled on ACTION_DOWN so a tap that only reveals the icon is not reported as a click.
     */
    private boolean isHalfHidden = false;
    private boolean wasHalfHiddenOnDown = false;
    private Handler mainHandler;
    /**
     * Kept so the runnable can be removed from mainHandler: a new show cancels a pending hide, and
     * each touch or reschedule cancels a pending half-hide.
     */
    private Runnable pendingHalfHideRunnable;
    private Runnable pendingHideRunnable;
    /**
     * The single animator for every horizontal slide (snap, half-hide, reveal); it is nulled when
     * it ends or is cancelled, so a non-null value means a slide is in progress.
     */
    private ValueAnimator positionAnimator;

    /**
     * The handler is bound to the main looper, so posted hide and half-hide runnables touch views
     * on the UI thread whatever thread called in.
     */
    private FloatWindowService() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static FloatWindowService getInstance() {
        if (instance == null) {
            instance = new FloatWindowService();
        }

        return instance;
    }

    /**
     * Any hide still queued on the handler is removed first; otherwise it would run after this
     * call and destroy the window created here. The old window is then removed synchronously
     * before a new one is built for this Activity.
     */
    public void showFloatView(Activity activity) {
        Log.d("PLAYFUNSDK","FloatWindowService","show float view...");
        if (pendingHideRunnable != null) {
            mainHandler.removeCallbacks(pendingHideRunnable);
        }
        try {
            doDestroy();
            createFloatView(activity);
        } catch (Exception e) {
            Log.e("PLAYFUNSDK","FloatWindowService","show float view exception.",e);
        }
    }

    /**
     * Teardown is posted rather than run inline, so a showFloatView called before the post runs
     * can still cancel it through pendingHideRunnable.
     */
    public void hideFloatView() {
        Log.d("PLAYFUNSDK","FloatWindowService","hide float view...");
        pendingHideRunnable = new Runnable() {
            @Override
            public void run() {
                doDestroy();
            }
        };
        mainHandler.post(pendingHideRunnable);
    }

    /**
     * Only records the values; they are used at the next applyInitialPosition, and only when no
     * locally saved position exists. The ratio is clamped to 0..1, so 1.4 becomes 1 (bottom).
     */
    public void initServerDefaultPosition(boolean snappedToRight, float positionYRatio) {
        hasServerDefaultPosition = true;
        serverDefaultSnappedToRight = snappedToRight;
        serverDefaultPositionYRatio = clampRatio(positionYRatio);
        Log.d("PLAYFUNSDK","FloatWindowService","init server default position: right=" + serverDefaultSnappedToRight + " yRatio=" + serverDefaultPositionYRatio);
    }

    /**
     * Each part is built only when its field is null. After doDestroy all of them are null, so a
     * full rebuild happens, and the window is added against the new Activity's decor token.
     */
    private void createFloatView(Activity activity){
        Log.d("PLAYFUNSDK","FloatWindowService","create float view called");
        context = activity;
        refreshScreenBounds();

        if (floatView == null) {
            int viewId = ResourceUtils.getResourceID(context.getApplicationContext(),"R.layout.playfun_sdk_floating_icon_view");

            // Inflated with the application context rather than the Activity.
            floatView = (RelativeLayout) View.inflate(context.getApplicationContext(),viewId,null);
        }

        // Computed before loadPosition and before any clampY call, because clampY uses it as the
        // top and bottom margin.
        cornerRadiusPx = getCornerRadius();

        Log.d("PLAYFUNSDK","FloatWindowService","cornerRadiusPx=" + cornerRadiusPx);

        loadPosition();

        if (btnFloatView == null) {
            btnFloatView = (ImageView) ResourceUtils.getViewByParent(floatView, "R.id.playfun_sdk_floating_icon");
            FVUtils.setImageAlpha(btnFloatView, ALPHA_FULL_DISPLAY);
            // Consumes every event (returns true), so this listener alone turns the gesture into a
            // drag, a reveal tap or a click.
            btnFloatView.setOnTouchListener(new View.OnTouchListener() {
                float lastRawX, lastRawY, downRawX, downRawY;

                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Screen bounds are re-read so clamping during this drag uses the
                            // current window size. cancelPositionAnimation must come before
                            // cancelPendingHalfHide. Cancelling a running snap also fires its
                            // onAnimationEnd, which saves the position and schedules a new
                            // half-hide; the next line then removes that schedule.
                            refreshScreenBounds();
                            cancelPositionAnimation();
                            cancelPendingHalfHide();
                            isMoving = false;
                            wasHalfHiddenOnDown = isHalfHidden;
                            // Slides a half-hidden icon back to its edge. The alpha is set
                            // afterwards because cancelling a running half-hide can fire its end
                            // listener, which would otherwise leave the dimmed alpha.
                            showWholeView();
                            downRawX = lastRawX = event.getRawX();
                            downRawY = lastRawY = event.getRawY();
                            FVUtils.setImageAlpha(btnFloatView, ALPHA_LIGHT);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // Follows the finger by the delta from the previous event, not from
                            // the down point. Each step is clamped, so x stays in
                            // 0..screenWidth-width and y stays between the corner margins even if
                            // the finger leaves the screen.
                            if (positionAnimator != null && positionAnimator.isRunning()) {
                                positionAnimator.cancel();
                            }
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            float deltaX = rawX - lastRawX;
                            float deltaY = rawY - lastRawY;

                            lastRawX = rawX;
                            lastRawY = rawY;

                            layoutParams.x = (int) clampX(layoutParams.x + deltaX);
                            layoutParams.y = (int) clampY(layoutParams.y + deltaY);
                            wm.updateViewLayout(floatView, layoutParams);

                            // Uses total travel from the down point, so slow jitter that never
                            // leaves the 10 px circle is still a tap. Example: a 6 px right then 9
                            // px down gives 36+81=117 > 100, so it is a drag.
                            float totalDeltaX = rawX - downRawX;
                            float totalDeltaY = rawY - downRawY;
                            if (totalDeltaX * totalDeltaX + totalDeltaY * totalDeltaY > MOVE_THRESHOLD_SQ) {
                                isMoving = true;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // A drag ends in a snap, whose completion restores the rest alpha and
                            // schedules the half-hide. A tap only restarts the half-hide timer,
                            // and it reports a click only when the icon was fully shown at
                            // ACTION_DOWN.
                            if (isMoving) {
                                isMoving = false;
                                snapToNearestEdge();
                            } else if (wasHalfHiddenOnDown) {
                                FVUtils.setImageAlpha(btnFloatView, ALPHA_FULL_DISPLAY);
                                scheduleHalfHide();
                            } else {
                                FVUtils.setImageAlpha(btnFloatView, ALPHA_FULL_DISPLAY);
                                scheduleHalfHide();
                                if (null != listener) {
                                    listener.onViewClicked();
                                }
                            }
                            break;
                        // A cancelled gesture may leave the icon mid-screen, so it is snapped back
                        // to an edge, and no click is reported.
                        case MotionEvent.ACTION_CANCEL:
                            isMoving = false;
                            wasHalfHiddenOnDown = false;
                            FVUtils.setImageAlpha(btnFloatView, ALPHA_FULL_DISPLAY);
                            if (floatView != null && layoutParams != null) {
                                snapToNearestEdge();
                            }
                            break;
                    }

                    return true;
                }
            });
        }

        if (layoutParams == null) {
            // Attached-dialog type with the Activity's decor window token makes this a sub-window
            // of the Activity, so no overlay permission is needed, but the decor view must already
            // be attached for the token to be valid. NOT_FOCUSABLE leaves key input with the
            // Activity, and NOT_TOUCH_MODAL passes touches outside the icon through to it.
            wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            layoutParams.token = context.getWindow().getDecorView().getWindowToken();
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Stops the window from being inset by system bars, so x/y are measured from the
            // window's own top-left, matching the bounds from refreshScreenBounds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                layoutParams.setFitInsetsTypes(0);
                layoutParams.setFitInsetsSides(0);
            }
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.x = 0;
            // The fresh view has not been measured yet, so clampY returns 0 unchanged here; the
            // real position is applied after layout.
            layoutParams.y = (int) clampY(0);
            // Added invisible so the icon does not flash at the top-left before the posted
            // runnable positions it.
            floatView.setVisibility(View.INVISIBLE);
            wm.addView(floatView, layoutParams);

            // Runs after the first layout pass, when measured size is available. It bails out if
            // the window was destroyed meanwhile or still has no size.
            floatView.post(new Runnable() {
                public void run() {
                    if (floatView == null || layoutParams == null) {
                        return;
                    }

                    refreshScreenBounds();
                    int width = floatView.getMeasuredWidth();
                    int height = floatView.getMeasuredHeight();
                    if (width <= 0 || height <= 0) {
                        return;
                    }

                    applyInitialPosition(width, height);
                    floatView.setVisibility(View.VISIBLE);
                    wm.updateViewLayout(floatView, layoutParams);
                    // The icon is already at an edge, so snapToEdge takes its no-animation branch.
                    // That saves the position (marking hasSavedPosition) and starts the half-hide
                    // timer.
                    snapToNearestEdge();
                }
            });
        }

    }

    /**
     * On API 30+ uses the Activity window's current bounds, which reflect split-screen or freeform
     * sizes. Older versions, or a failure in the newer call, fall through to the display's real
     * metrics, which include system bar areas.
     */
    private void refreshScreenBounds() {
        if (context == null) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                android.view.WindowMetrics windowMetrics = context.getWindowManager().getCurrentWindowMetrics();
                Rect bounds = windowMetrics.getBounds();
                screenWidth = bounds.width();
                screenHeight = bounds.height();
                Log.d("PLAYFUNSDK","FloatWindowService","currentWindowMetrics: width=" + screenWidth + " height=" + screenHeight
                        + " bounds=" + bounds);
                return;
            }
        } catch (Exception e) {
            Log.e("PLAYFUNSDK","FloatWindowService","get current window metrics exception.",e);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        Log.d("PLAYFUNSDK","FloatWindowService","getRealMetrics: width=" + screenWidth + " height=" + screenHeight
                + " density=" + displayMetrics.density + " densityDpi=" + displayMetrics.densityDpi);
    }

    /**
     * Keeps the icon fully on screen horizontally: 0..screenWidth-width, with maxX floored at 0
     * for a view wider than the screen. It returns the input unchanged until the view has a
     * measured width.
     */
    private float clampX(float x) {
        if (floatView == null) {
            return x;
        }

        int width = floatView.getMeasuredWidth();
        if (width <= 0) {
            return x;
        }

        float maxX = Math.max(0, screenWidth - width);
        if (x < 0) {
            return 0;
        }
        if (x > maxX) {
            return maxX;
        }
        return x;
    }

    /**
     * Keeps the icon between the rounded-corner margins. Example: screenHeight 2400, height 150,
     * cornerRadiusPx 84 gives a range of 84..2166. If the view is too tall for both margins, maxY
     * falls back to minY and y is pinned to the top margin.
     */
    private float clampY(float y) {
        if (floatView == null) {
            return y;
        }

        int height = floatView.getMeasuredHeight();
        if (height <= 0) {
            return y;
        }

        float minY = cornerRadiusPx;
        float maxY = Math.max((float) minY, (float) (screenHeight - height - cornerRadiusPx));
        if (y < minY) {
            return minY;
        }
        if (y > maxY) {
            return maxY;
        }
        return y;
    }

    /**
     * The ratio maps onto 0..screenHeight-height and is then clamped by the corner margins.
     * Example: 2400 px tall, 150 px view, ratio 0.5 gives 2250*0.5 = 1125. Ratio 0 gives 0, which
     * clampY lifts to cornerRadiusPx.
     */
    private void applyInitialPosition(int width, int height) {
        boolean snappedToRight;
        float positionYRatio;

        if (hasSavedPosition) {
            snappedToRight = savedSnappedToRight;
            positionYRatio = savedPositionYRatio;
        } else if (hasServerDefaultPosition) {
            snappedToRight = serverDefaultSnappedToRight;
            positionYRatio = serverDefaultPositionYRatio;
        } else {
            snappedToRight = true;
            positionYRatio = 0.5f;
        }

        // Must be set here, because halfHideView and showWholeView pick their target edge from
        // this field.
        isSnappedToRight = snappedToRight;
        layoutParams.x = snappedToRight ? Math.max(0, screenWidth - width) : 0;

        int maxY = Math.max(0, screenHeight - height);
        layoutParams.y = (int) clampY(maxY * clampRatio(positionYRatio));

        Log.d("PLAYFUNSDK","FloatWindowService","applyInitialPosition: source=" + (hasSavedPosition ? "local" : (hasServerDefaultPosition ? "server" : "sdk"))
                + " right=" + snappedToRight + " yRatio=" + positionYRatio + " x=" + layoutParams.x + " y=" + layoutParams.y);
    }

    private void cancelPendingHalfHide() {
        if (pendingHalfHideRunnable != null) {
            mainHandler.removeCallbacks(pendingHalfHideRunnable);
        }

    }

    /**
     * Picks the side holding the view's horizontal centre. Example: 1080 px wide, 150 px view at
     * x=400 gives a centre of 475 < 540, so it snaps left.
     */
    private void snapToNearestEdge() {
        if (floatView == null || layoutParams == null) {
            return;
        }

        refreshScreenBounds();
        int viewWidth = floatView.getMeasuredWidth();
        if (viewWidth <= 0) {
            return;
        }

        float centerX = layoutParams.x + viewWidth / 2f;
        if (centerX < screenWidth / 2f) {
            snapToEdge(false);
        } else {
            snapToEdge(true);
        }
    }

    /**
     * Also nulls the field, so callers can start a new animator without checking. Android calls
     * onAnimationEnd after a cancel, so the cancelled animator's end listener runs inside this
     * call.
     */
    private void cancelPositionAnimation() {
        if (positionAnimator != null && positionAnimator.isRunning()) {
            positionAnimator.cancel();
        }
        positionAnimator = null;
    }

    /**
     * isHalfHidden is cleared before the size check, so a later reveal will not try to slide an
     * icon this call has already claimed as fully shown.
     */
    private void snapToEdge(boolean right) {
        if (floatView == null || layoutParams == null) {
            return;
        }

        refreshScreenBounds();
        cancelPositionAnimation();
        isSnappedToRight = right;
        isHalfHidden = false;

        int viewWidth = floatView.getMeasuredWidth();
        if (viewWidth <= 0) {
            return;
        }

        float targetX = right ? Math.max(0, screenWidth - viewWidth) : 0f;
        float startX = layoutParams.x;

        // Already at the edge within a pixel: it applies the position directly and does the same
        // completion work as the animation's end listener. Every path that reaches here saves the
        // position and restarts the half-hide timer.
        if (Math.abs(startX - targetX) < 1f) {
            layoutParams.x = (int) targetX;
            wm.updateViewLayout(floatView, layoutParams);
            savePosition();
            FVUtils.setImageAlpha(btnFloatView, ALPHA_FULL_DISPLAY);
            scheduleHalfHide();
            return;
        }

        positionAnimator = ValueAnimator.ofFloat(startX, targetX);
        positionAnimator.setDuration(SNAP_ANIMATION_DURATION_MS);
        // The overshoot tension lets the icon pass the edge slightly and settle back; clampX is
        // not applied to animated values, so x may briefly leave 0..maxX.
        positionAnimator.setInterpolator(new OvershootInterpolator(SNAP_OVERSHOOT_TENSION));
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (floatView == null || layoutParams == null) {
                    return;
                }

                layoutParams.x = ((Float) animation.getAnimatedValue()).intValue();
                wm.updateViewLayout(floatView, layoutParams);
            }
        });
        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                positionAnimator = null;
                savePosition();
                FVUtils.setImageAlpha(btnFloatView, ALPHA_FULL_DISPLAY);
                scheduleHalfHide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                positionAnimator = null;
            }
        });
        positionAnimator.start();
    }

    /**
     * Always replaces any pending timer, so only the most recent request fires HALF_HIDE_DELAY_MS
     * later. Exceptions from the hide are logged, not thrown on the main thread.
     */
    private void scheduleHalfHide() {
        if (!ENABLE_AUTO_HALF_HIDE) {
            return;
        }

        cancelPendingHalfHide();
        pendingHalfHideRunnable = new Runnable() {
            public void run() {
                try {
                    halfHideView();
                } catch (Exception e) {
                    Log.e("PLAYFUNSDK","FloatWindowService","half hide exception.",e);
                }

            }
        };
        mainHandler.postDelayed(pendingHalfHideRunnable, HALF_HIDE_DELAY_MS);
    }

    /**
     * Slides the icon so only EDGE_VISIBLE_DP remains visible. Example: width 1080, view 150 px,
     * 35 dp = 105 px at density 3 gives a right target of 975 (45 px off screen) or a left target
     * of -45.
     */
    private void halfHideView() {
        if (floatView == null || layoutParams == null) {
            return;
        }

        refreshScreenBounds();
        cancelPositionAnimation();

        int viewWidth = floatView.getMeasuredWidth();
        if (viewWidth <= 0) {
            return;
        }

        int visibleWidth = DimenUtils.dp2px(floatView.getResources(), EDGE_VISIBLE_DP);

        float targetX;
        if (isSnappedToRight) {
            targetX = screenWidth - visibleWidth;
        } else {
            targetX = -(viewWidth - visibleWidth);
        }

        positionAnimator = ValueAnimator.ofFloat(layoutParams.x, targetX);
        positionAnimator.setDuration(HALF_HIDE_ANIMATION_DURATION_MS);
        positionAnimator.setInterpolator(new DecelerateInterpolator());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (floatView == null || layoutParams == null) {
                    return;
                }

                layoutParams.x = ((Float) animation.getAnimatedValue()).intValue();
                wm.updateViewLayout(floatView, layoutParams);
            }
        });
        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isHalfHidden = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                positionAnimator = null;
                // Because end also fires after a cancel, an interrupted half-hide sets the dimmed
                // alpha too; ACTION_DOWN resets the alpha after its cancels for this reason.
                FVUtils.setImageAlpha(btnFloatView, ALPHA_HALF_HIDDEN);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                positionAnimator = null;
            }
        });
        positionAnimator.start();
    }

    /**
     * Does nothing unless the icon is marked half-hidden, so ACTION_DOWN can call it on every
     * touch. Unlike snapToEdge, it neither saves the position nor schedules a half-hide; ACTION_UP
     * or the following snap does that.
     */
    private void showWholeView() {
        if (!isHalfHidden) {
            return;
        }

        if (floatView == null || layoutParams == null) {
            return;
        }

        refreshScreenBounds();
        cancelPositionAnimation();

        int viewWidth = floatView.getMeasuredWidth();
        float targetX;
        if (isSnappedToRight) {
            targetX = Math.max(0, screenWidth - viewWidth);
        } else {
            targetX = 0;
        }

        float startX = layoutParams.x;

        // Cleared before animating, so a second touch during this short slide does not start
        // another reveal and does count as a click.
        isHalfHidden = false;

        // Within 2 px, it sets the final x directly instead of running a 150 ms animation.
        if (Math.abs(startX - targetX) < 2) {
            layoutParams.x = (int) targetX;
            wm.updateViewLayout(floatView, layoutParams);
            FVUtils.setImageAlpha(btnFloatView, ALPHA_FULL_DISPLAY);
            return;
        }

        positionAnimator = ValueAnimator.ofFloat(startX, targetX);
        positionAnimator.setDuration(SHOW_WHOLE_ANIMATION_DURATION_MS);
        positionAnimator.setInterpolator(new DecelerateInterpolator());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                if (floatView == null || layoutParams == null) {
                    return;
                }
                layoutParams.x = ((Float) animation.getAnimatedValue()).intValue();
                wm.updateViewLayout(floatView, layoutParams);
            }
        });
        positionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                positionAnimator = null;
                FVUtils.setImageAlpha(btnFloatView, ALPHA_FULL_DISPLAY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                positionAnimator = null;
                if (floatView != null && layoutParams != null) {
                    layoutParams.x = (int) targetX;
                    wm.updateViewLayout(floatView, layoutParams);
                }
            }
        });
        positionAnimator.start();
    }

    /**
     * Missing keys default to "no saved position", right side and mid-height; the stored ratio is
     * clamped again in case the file holds a value outside 0..1.
     */
    private void loadPosition() {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, android.content.Context.MODE_PRIVATE);
        hasSavedPosition = preferences.getBoolean(KEY_HAS_POSITION, false);
        savedSnappedToRight = preferences.getBoolean(KEY_SNAPPED_TO_RIGHT, true);
        savedPositionYRatio = clampRatio(preferences.getFloat(KEY_POSITION_Y_RATIO, 0.5f));

        Log.d("PLAYFUNSDK","FloatWindowService","loadPosition: hasSaved=" + hasSavedPosition + " right=" + savedSnappedToRight
                + " yRatio=" + savedPositionYRatio);
    }

    /**
     * Stores y as a fraction of screenHeight-viewHeight, the same range applyInitialPosition
     * multiplies by, so the same screen restores the same y and a different height keeps the
     * proportion. Example: y=1125, maxY=2250 gives 0.5. maxY is floored at 1 to avoid dividing by
     * zero.
     */
    private void savePosition() {
        if (floatView == null || context == null || layoutParams == null) {
            return;
        }

        savedSnappedToRight = isSnappedToRight;
        int viewHeight = floatView.getMeasuredHeight();
        int maxY = Math.max(1, screenHeight - viewHeight);
        savedPositionYRatio = clampRatio(layoutParams.y / (float) maxY);

        // apply() writes asynchronously; the in-memory fields are updated as well, so the next
        // applyInitialPosition in this process does not depend on the write finishing.
        context.getSharedPreferences(SP_NAME, android.content.Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_HAS_POSITION, true)
                .putBoolean(KEY_SNAPPED_TO_RIGHT, savedSnappedToRight)
                .putFloat(KEY_POSITION_Y_RATIO, savedPositionYRatio)
                .apply();
        hasSavedPosition = true;

        Log.d("PLAYFUNSDK","FloatWindowService","savePosition: hasSaved=true right=" + savedSnappedToRight
                + " yRatio=" + savedPositionYRatio);
    }


    /**
     * On API 31+ takes the largest radius among the four rounded display corners reported in the
     * decor view's insets. With no insets, no corners, zero radius or an exception, it falls back
     * to 28 dp. floatView must already be inflated for the fallback to resolve.
     */
    private int getCornerRadius() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                WindowInsets windowInsets = context.getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    int[] corners = new int[] {
                            RoundedCorner.POSITION_TOP_LEFT,
                            RoundedCorner.POSITION_TOP_RIGHT,
                            RoundedCorner.POSITION_BOTTOM_LEFT,
                            RoundedCorner.POSITION_BOTTOM_RIGHT
                    };

                    int maxRadius = 0;
                    for (int i = 0; i < corners.length; i++) {
                        RoundedCorner corner = windowInsets.getRoundedCorner(corners[i]);
                        if (corner != null) {
                            maxRadius = Math.max(maxRadius, corner.getRadius());
                        }
                    }

                    if (maxRadius > 0) {
                        return maxRadius;
                    }
                }
            } catch (Exception e) {
                Log.e("PLAYFUNSDK","FloatWindowService","get corner radius exception.",e);
            }
        }

        return DimenUtils.dp2px(floatView.getResources(), CORNER_RADIUS_SAFE_DP);
    }

    /**
     * Animator and half-hide timer are stopped first so no callback touches the view during or
     * after removal. removeViewImmediate detaches synchronously, so a following createFloatView
     * can add a new window at once. The listener, the saved and server positions and
     * isSnappedToRight are kept.
     */
    private void doDestroy() {
        cancelPositionAnimation();
        cancelPendingHalfHide();

        if (wm != null && floatView != null) {
            try {
                wm.removeViewImmediate(floatView);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK","FloatWindowService","float view doDestroy exception.",e);
            }
        }

        // Nulling these makes createFloatView rebuild every part, and makes the guards in pending
        // animator and touch callbacks return early.
        floatView = null;
        btnFloatView = null;
        layoutParams = null;
        wm = null;
        context = null;
        isHalfHidden = false;
        isMoving = false;
        wasHalfHiddenOnDown = false;
    }

    public void setListener(IFloatingViewListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps to 0..1, so -0.2 becomes 0 and 1.3 becomes 1.
     */
    private float clampRatio(float ratio) {
        if (ratio < 0) {
            return 0;
        }
        if (ratio > 1) {
            return 1;
        }
        return ratio;
    }

    /**
     * Called on the main thread from ACTION_UP, only for a tap under the drag threshold that began
     * while the icon was fully shown.
     */
    public interface IFloatingViewListener {
        void onViewClicked();
    }

}
