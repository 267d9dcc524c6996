/*
 * Shows one update prompt over the activity that ActivityTracker reports. The prompt has a button
 * that opens a store page or a link, and another button that can end the process. The singleton
 * keeps the dialog it last built in one of two fields, so a call made while that prompt is still
 * visible does nothing. Cancelling without exit sets a flag that makes every later call on the
 * instance return at once. On the first builder path, the positive button goes through
 * handleDialogAction, which chooses between packageName, url and the app's own package.
 */
package app.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;

import com.appsflyer.AppGlobals;

import app.core.AppInfo;
import app.core.AppUtils;
import app.log.ActivityTracker;
import crypto.XorCipher;

public class DialogManager {
    /**
     * Eagerly created, so the dialog fields and the cancel flag are shared by every caller in the
     * process.
     */
    private static final DialogManager INSTANCE = new DialogManager();
    private Dialog dialog = null;
    private AppCompatDialog appCompatDialog = null;
    /**
     * Set only by the cancel listeners when exitOnClose is false, and never cleared here, so one
     * cancel blocks all later prompts.
     */
    private boolean cancelled = false;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void showUpdateDialog(final String message, final boolean exitOnClose, final String packageName, final String url) {
        if (cancelled) {
            return;
        }

        // A null or empty message is replaced by the string XorCipher.xorString returns, so the
        // builder always gets a value.
        final String finalMessage = TextUtils.isEmpty(message) ?
                XorCipher.xorString(new byte[]{}, "") : message;

        // With no tracked activity, or one already destroyed, there is no window to attach the
        // dialog to, so the call returns without showing anything.
        Activity activity = ActivityTracker.getInstance().getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (activity instanceof Activity) {
            // Both visibility checks keep at most one prompt on screen; a dismissed dialog stays
            // in its field but no longer reports isShowing, so a new one can be built.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            if (appCompatDialog != null && appCompatDialog.isShowing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(finalMessage);
            builder.setPositiveButton(XorCipher.xorString(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleDialogAction(activity, packageName, url);
                }
            });
            // Clicking a builder button also dismisses the dialog, so with exitOnClose false this
            // button just closes the prompt.
            builder.setNeutralButton(XorCipher.xorString(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (exitOnClose) {
                        System.exit(0);
                    }
                }
            });
            // Cancel covers back-key and outside-touch dismissal: the process exits when
            // exitOnClose is true, otherwise the flag stops future prompts.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (exitOnClose) {
                        System.exit(0);
                    } else {
                        cancelled = true;
                    }
                }
            });
            // Kept in the field so the isShowing check above can see this prompt on the next call.
            dialog = builder.create();
            dialog.show();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setMessage(finalMessage);
            // This path ignores packageName and url and always opens the store page for the app's
            // own package with the current device id.
            builder.setPositiveButton(XorCipher.xorString(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.openStore(activity, AppInfo.getPackageName(AppGlobals.getContext()), SdkFacade.getInstance().getDeviceId());
                }
            });
            builder.setNeutralButton(XorCipher.xorString(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (exitOnClose) {
                        System.exit(0);
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (exitOnClose) {
                        System.exit(0);
                    } else {
                        cancelled = true;
                    }
                }
            });
            // Stored separately from dialog because the androidx builder returns a different
            // dialog type.
            appCompatDialog = builder.create();
            appCompatDialog.show();
        }
    }

    /**
     * Choice order: a non-empty packageName wins, then a non-empty url, then the app's own
     * package. For example, packageName "" with a non-empty url starts an Intent built from the
     * XorCipher action and the parsed url. Any exception, such as no activity able to handle that
     * Intent, is caught and printed so the click cannot crash the app.
     */
    private void handleDialogAction(Activity activity, String packageName, String url) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                AppUtils.openStore(activity, packageName, SdkFacade.getInstance().getDeviceId());
            } else if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(XorCipher.xorString(new byte[]{}, ""), Uri.parse(url));
                activity.startActivity(intent);
            } else {
                AppUtils.openStore(activity, AppInfo.getPackageName(AppGlobals.getContext()), SdkFacade.getInstance().getDeviceId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
