/*
 * Helpers for asking for a runtime permission and reporting the outcome. requestPermission either
 * asks the system directly or first shows RationaleDialog, and the caller later checks the grant
 * arrays with isPermissionGranted. Both dialog fragments keep their settings in an argument bundle
 * so the values survive fragment recreation. On dismiss, each one finishes the host activity when
 * its finish flag is still set.
 */
package com.melmera.speed.management;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public abstract class PermissionUtils {
    /**
     * The two arrays are read in parallel by index, and the result for the first matching name is
     * returned. For example, names {A, B} with results {GRANTED, DENIED} and permission B match at
     * index 1 and return false. A name that is absent, or empty arrays, also yields false.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }


    public static void requestPermission(AppCompatActivity activity, int requestCode, String permission, boolean finishActivity) {
        // True when the user has denied this permission before without choosing never to be asked
        // again; the dialog's OK then performs the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            RationaleDialog.newInstance(requestCode, finishActivity).show(activity.getSupportFragmentManager(), "dialog");
        } else {
            // The system reports the answer to the activity's onRequestPermissionsResult under
            // this requestCode.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static class PermissionDeniedDialog extends DialogFragment {
        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";
        private boolean mFinishActivity = false;

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY,finishActivity);
            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The flag is read from the arguments here rather than stored at construction, so a
            // recreated fragment keeps it.
            mFinishActivity = getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);
            return new AlertDialog.Builder(getActivity())
                    .setMessage("location_permission_denied")
                    .setPositiveButton(android.R.string.ok,null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishes the host activity once the message is closed, but only when the caller
            // asked for that.
            if (mFinishActivity){
                Toast.makeText(getActivity(),"request permission", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    public static class RationaleDialog extends DialogFragment {
        private static final String ARGUMENT_PERMISSION_REQUEST_CODE = "requestCode";
        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";
        boolean mFinishActivity = false;

        public static RationaleDialog newInstance(int requestCode, boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putInt(ARGUMENT_PERMISSION_REQUEST_CODE, requestCode);
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            RationaleDialog rationaleDialog = new RationaleDialog();
            rationaleDialog.setArguments(arguments);
            return rationaleDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            final int requestCode = arguments.getInt(ARGUMENT_PERMISSION_REQUEST_CODE);
            mFinishActivity = arguments.getBoolean(ARGUMENT_FINISH_ACTIVITY);

            return new AlertDialog.Builder(getActivity())
                    .setMessage("ACCESS_FINE_LOCATION ")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request made here is for fine location, using the request code
                            // taken from the arguments.
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    requestCode);
                            // Clears the flag so the dismiss that follows OK does not close the
                            // activity; Cancel or backing out leaves the flag as given, so
                            // onDismiss may still finish it.
                            mFinishActivity = false;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mFinishActivity){
                Toast.makeText(getActivity(),"request permission", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }
}
