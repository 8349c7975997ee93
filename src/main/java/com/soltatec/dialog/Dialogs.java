/*
 * Builds and shows AlertDialogs through a chainable wrapper, plus a few static one-shot helpers.
 * Chained calls configure an AlertDialog.Builder and can attach an EditText as the dialog's view.
 * create() then adds OK and Cancel buttons that both go through clickButton, which reports the
 * choice to the registered listener, cancels on Cancel and hides the soft keyboard. The input must
 * be set before create() or show(), because it is placed on the builder. The static helpers build
 * their own builder and show at once, without the wrapper's listener.
 */
package com.soltatec.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.soltatec.App;

public class Dialogs {
    private final AlertDialog.Builder builder;
    private OnClickListener onClickListener;
    private EditText input;
    
    public static final int ERROR_MESSAGE = 0;
    public static final int INFORMATION_MESSAGE = 1;
    public static final int WARNING_MESSAGE = 2;
    public static final int QUESTION_MESSAGE = 3;
    
    /**
     * New dialogs start non-cancelable, so the back key and taps outside do not dismiss them;
     * callers can undo this with cancelable(true).
     */
    public Dialogs(Context context) {
        builder = new AlertDialog.Builder(context);
        cancelable(false);
    }
    
    public Dialogs title(CharSequence title) {
        builder.setTitle(title);
        return this;
    }
    
    public Dialogs message(CharSequence message) {
        builder.setMessage(message);
        return this;
    }
    
    public Dialogs cancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }
    
    /**
     * Replaces any earlier input: the builder holds one view, and getInput and getInputStr read
     * whatever was set last.
     */
    public Dialogs setInput(EditText input) {
        this.input = input;
        builder.setView(input);
        return this;
    }
    
    public EditText getInput() {
        return input;
    }
    
    /**
     * The EditText is made from the builder's context, the same one the dialog is built with.
     */
    public Dialogs input(CharSequence defaultValue, int inputType) {
        input = new EditText(builder.getContext());
        input.setInputType(inputType);
        input.setText(defaultValue);
        return setInput(input);
    }
    
    public Dialogs input(CharSequence defaultValue) {
        return input(defaultValue, InputType.TYPE_CLASS_TEXT);
    }
    public Dialogs inputNumber(int defaultValue) {
        // The int becomes its decimal text, e.g. 42 gives "42", with a number-only keyboard.
        return input(String.valueOf(defaultValue), InputType.TYPE_CLASS_NUMBER);
    }
    
    public Dialogs inputDecimal(double defaultValue) {
        // The default is written by String.valueOf, so 3.0 shows as "3.0"; the decimal flag lets
        // the user type a point.
        return input(String.valueOf(defaultValue), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
    
    public Dialogs inputPsw(CharSequence defaultValue) {
        return input(defaultValue, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    
    /**
     * Null when no input was attached; otherwise the EditText's current text, including the user's
     * edits.
     */
    public CharSequence getInputStr() {
        return input == null ? null : input.getText();
    }
    
    public Dialogs onClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
    
    /**
     * The listener runs before the keyboard is hidden, so it can still read the input; only the
     * negative path cancels explicitly, and the positive button's dismissal is left to
     * AlertDialog.
     */
    public void clickButton(DialogInterface dialog, int which, boolean ok) {
        if (onClickListener != null)
            onClickListener.onClick(this, ok);
        if (!ok)
            dialog.cancel();
        if(input!=null)
        	App.ocultarTecladoVirtual(input);
    }
    
    /**
     * Each call registers both buttons again on the same builder and returns a new AlertDialog;
     * the labels are Android's built-in ok and cancel strings.
     */
    public AlertDialog create() {
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                clickButton(dialog, which, true);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                clickButton(dialog, which, false);
            }
        });
        return builder.create();
    }
    
    public Dialogs show() {
        AlertDialog dialog = create();
        // For input dialogs the keyboard is asked to be visible and the whole default text is
        // selected, so typing replaces it.
        if (input != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            input.selectAll();
            input.requestFocus();
        }
        dialog.show();
        return this;
    }
    
    public interface OnClickListener {
        void onClick(Dialogs dialogs, boolean ok);
    }
    
    /**
     * The title is the exception's simple class name, e.g. "IOException", and the body its
     * message; the close button has no handler, so clicking it only dismisses.
     */
    public static void showError(Context context, Exception e) {
        new AlertDialog.Builder(context).setCancelable(false)
            .setTitle(e.getClass().getSimpleName())
            .setMessage(e.getMessage())
            .setPositiveButton("Cerrar", null)
            .create().show();
    }
    
    /**
     * Shows a non-cancelable one-button dialog and returns right after show(), without waiting for
     * the user.
     */
    public static void showMessage(Context context, CharSequence title, CharSequence message, int messageType) {
        new AlertDialog.Builder(context).setCancelable(false)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Cerrar", null)
            .create().show();
    }
    
    public static void showMessage(Context context, CharSequence title, CharSequence message) {
        showMessage(context, title, message, INFORMATION_MESSAGE);
    }
    
    public interface OnConfirmListener {
        void ok();
        void cancel();
    }
    
    /**
     * callback must be non-null, since each button calls it directly; because the dialog is
     * non-cancelable, a button press is the only way to close it.
     */
    public static void showConfirm(Context context, String title, String message, final OnConfirmListener callback) {
        new AlertDialog.Builder(context).setCancelable(false)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    callback.ok();
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    callback.cancel();
                }
            }).create().show();
    }
}
