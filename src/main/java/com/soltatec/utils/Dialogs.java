/*
 * Wraps an AlertDialog.Builder in a fluent helper. Setters pass the title, message, icon, list
 * items or input field straight to the builder. Button labels and listeners are held back until
 * create attaches them. show builds the dialog, focuses any input and displays it only while the
 * activity is not finishing. Static helpers build one-off error, message and confirmation dialogs
 * and display them the same way.
 */
package com.soltatec.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soltatec.R;

import java.util.List;
import java.util.Map;

import juno.util.Convert;
import juno.util.Strings;

public class Dialogs {

    /** This is used for question messages. */
    public static final int QUESTION_MESSAGE = 3 ;
    /** This is used for warning messages. */
    public static final int WARNING_MESSAGE = 2 ;
    /** This is used for informational messages. */
    public static final int INFORMATION_MESSAGE = 1 ;
    /** This is used for error messages. */
    public static final int ERROR_MESSAGE = 0 ;

	private final Activity activity;
	private final AlertDialog.Builder builder;
	private String btnPositive;
	private String btnNegative;
	private OnClickListener btnPositiveListenr;
	private OnClickListener btnNegativeListenr;
	/**
	 * Set by each setInput overload; when it is non-null, show focuses it and the button handlers
	 * close the keyboard.
	 */
	private EditText input;

	public Dialogs(Activity activity) {
		this.activity = activity;
		this.builder = new AlertDialog.Builder(activity);
	}

	public Dialogs(Activity activity, String msg) {
		this(activity);
		setMessage(msg);
	}

	public Dialogs(Activity activity, String msg, String title) {
		this(activity);
		setMessage(msg);
		setTitle(title);
	}

	public Dialogs(Activity activity, String msg, String title, int icon) {
		this(activity);
		setMessage(msg);
		setTitle(title);
		setIcon(icon);
	}

	public Dialogs setIcon(int icon) {
		this.builder.setIcon(icon);
		return this;
	}

	public Dialogs setIcon(Drawable icon) {
		this.builder.setIcon(icon);
		return this;
	}

	public Dialogs setTitle(CharSequence title) {
		this.builder.setTitle(title);
		return this;
	}

	public Dialogs setMessage(CharSequence msg) {
		this.builder.setMessage(msg);
		return this;
	}

	public Dialogs setMessage(Map<String, Object> table) {
		this.builder.setMessage(Format.detalles(table));
		return this;
	}

	public Dialogs setCancelable(boolean cancelable) {
		this.builder.setCancelable(cancelable);
		return this;
	}

	/**
	 * setView replaces any earlier view, so only the last input set here is shown and read.
	 */
	public Dialogs setInput(EditText input) {
		this.input = input;
		this.builder.setView(input);
		return this;
	}

	public EditText getInput() {
		return this.input;
	}

	/**
	 * Each call creates a new EditText and drops the previous one.
	 */
	public Dialogs setInput(CharSequence value, int inputType) {
		input = new EditText(this.activity);
		input.setInputType(inputType);
		input.setText(value);
		return setInput(input);
	}

	public Dialogs setInput(CharSequence value) {
		return setInput(value, InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * The value is shown through String.valueOf, so setInputDecimal(3) shows "3.0".
	 */
	public Dialogs setInputNumber(int value) {
		return setInput(String.valueOf(value), InputType.TYPE_CLASS_NUMBER);
	}

	public Dialogs setInputDecimal(double value) {
		return setInput(String.valueOf(value), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public Dialogs setInputPsw(CharSequence value) {
		return setInput(value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * Null when no input was ever set.
	 */
	public CharSequence getInputStr() {
		return this.input == null ? null : this.input.getText();
	}

	public interface OnSelectListener<T> {
		void onSelect(Dialogs dialgos, int index, T item);
	}

	/**
	 * toString uses only the value, so list dialogs show the value while the key identifies the
	 * choice.
	 */
	public static class Item<Key, Value> {
		public final Key key;
		public final Value value;

		public Item(Key key, Value value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return Convert.toString(value);
		}
	}

	/**
	 * The type parameter Item hides the nested Item class here. Labels are built once, and the
	 * click handler looks up the original list by position, so the list must keep its order while
	 * the dialog is open.
	 */
	public <Item> Dialogs setItems(final List<Item> list, final OnSelectListener<Item> listener) {
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = Convert.toString(list.get(i));
		}
		this.builder.setItems(items, (dialog, which) -> {
			Item item = list.get(which);
			listener.onSelect(this, which, item);
		});
		return this;
	}

	public interface OnClickListener {
		void onClick(Dialogs sender);
	}

	/**
	 * Only stored; create attaches it, so a later call does not affect a dialog that is already
	 * built.
	 */
	public Dialogs setPositiveButton(String btn, OnClickListener listener) {
		this.btnPositive = btn;
		this.btnPositiveListenr = listener;
		return this;
	}

	public Dialogs setPositiveButton(OnClickListener listener) {
		return setPositiveButton(this.activity.getString(R.string.ok), listener);
	}

	public Dialogs setNegativeButton(String btn, OnClickListener listener) {
		this.btnNegative = btn;
		this.btnNegativeListenr = listener;
		return this;
	}

	public Dialogs setNegativeButton(OnClickListener listener) {
		return setNegativeButton(this.activity.getString(R.string.cancel), listener);
	}

	private void _hideKey() {
		if (this.input != null) {
			AndroidUtils.closeKeyboard(this.input);
		}
	}

	/**
	 * A button with a null or empty label is left out. Each handler calls its listener first and
	 * then closes the keyboard, and the negative handler also cancels the dialog.
	 */
	public AlertDialog create() {
		if (Strings.isNotEmpty(this.btnPositive)) {
			this.builder.setPositiveButton(this.btnPositive, (dialog, which) -> {
				if (this.btnPositiveListenr != null) {
					this.btnPositiveListenr.onClick(this);
				}
				_hideKey();
			});
		}

		if (Strings.isNotEmpty(this.btnNegative)) {
			this.builder.setNegativeButton(this.btnNegative, (dialog, which) -> {
				if (this.btnNegativeListenr != null) {
					this.btnNegativeListenr.onClick(this);
				}
				dialog.cancel();
				_hideKey();
			});
		}
		return this.builder.create();
	}

	public Dialogs show() {
		AlertDialog alert = create();
		
		// The keyboard mode is set before the dialog is shown so the keyboard opens with it, and
		// selectAll makes typing replace the initial value.
		if (input != null) {
			Window window = alert.getWindow();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			this.input.selectAll();
			this.input.requestFocus();
		}
		
		show(this.activity, alert);
		return this;
	}

	/**
	 * When the activity is finishing the dialog is skipped, so nothing is attached to a window on
	 * its way out.
	 */
	public static void show(Activity activity, Dialog dlg) {
		if (!activity.isFinishing()) {
			dlg.show();
		}
	}

	public static void showError(Activity activity, Exception ex) {
		AlertDialog dlg = new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setTitle(ex.getClass().getSimpleName())
			.setMessage(ex.getMessage())
			.setPositiveButton("Cerrar", null)
			.create();

		show(activity, dlg);
	}

	/**
	 * Not cancelable, so only the "Cerrar" button closes it.
	 */
	public static void showMessage(Activity activity, CharSequence title, CharSequence message, int typeMessage) {
		AlertDialog dlg = new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("Cerrar", null)
			.create();

		show(activity, dlg);
	}

	public static void showMessage(Activity activity, CharSequence title, CharSequence message) {
		showMessage(activity, title, message, INFORMATION_MESSAGE);
	}

	public interface OnConfirmListener {
		void ok();

		void cancel();
	}

	/**
	 * Back and outside taps are disabled, so the dialog closes only through ok or cancel, and
	 * listener must be non-null.
	 */
	public static void showConfirm(Activity activity, String title, String message, OnConfirmListener listener) {
		AlertDialog dlg = new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, (dialog, click) -> {
				listener.ok();
			})
			.setNegativeButton(android.R.string.cancel, (dialog, click) -> {
				listener.cancel();
			})
			.create();

		show(activity, dlg);
	}
	
	/**
	 * The dialog's views exist only once it has been shown; before that the lookup returns null
	 * and nothing changes.
	 */
	public static void autoLink(AlertDialog dlg) {
		final TextView message = dlg.findViewById(android.R.id.message);
		if (message != null) {
			message.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
