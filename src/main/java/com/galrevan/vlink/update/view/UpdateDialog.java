/*
 * A dialog without a title, which cannot be cancelled, built from dialog_update. Its update and
 * close buttons and two text views are public fields for the caller to wire up and fill.
 */
package com.galrevan.vlink.update.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrevan.vlink.R;

/**
 * 升级提示框：更新按钮、关闭按钮、下载进度、WiFi 提示
 */
public class UpdateDialog extends Dialog {
    public ImageButton updateBtn;
    public Button closeBtn;
    public TextView progressTv;
    public TextView hintTv;

    public UpdateDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        // Back presses and taps outside do not close it. Only a dismiss call from code does.
        setCancelable(false);
        updateBtn = (ImageButton) findViewById(R.id.updateBtn);
        closeBtn = (Button) findViewById(R.id.closeBtn);
        progressTv = (TextView) findViewById(R.id.progressTv);
        hintTv = (TextView) findViewById(R.id.hintTv);
    }
}
