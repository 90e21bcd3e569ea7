/*
 * Shows a centred dialog whose text is the message inserted into a string resource. The Dialog is
 * built on the first show and reused afterwards, and dismiss does nothing before that.
 */
package com.solvifen.swiss.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvifen.swiss.R;

public class WaitDialog {
    protected String message;
    protected Context context;
    private boolean cancelable = false;
    private Dialog dialog;
    private Window window;

    public WaitDialog(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    private WaitDialog createDialog() {
        View v = buildView(LayoutInflater.from(context));
        // The dialog is themed with the style resource, and its window is fetched only after
        // setContentView.
        dialog = new Dialog(context, R.style.a);
        dialog.setContentView(v);
        window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        // cancelable is always false, so touches outside do not close the dialog. The key listener
        // also blocks the back key.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnKeyListener(new DialogKeyListener(this));
        return this;
    }


    private View buildView(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the dialog's window supplies the layout
        // parameters.
        View view = inflater.inflate(R.layout.C, null);
        ((TextView) view.findViewById(R.id.H)).setText(String.format(context.getString(R.string.N), message));
        return view;
    }


    public void show() {
        // Creation is lazy, so context and message are read at the first show. Later shows reuse
        // that view.
        if (dialog == null) {
            createDialog();
        }
        dialog.show();
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
