/*
 * Builds a dialog from the dialog_custom layout with a title, a content container, and OK and
 * cancel buttons. The dialog is sized to nine tenths of the screen width. Setters return this so
 * they can be chained before showDialog() is called. Both buttons dismiss the dialog. OK then runs
 * the positive listener if one is set. builder() only stops the dialog from closing when the user
 * touches outside it.
 */
package com.belnetia.control.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.control.R;
import com.belnetia.control.util.ScreenUtils;

public class CustomDialog {

    private Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private LinearLayout mContentLayout;
    private Button mBtnOk;
    private Button mBtnCancel;
    private View.OnClickListener onPositiveButton;
    private TextView mMessage;
    public View.OnClickListener getOnPositiveButton() {
        return onPositiveButton;
    }

    public void setOnPositiveButton(View.OnClickListener onPositiveButton) {
        this.onPositiveButton = onPositiveButton;
    }

    public CustomDialog(Activity activity) {
        mContext = activity;
        // 获得Dialog
        mDialog = new Dialog(activity, R.style.customDialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_custom, null);
        mDialog.setContentView(view);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Integer division truncates before the multiply: a width of 1080 gives 108 * 9 = 972, and
        // 1085 also gives 972.
        p.width = ScreenUtils.getScreenWidth() / 10 * 9; // 宽度
        dialogWindow.setAttributes(p);
        mTitle = (TextView) view.findViewById(R.id.title);
        mContentLayout = (LinearLayout) view.findViewById(R.id.content);
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                mDialog.dismiss();
                // The field is read at click time, so a listener set after construction still
                // takes effect, and a null listener makes OK act like cancel.
                if (onPositiveButton != null) {
                    onPositiveButton.onClick(v);
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    public CustomDialog builder() {
        mDialog.setCanceledOnTouchOutside(false);
        return this;
    }

    public CustomDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public CustomDialog setTitle(int resourceId) {
        mTitle.setText(resourceId);
        return this;
    }

    public CustomDialog setView(int resourceId) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root ignores the layout_ attributes on the resource's root view.
        @SuppressLint("InflateParams") View layout = inflater.inflate(resourceId, null);
        // addView appends, so repeated setView calls stack views in the content area instead of
        // replacing earlier ones.
        mContentLayout.addView(layout);
        return this;
    }

    public CustomDialog setView(View view) {
        mContentLayout.addView(view);
        return this;
    }

    public void showDialog(){
        mDialog.show();
    }

}
