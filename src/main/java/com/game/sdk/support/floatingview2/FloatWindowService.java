/*
 * Shows a draggable floating icon over one activity by adding an inflated layout to that
 * activity's window through WindowManager. showFloatView always tears down the previous view with
 * doDestroy before createFloatView inflates and adds a new one. hideFloatView runs the same
 * teardown on the UI thread of the last activity shown. The touch listener moves the window while
 * dragging and forwards taps to the registered IFloatingViewListener. All view and layout state
 * lives in fields of the lazily created singleton, so only one floating icon exists at a time.
 */
package com.game.sdk.support.floatingview2;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.sdk.common.utils.DimenUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.support.floatingview2.utils.FVUtils;

public class FloatWindowService {
    private static FloatWindowService instance;
    private WindowManager wm;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout floatView;
    private ImageView btnFloatView;

    /**
     * Set during a drag once movement passes the threshold; ACTION_UP reads it to tell a drag from
     * a tap.
     */
    private boolean isMoving = false;
    private RelativeLayout parentView;
    private Activity context;
    private IFloatingViewListener listener;
    private boolean isOpenBigView = false;
    private static final int ALPHA_NORMAL = 100;
    private static final int ALPHA_LIGHT = 255;

    private FloatWindowService() {

    }

    public static FloatWindowService getInstance() {
        if (instance == null) {
            instance = new FloatWindowService();
        }
        return instance;
    }

    public void showFloatView(final Activity activity) {
        try {
            // Removing any existing icon first keeps a second call from adding a duplicate window.
            // An exception while creating, such as one from an invalid window token, is caught and
            // the icon is simply not shown.
            doDestroy();
            createFloatView(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hideFloatView() {
        Log.d("XSDK", "hide float view...");
        // Nothing has been shown yet when context is null, so there is no activity thread to post
        // to.
        if (context == null) {
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doDestroy();  // 直接调用销毁逻辑
            }
        });
    }


    private void createFloatView(Activity activity) {
        Log.d("XSDK", "createFloatView called");
        this.context = activity;
        if (floatView == null) {
            int viewID = ResourceUtils.getResourceID(activity.getApplicationContext(), "R.layout.ug_sdk_floating_icon_view");
            floatView = (RelativeLayout) View.inflate(activity.getApplicationContext(), viewID, null);
        }
        if (parentView == null) {
            parentView = (RelativeLayout) ResourceUtils.getViewByParent(floatView, "R.id.ug_float_parent");
        }
        if (btnFloatView == null) {
            btnFloatView = (ImageView) ResourceUtils.getViewByParent(floatView, "R.id.ug_sdk_floating_icon");
            // 设置透明度为半透明
            FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);
            btnFloatView.setOnTouchListener(new View.OnTouchListener() {
                int lastX, lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // A new gesture starts here: the drag flag resets, the icon is
                            // restored to full view, and the raw screen position becomes the
                            // reference for the next move.
                            isMoving = false;
                            showWholeView();
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (isOpenBigView) {
                                return false;
                            }
                            FVUtils.setImageAlpha(btnFloatView, ALPHA_LIGHT);

                            // Each move shifts the window by the change since the last event and
                            // then updates the reference point, so the icon follows the finger
                            // without jumping.
                            int dx = (int) event.getRawX() - lastX;
                            int dy = (int) event.getRawY() - lastY;

                            layoutParams.x += dx;
                            layoutParams.y += dy;
                            wm.updateViewLayout(floatView, layoutParams);//刷新显示

                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            // Squared distance of this single step. For example, dx 3 and dy 4
                            // give 25, which is above 20, so the gesture counts as a drag and
                            // release will not fire a click.
                            if (Math.abs(dx * dx) + Math.abs(dy * dy) > 20)
                                isMoving = true;
                            break;

                        case MotionEvent.ACTION_UP:
                            if (isMoving) {
                                isMoving = false;
                                // 设置透明度为半透明
                                FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);
                                halfFloatView();
                                // Returning false after a drag leaves the release unconsumed, and
                                // no click is reported.
                                return false;
                            }
                            Log.d("XSDK", "float view clicked");
                            if (listener != null) {
                                // 设置透明度为半透明
                                FVUtils.setImageAlpha(btnFloatView, ALPHA_NORMAL);
                                listener.onViewClicked();
                            }
                            break;
                    }
                    return true;
                }
            });
        }

        // Window parameters are built only when none exist, which is why doDestroy must clear
        // layoutParams for the view to be added again.
        if (layoutParams == null) {
            wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();

            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // An attached dialog window uses the activity's window token, so the decor view must
            // already be attached; a null token makes addView throw, which showFloatView catches.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal: the game keeps key input, and touches outside the
            // icon reach the activity.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            // The icon starts at the left edge just below the vertical middle; for example, a
            // 1920-pixel-high display gives y 961.
            layoutParams.y = metrics.heightPixels / 2 + 1;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            floatView.setVisibility(View.VISIBLE);
            wm.addView(floatView, layoutParams);
        }
    }

    private void halfFloatView() {
        // 暂不开启隐藏一半功能
    }

    /**
     * Snaps the window to x 0 and shifts the inner layout 25 dp left with a negative margin, so
     * part of the icon sits off the screen edge.
     */
    private void showHalfView() {
        if (context == null || layoutParams == null || wm == null || floatView == null) {
            return;
        }
        layoutParams.x = 0;
        wm.updateViewLayout(floatView, layoutParams);

        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 首先设置图片整个向左偏移(25 dp)，并隐藏一半图片
        parentParams.setMargins(-DimenUtils.dp2px(context.getResources(), 25.0F), 0, 0, 0);
        if (parentView != null) {
            parentView.setLayoutParams(parentParams);
        }
    }

    private void showWholeView() {
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Zero margins undo the left shift applied by showHalfView.
        parentParams.setMargins(0, 0, 0, 0);
        if (parentView != null) {
            parentView.setLayoutParams(parentParams);
        }
    }


    /**
     * Removes the view synchronously and clears the cached views and parameters so the next
     * createFloatView inflates and adds a fresh icon; wm, context and listener are kept.
     */
    private void doDestroy() {
        if (wm != null && floatView != null) {
            try {
                wm.removeViewImmediate(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        floatView = null;
        parentView = null;
        btnFloatView = null;
        layoutParams = null;
    }

    public void setListener(IFloatingViewListener listener) {
        this.listener = listener;
    }

    public interface IFloatingViewListener {
        void onViewClicked();
    }
}
