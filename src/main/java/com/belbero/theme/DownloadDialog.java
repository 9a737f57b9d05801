/*
 * Shows a full-screen dialog that neither the back key nor a tap outside can close. Two seconds
 * after show(), it opens adjustUrl with an ACTION_VIEW intent and then dismisses itself. show()
 * starts a worker thread that sleeps and then posts the open to handler, so the wait never blocks
 * the UI thread. dismiss() clears that post, and the isShowing() check covers one posted after it.
 */
package com.belbero.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belbero.theme.piano.R;

public class DownloadDialog extends Dialog {

    private Context context;
    private String adjustUrl;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * dialog, and the posted open runs on that thread.
     */
    private Handler handler = new Handler();

    public DownloadDialog(Context context, String adjustUrl) {
        super(context, R.style.CommonAlertDialog);
        this.context = context;
        this.adjustUrl = adjustUrl;
        setCanceledOnTouchOutside(false);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_layout, null);
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretches the dialog window to fill the screen in both directions; MATCH_PARENT has the
        // same value in every LayoutParams class, so the LinearLayout one works here.
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // The back button does not cancel the dialog.
    }

    @Override
    public void show() {
        super.show();
        new Thread("DownloadDialogThread") {
            @Override
            public void run() {
                SystemClock.sleep(2000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowing()) return;
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(adjustUrl));
                        context.startActivity(it);
                        DownloadDialog.this.dismiss();
                    }
                });
            }
        }.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops a pending open posted by show(); one posted after this opens nothing, as the
        // dialog no longer shows, so dismissing inside the two seconds does not open the link.
        handler.removeCallbacksAndMessages(null);
    }
}
