/*
 * Base screen for the app's activities. It wires a shared title bar, closes the screen from the
 * left title button, and implements DataCallBack so a subclass can pass itself as the listener of
 * its HTTP calls. A count of in-flight requests drives a progress view: onHttpStart raises the
 * count, onFinish lowers it, and each change shows or hides the view again. Subclasses override
 * processData to parse replies and onClick to handle their own buttons, calling super first so the
 * left button still closes the screen. It also provides a fly-to-cart animation and several empty
 * hooks that subclasses may override.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.torverio.baadi.R;

public class BaseActivity extends FragmentActivity implements DataCallBack, View.OnClickListener {
    protected View actionLeft;
    protected View actionRight;
    protected TextView title;
    protected View rbActionLeft;
    protected View rbActionRight;
    protected boolean canClick;
    /**
     * Counts requests that have started but not finished. The progress view is visible while this
     * count is above zero. The count cannot drop below zero, because onFinish only decrements it
     * when it is positive.
     */
    private int requesting;

    /** 回车时收起软键盘 */
    protected View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Both the down and up events of Enter are consumed, so the key never reaches the
            // view. The keyboard is hidden only on the up event, so it is hidden once per press.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    /** 标题栏：左按钮、右按钮、第二个右按钮（图标及是否显示）和标题 */
    protected void initActionBar(int leftRes, boolean showLeft, int rightRes, boolean showRight, int right2Res,
                                 boolean showRight2, int titleRes) {
        // Each button that is found gets this activity as its click listener, so its clicks arrive
        // in onClick.
        actionLeft = initAction(R.id.actionLeft, leftRes, showLeft);
        actionRight = initAction(R.id.actionRight, rightRes, showRight);
        // The second right button is set up the same way but is not kept in a field, so a subclass
        // has to look it up itself.
        initAction(R.id.actionRight2, right2Res, showRight2);
        title = (TextView) findViewById(R.id.title);
        // A titleRes of 0 keeps whatever title text the layout already has.
        if (title != null && titleRes != 0) {
            title.setText(titleRes);
        }
    }

    /**
     * Returns null when the layout has no view with this id, so layouts may leave out any of the
     * buttons. An iconRes of 0 keeps the icon from the layout. A hidden button is made INVISIBLE
     * rather than GONE, so it still takes up its space in the bar.
     */
    private View initAction(int id, int iconRes, boolean show) {
        View view = findViewById(id);
        if (view != null) {
            if (iconRes != 0 && view instanceof ImageView) {
                ((ImageView) view).setImageResource(iconRes);
            }
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            view.setOnClickListener(this);
        }
        return view;
    }

    /** 带单选切换的标题栏（action_bar_radio） */
    protected void useRadioAction() {
        // Only the left button gets a click listener here; the two radio views are only looked up.
        actionLeft = findViewById(R.id.actionLeft);
        if (actionLeft != null) {
            actionLeft.setOnClickListener(this);
        }
        rbActionLeft = findViewById(R.id.rbActionLeft);
        rbActionRight = findViewById(R.id.rbActionRight);
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled here. Subclasses call super.onClick and then check their
        // own ids.
        if (v.getId() == R.id.actionLeft) {
            finish();
        }
    }

    @Override
    public void onHttpStart() {
        requesting++;
        showProgress();
    }

    @Override
    public <T> void processData(T data, boolean flag, int requestId) {
    }

    @Override
    public void onFinish(int requestId) {
        if (requesting > 0) {
            requesting--;
        }
        showProgress();
    }

    @Override
    public void onFailed(int requestId) {
        // Shows a generic toast and leaves the request count unchanged.
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "网络不给力，请稍后重试");
    }

    private void showProgress() {
        // The view is looked up on each call. A layout without actionProgress simply shows no
        // indicator.
        View progress = findViewById(R.id.actionProgress);
        if (progress != null) {
            progress.setVisibility(requesting > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void showSpecsDialog(OrderListModel.Order order) {
    }

    public void showDialog(Object obj, Object other) {
    }

    /** 加入购物车动画：view 从窗口坐标 start 飞到 endView，结束后移除 */
    public void startAnimForView(final View view, int[] start, View endView) {
        // A null view skips the animation. The start array must hold the view's current position
        // in window coordinates.
        if (view == null) {
            return;
        }
        // With no endView the target keeps the start x and uses window y 0, so the view flies
        // straight up. For example, a start of (300, 800) gives a move of (0, -800).
        int[] end = new int[]{start[0], 0};
        if (endView != null) {
            endView.getLocationInWindow(end);
        }
        // The deltas are the offset from the start point to the target. For example, a start of
        // (100, 900) and an endView at (620, 40) give a move of (520, -860) over 500 ms.
        TranslateAnimation anim = new TranslateAnimation(0, end[0] - start[0], 0, end[1] - start[1]);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden first so it does not show again at its start spot. Removal
                // from the parent is posted so that the parent is not changed while it is still
                // delivering this callback.
                view.setVisibility(View.GONE);
                view.post(() -> {
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                });
            }
        });
        // The view is made visible before the animation starts, so a view that was added hidden is
        // seen during its flight.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }

    public void startAnimForView(View view, int[] start) {
        startAnimForView(view, start, null);
    }

    /** 加入购物车后的飞入动画，并刷新购物车栏 */
    public void startAnim(ImageView iView, int[] arr, String imgUrl) {
        // upDateCar runs right away, not after the 500 ms flight ends.
        startAnimForView(iView, arr);
        upDateCar();
    }

    /**
     * These hooks do nothing here; subclasses override the ones they need.
     */
    public void upDateCar() {
    }

    public void upDateNum() {
    }

    public void upDateData(Object obj) {
    }

    public void refreshableView(int num, double price, OrderListModel.Order order) {
    }
}
