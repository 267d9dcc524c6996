/*
 * In this stub show, isShowing and dismiss act on a separate platform AlertDialog from the
 * Builder, unlike AppCompat, whose AlertDialog is itself the window shown.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for androidx.appcompat's AlertDialog (a Google-Maven AAR): a thin wrapper that shows
 * and hides a platform android.app.AlertDialog built by its Builder.
 */
public class AlertDialog extends AppCompatDialog {

    private final android.app.AlertDialog dialog;

    AlertDialog(Context context, android.app.AlertDialog dialog) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public void show() {
        dialog.show();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            this.context = context;
            this.builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(context, builder.create());
        }
    }
}
