package com.belbero.theme;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.belbero.theme.piano.R;

/**
 * Spinner dialog shown while the theme is being extracted; it cannot be cancelled by the user.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.CommonAlertDialog);
        // setCancelable(false) also ignores the back key, so whoever shows this dialog must
        // dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
