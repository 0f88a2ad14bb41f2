/*
 * Popup window that shows a given view, closes on outside touches, and takes focus. It also
 * dismisses when a touch is lifted above the view's top offset. The two-argument size defaults to
 * wrap_content, and an optional animation style is applied only when a positive id is given.
 */
package com.belnetia.control.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {

    private View mView;

    public BasePopupWindow(View view) {
        // Animation id 0 keeps the default animation.
        this(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    public BasePopupWindow(View view, int width, int height, int animatorId) {
        mView = view;
        //点击外部关闭窗口
        this.setOutsideTouchable(true);
        //设置窗口外部监听
        this.mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop() is the view's offset inside its parent, while getY() is relative to the
                // view itself. For example, with top 300 a release at y 120 dismisses the popup,
                // and a release at y 350 does not.
                int height = mView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the view, so its children's own touch
                // handling does not run through this listener.
                return true;
            }
        });
        this.setContentView(mView);
        this.setHeight(height);
        this.setWidth(width);
        this.setFocusable(true);
        // A no-argument ColorDrawable has color 0, so the window gets a transparent background.
        ColorDrawable dw = new ColorDrawable();
        this.setBackgroundDrawable(dw);
        // Zero or negative ids leave the window's default animation style in place.
        if (animatorId > 0){
            this.setAnimationStyle(animatorId);
        }
    }
}
