package it.htg.htghub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import it.htg.htghub.R;
import it.htg.htghub.utils.DLog;

/**
 * Base of BaseActivity. The result of a PermissionsManager request is turned into permissionsOK
 * (every permission granted) or permissionsKO (any denied, or the request was cancelled), with the
 * request code that was used.
 */
public abstract class PermissionActivity extends Activity {
    private static final String TAG = PermissionActivity.class.getSimpleName();

    protected abstract void permissionsOK(int requestCode);

    protected abstract void permissionsKO(int requestCode);

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted: it counts as a denial.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        DLog.i(TAG, "onRequestPermissionsResult requestCode " + requestCode + " granted " + granted);
        if (granted) {
            permissionsOK(requestCode);
        } else {
            permissionsKO(requestCode);
        }
    }

    /**
     * Error dialog for a refused permission. messageId is a string resource, requestCode the
     * refused request (logged). With finishOnClose, OK also closes the activity.
     */
    protected void showErrorDialog(int messageId, int requestCode, final boolean finishOnClose) {
        DLog.w(TAG, "showErrorDialog requestCode " + requestCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attention);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setNeutralButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            if (finishOnClose) {
                finish();
            }
        });
        builder.create().show();
    }
}
