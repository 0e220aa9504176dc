/*
 * Shows a ProgressDialog with a wait message; the message is read only when the dialog is built,
 * so setParams has to be called before the fragment is shown.
 */
package com.melmera.speed.management.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinning wait dialog with the message given to setParams.
 */
public class LoadingDialogFragment extends DialogFragment {
    private String mMessage;

    public void setParams(String message) {
        mMessage = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(mMessage);
        return dialog;
    }
}
