/*
 * Shared base for the key callbacks below. Subclasses fill in context and, if they use one,
 * progressDialog. Both showMessage forms switch to the UI thread, dismiss any dialog and show a
 * long toast; the one-argument form also closes the activity.
 */
package com.fennoto.newlock.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import java.text.SimpleDateFormat;

public class BaseCallback {
    protected Activity context;
    protected ProgressDialog progressDialog;
    protected SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 弹出提示
     *
     * @param message
     */
    protected void showMessage(final String message) {
        // Posted to the UI thread so the dialog, the toast and finish run there, whatever thread
        // calls showMessage.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progressDialog stays null in subclasses that never assign it, such as
                // CKeyInfoCallback, so this check keeps them from failing here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                // 关闭页面
                 context.finish();
            }
        });
    }

    /**
     * 操作完毕后的提示
     * @param message
     * @param bFinished 是否需要关闭当前页面
     */
    protected void showMessage(final String message,final boolean bFinished) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                if (bFinished )
                {
                    // 关闭页面
                    context.finish();

                }
            }
        });
    }


}
