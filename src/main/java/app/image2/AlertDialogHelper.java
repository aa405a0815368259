package app.image2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class AlertDialogHelper {
    private Context context;
    private Integer themeResId;

    public AlertDialogHelper(Context context) {
        this(context, null);
    }

    public AlertDialogHelper(Context context, Integer themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    /**
     * Shows dialog with given message and only one button with given text, which closes dialog.
     *
     * @param message  message to show to user.
     * @param okButton text for OK button.
     */
    public void showMessage(CharSequence message, CharSequence okButton) {
        showMessageWithButtons(message, okButton, null, null, null, true);
    }

    /**
     * Shows dialog with given message and only one button with given text and listener
     *
     * @param message        message to show to user.
     * @param okButton       text for OK button.
     * @param okButtonAction action to perform on OK button press
     */
    public void showMessageWithPositive(CharSequence message, CharSequence okButton,
                                        DialogInterface.OnClickListener okButtonAction) {
        showMessageWithButtons(message, okButton, okButtonAction, null, null, true);
    }

    /**
     * Shows dialog window with corresponding message and buttons.
     *
     * @param message              text message
     * @param positiveText         positive button text
     * @param positiveButtonAction positive button action
     * @param negativeText         negative button text
     * @param negativeButtonAction negative button action
     * @param cancelable           this flag indicates whether the dialog can be canceled by pressing Back key.
     */
    public void showMessageWithButtons(CharSequence message, CharSequence positiveText,
                                       DialogInterface.OnClickListener positiveButtonAction, CharSequence negativeText,
                                       DialogInterface.OnClickListener negativeButtonAction, boolean cancelable) {
        showDialog(message, positiveText, positiveButtonAction, negativeText, negativeButtonAction, cancelable, null);
    }

    /**
     * Shows message dialog with corresponding message and buttons.
     *
     * @param message              text message
     * @param positiveText         positive button text
     * @param positiveButtonAction positive button action
     * @param negativeText         negative button text
     * @param negativeButtonAction negative button action
     * @param cancelable           this flag indicates whether the dialog can be canceled by pressing Back key.
     * @param cancelAction         callback invoked when the dialog is canceled
     */
    public void showDialog(CharSequence message, CharSequence positiveText,
                           DialogInterface.OnClickListener positiveButtonAction, CharSequence negativeText,
                           DialogInterface.OnClickListener negativeButtonAction, boolean cancelable,
                           DialogInterface.OnCancelListener cancelAction) {
        AlertDialog.Builder builder;
        // Wraps the context so the dialog takes the given theme instead of the context's default.
        if (themeResId != null) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context, themeResId));
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setMessage(message).setCancelable(cancelable);

        if (positiveText != null) {
            // With no action given, the button just cancels, which also runs any cancel listener.
            if (positiveButtonAction == null) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            } else {
                builder.setPositiveButton(positiveText, positiveButtonAction);
            }
        }

        if (negativeText != null) {
            if (negativeButtonAction == null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            } else {
                builder.setNegativeButton(negativeText, negativeButtonAction);
            }
        }

        if (cancelAction != null) {
            builder.setOnCancelListener(cancelAction);
        }

        showDialogWithFlags(builder.create());
    }

    /**
     * Shows non cancelable message with given OK button
     *
     * @param message  message to show
     * @param okButton text for OK button
     */
    public void showNonCancelableMessage(CharSequence message, CharSequence okButton) {
        showMessageWithButtons(message, okButton, null, null, null, false);
    }

    /**
     * Shows non cancelable message with given OK button and positive button action
     *
     * @param message        message to show
     * @param okButton       text for OK button
     * @param okButtonAction action to perform on OK button press
     */
    public void showNonCancelableMessageWithPositive(CharSequence message, CharSequence okButton,
                                                     DialogInterface.OnClickListener okButtonAction) {
        showMessageWithButtons(message, okButton, okButtonAction, null, null, false);
    }


    /**
     * The window is unfocusable while shown so that showing it does not change the system UI
     * state. The activity's visibility flags are copied over, and only then is focus allowed
     * again.
     */
    public void showDialogWithFlags(Dialog dialog) {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.show();
        if (context instanceof Activity) {
            applySystemUiVisibility(((Activity) context), dialog);
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Copies the activity's system UI visibility onto the dialog, for example to keep immersive
     * mode. It does nothing below API 19.
     */
    @TargetApi(19)
    private void applySystemUiVisibility(Activity activity, Dialog dialog) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }

        View decorView = dialog.getWindow().getDecorView();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        decorView.setSystemUiVisibility(flags);
    }


    /**
     * Reads all settings from its arguments: "layout", "text_id", "text", "style_id" and
     * "cancelable". The arguments must be set, or onCreate throws.
     */
    public static class MessageDialogFragment extends DialogFragment {
        private int layoutId;
        private int textId;
        private CharSequence text;
        private DialogInterface.OnCancelListener cancelListener;
        private OnViewCreatedListener viewCreatedListener = null;

        public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
            // The user listener runs before the framework's own cancel handling.
            super.onCancel(dialog);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            layoutId = bundle.getInt("layout");
            textId = bundle.getInt("text_id");
            text = bundle.getCharSequence("text");
            setStyle(STYLE_NO_TITLE, bundle.getInt("style_id", 0));
            boolean cancelable = bundle.getBoolean("cancelable");
            if (cancelable) {
                setCancelable(true);
            } else {
                setCancelable(false);
            }
        }

        public interface OnViewCreatedListener {
            void onViewCreated(View view);
        }

        private void notifyViewCreated(View view) {
            if (viewCreatedListener != null) {
                viewCreatedListener.onViewCreated(view);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(layoutId, container, false);
            // textId must name a TextView inside the inflated layout, or setText throws.
            TextView textView = (TextView) view.findViewById(textId);
            textView.setText(text);
            notifyViewCreated(view);
            return view;
        }
    }
}
