/*
 * Builds Android alert dialogs through a chainable wrapper around AlertDialog.Builder, plus static
 * helpers for one-shot messages, errors and confirmations. Setters write to the builder at once,
 * except the button texts and listeners, which are stored and attached only in create(). show()
 * calls create(), readies the optional EditText for typing, and displays the dialog unless the
 * activity is finishing.
 */
package com.soltatec.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.soltatec.R;
import com.soltatec.utils.AndroidUtils;
import com.soltatec.utils.Format;

import java.util.List;
import java.util.Map;

import juno.util.Convert;
import juno.util.Util;

public class XDialog {
	/**
	 * Message types accepted by showMessage.
	 */
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;
	public static final int QUESTION_MESSAGE = 3;

	public interface OnSelectListener<T> {
		void onSelect(XDialog dialog, int index, T item);
	}

	public interface OnConfirmListener {
		void ok();

		void cancel();
	}

	public interface OnClickListener {
		void onClick(XDialog dialog);
	}

	private final Activity activity;
	private final AlertDialog.Builder builder;

	private OnClickListener btnPositiveListenr;
	private OnClickListener btnNegativeListenr;

	private String btnPositive;
	private String btnNegative;

	/**
	 * Set only by the overloads that build the EditText themselves. setInput(EditText) places its
	 * view in the dialog without storing it, so getInput, getInputStr and keyboard hiding see only
	 * the built one.
	 */
	private EditText input;

	/**
	 * Pairs a hidden key with a displayed value. toString shows only the value, so new Item(7,
	 * "Caja") appears as "Caja" in a setItems list while the listener can still read key 7.
	 */
	public static class Item<Key, Value> {
		final public Key key;
		final public Value value;

		public Item(Key k, Value v) {
			key = k;
			value = v;
		}

		@Override
		public String toString() {
			return Convert.toString(value);
		}
	}

	public XDialog(Activity activity) {
		this.activity = activity;
		builder = new AlertDialog.Builder(activity);
	}

	public XDialog(Activity activity, String message) {
		this(activity);
		setMessage(message);
	}

	public XDialog(Activity activity, String message, String title) {
		this(activity);

		setMessage(message);
		setTitle(title);
	}

	public XDialog(final Activity activity, String message, String title, int icon) {
		this(activity);

		setMessage(message);
		setTitle(title);
		setIcon(icon);
	}

	public XDialog setIcon(int id) {
		builder.setIcon(id);
		return this;
	}

	public XDialog setIcon(Drawable icon) {
		builder.setIcon(icon);
		return this;
	}

	public XDialog setTitle(CharSequence title) {
		builder.setTitle(title);
		return this;
	}

	public XDialog setMessage(CharSequence message) {
		builder.setMessage(message);
		return this;
	}

	public XDialog setMessage(Map<String, Object> detalles) {
		builder.setMessage(Format.detalles(detalles));
		return this;
	}

	public XDialog setCancelable(boolean flag) {
		builder.setCancelable(flag);
		return this;
	}

	public XDialog setInput(EditText input) {
		builder.setView(input);
		return this;
	}

	public EditText getInput() {
		return input;
	}

	public XDialog setInput(CharSequence value, int inputType) {
		input = new EditText(activity);
		input.setInputType(inputType);
		input.setText(value);

		return setInput(input);
	}

	public XDialog setInput(CharSequence value) {
		return setInput(value, InputType.TYPE_CLASS_TEXT);
	}

	public XDialog setInputNumber(int value) {
		return setInput(String.valueOf(value), InputType.TYPE_CLASS_NUMBER);
	}

	/**
	 * String.valueOf gives "2.5" for 2.5 and "3.0" for 3.0, so whole numbers show a trailing ".0".
	 */
	public XDialog setInputDecimal(double value) {
		return setInput(String.valueOf(value), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public XDialog setInputPsw(CharSequence value) {
		return setInput(value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public CharSequence getInputStr() {
		return input == null ? null : input.getText();
	}

	/**
	 * Labels come from Convert.toString of each element. A tap passes the tapped index and the
	 * matching element of values, so values must not shrink while the dialog is open.
	 */
	public <Item> XDialog setItems(final List<Item> values, final OnSelectListener<Item> listener) {
		int size = values.size();
		CharSequence[] items = new CharSequence[size];

		for (int i = 0; i < size; i++) {
			items[i] = Convert.toString(values.get(i));
		}

		builder.setItems(items, (dialog, which) -> listener.onSelect(this, which, values.get(which)));

		return this;
	}

	public XDialog setPositiveButton(String text, final OnClickListener listener) {
		btnPositive = text;
		btnPositiveListenr = listener;

		return this;
	}

	/**
	 * Uses the app's own R.string.ok label, while showConfirm below uses the platform's
	 * android.R.string.ok.
	 */
	public XDialog setPositiveButton(final OnClickListener listener) {
		return setPositiveButton(activity.getString(R.string.ok), listener);
	}

	public XDialog setNegativeButton(String text, final OnClickListener listener) {
		btnNegative = text;
		btnNegativeListenr = listener;
		return this;
	}

	public XDialog setNegativeButton(final OnClickListener listener) {
		return setNegativeButton(activity.getString(R.string.cancel), listener);
	}

	private void _hideKey() {
		if (input != null) {
			AndroidUtils.closeKeyboard(input);
		}
	}

	public AlertDialog create() {
		// A button whose stored text is empty is left off the dialog entirely.
		if (Util.isNotEmpty(btnPositive)) {
			builder.setPositiveButton(btnPositive, (dialog, which) -> {
				if (btnPositiveListenr != null) {
					btnPositiveListenr.onClick(this);
				}

				_hideKey();
			});
		}

		if (Util.isNotEmpty(btnNegative)) {
			builder.setNegativeButton(btnNegative, (dialog, which) -> {
				if (btnNegativeListenr != null) {
					btnNegativeListenr.onClick(this);
				}

				dialog.cancel();
				_hideKey();
			});
		}

		return builder.create();
	}

	public XDialog show() {
		AlertDialog dialog = create();

		if (input != null) {
			// Opens the soft keyboard with the prefilled text selected, so typing replaces it; for
			// example, setInputNumber(5) shows "5" highlighted.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			input.selectAll();
			input.requestFocus();
		}

		show(activity, dialog);

		return this;
	}

	public static void show(Activity activity, AlertDialog dialog) {
		// When the activity is finishing there is no window to attach to, so the dialog is skipped
		// silently.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	public static void showError(Activity activity, Exception e) {
		// Not cancelable, with a title taken from the exception class, for example "IOException",
		// and a "Cerrar" button whose null listener only closes the dialog.
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(e.getClass().getSimpleName())
				.setMessage(e.getMessage())
				.setPositiveButton("Cerrar", null).create().show();
	}

	public static void showMessage(Context context, CharSequence title, CharSequence message, int type) {
		AlertDialog builder = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Cerrar", null)
				.create();

		builder.show();
	}

	public static void showMessage(Context context, CharSequence title, CharSequence message) {
		showMessage(context, title, message, INFORMATION_MESSAGE);
	}

	public static void showConfirm(Context context, String title, String pregunta, OnConfirmListener listener) {
		// With cancelling by back press or outside tap turned off, the dialog closes only through
		// its two buttons, which call ok() or cancel() respectively.
		new AlertDialog.Builder(context)
				.setCancelable(false)
				.setTitle(title)

				.setMessage(pregunta)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> listener.ok())
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.cancel())
				.create().show();
	}
}
