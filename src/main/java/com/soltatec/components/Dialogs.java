/*
 * Wraps an AlertDialog.Builder so callers can chain a title, message, icon, an optional text
 * input, a list of choices and two buttons, then build or show the dialog. Setters write straight
 * into the builder, except the button texts and listeners, which are only stored and turned into
 * builder buttons by create(). show() calls create(), focuses any input with the keyboard open,
 * and displays the dialog unless the activity is finishing. Static helpers build one-shot error,
 * message and confirm dialogs and pass through the same finishing check.
 */
package com.soltatec.components;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.soltatec.R;
import com.soltatec.utils.AndroidUtils;
import com.soltatec.utils.Format;

import java.util.List;
import java.util.Map;

import juno.util.Convert;
import juno.util.Strings;

public class Dialogs {
	/**
	 * Kind codes passed as the icon argument of showMessage; the overload without an icon passes
	 * INFORMATION_MESSAGE.
	 */
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;
	public static final int QUESTION_MESSAGE = 3;
	
	/**
	 * Used by showConfirm: ok runs from the positive button and cancel from the negative one.
	 */
	public interface OnConfirmListener {
		void ok();
		void cancel();
	}

	/**
	 * Receives this wrapper rather than the platform dialog, so a handler can read the typed value
	 * through getInputStr.
	 */
	public interface OnClickListener {
		void onClick(Dialogs dlg);
	}

	/**
	 * index is the position in the list given to setItems, and item is the element at that
	 * position.
	 */
	public interface OnSelectListener<T> {
		void onSelect(Dialogs dlg, int index, T item);
	}

	/**
	 * toString shows only value, so Items passed to setItems are listed by their values while the
	 * listener gets the whole Item back with its key; for example, new Item<>(7, "Red") is listed
	 * as Red.
	 */
	public static class Item<Key, Value> {
		public final Key key;
		public final Value value;

		public Item(Key key, Value value) {
			this.key = key;
			this.value = value;
		}

		@NonNull
		@Override
		public String toString() {
			return Convert.toString(value);
		}
	}

	private final Activity activity;
	private final AlertDialog.Builder builder;
	/**
	 * Null until one of the setInput methods runs; getInputStr, _hideKey and show all check it
	 * before use.
	 */
	private EditText input;
	/**
	 * Button texts and listeners are held here and reach the builder only in create(); a null or
	 * empty text means that button is left out.
	 */
	private String btnPositive;
	private String btnNegative;
	private OnClickListener btnPositiveListenr;
	private OnClickListener btnNegativeListenr;

	public Dialogs(@NonNull Activity activity) {
		this.activity = activity;
		builder = new AlertDialog.Builder(activity);
	}
	public Dialogs(@NonNull Activity activity, String message) {
		this(activity);
		setMessage(message);
	}
	public Dialogs(@NonNull Activity activity, String message, String title) {
		this(activity);
		setMessage(message);
		setTitle(title);
	}
	public Dialogs(@NonNull Activity activity, String message, String title, int idIcon) {
		this(activity);
		setMessage(message);
		setTitle(title);
		setIcon(idIcon);
	}

	// region Generales

	public Dialogs setIcon(@DrawableRes int iconId) {
		builder.setIcon(iconId);
		return this;
	}
	public Dialogs setIcon(Drawable icon) {
		builder.setIcon(icon);
		return this;
	}
	public Dialogs setTitle(CharSequence title) {
		builder.setTitle(title);
		return this;
	}

	public Dialogs setMessage(CharSequence message) {
		builder.setMessage(message);
		return this;
	}

	public Dialogs setMessage(Map<String, Object> items) {
		builder.setMessage(Format.detalles(items));
		return this;
	}

	public Dialogs setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
		return this;
	}
	// endregion

	// region INPUT

	public Dialogs setInput(@NonNull EditText input) {
		// setView replaces any view set earlier, so a second call shows only the new input, and
		// this field then points to it.
		this.input = input;
		builder.setView(input);
		return this;
	}

	public EditText getInput() {
		return input;
	}
	public Dialogs setInput(CharSequence value, int inputType) {
		// Creates a new EditText on each call, using the activity as its context.
		input = new EditText(activity);

		input.setInputType(inputType);
		input.setText(value);

		return setInput(input);
	}
	public Dialogs setInput(CharSequence value) {
		return setInput(value, InputType.TYPE_CLASS_TEXT);
	}
	public Dialogs setInputNumber(int value) {
		return setInput(String.valueOf(value), InputType.TYPE_CLASS_NUMBER);
	}
	public Dialogs setInputDecimal(double value) {
		// String.valueOf writes a double with a decimal part, e.g. 3 becomes "3.0", and the
		// decimal flag lets the user type that point.
		return setInput(String.valueOf(value), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
	public Dialogs setInputPsw(CharSequence value) {
		return setInput(value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	public CharSequence getInputStr() {
		// Returns the field's live Editable, or null when no input was set.
		return input == null ? null : input.getText();
	}

	// endregion

	// region ITEMS

	public <Item> Dialogs setItems(List<Item> items, OnSelectListener<Item> callback) {
		// Inside this method, Item is the type parameter and not the nested Item class. Labels
		// come from Convert.toString at this call, and an empty list gives a dialog with no
		// choices.
		int size = items.size();
		String[] choices = new String[size];

		for (int i = 0; i < size; i++) {
			choices[i] = Convert.toString(items.get(i));
		}
		builder.setItems(choices, (dialog, index) -> callback.onSelect(Dialogs.this, index, items.get(index)));
		return this;
	}
	//endregion

	// region Buttons

	public Dialogs setPositiveButton(String text, OnClickListener listener) {
		this.btnPositive = text;
		this.btnPositiveListenr = listener;
		return this;
	}
	public Dialogs setPositiveButton(OnClickListener listener) {
		return setPositiveButton(activity.getString(R.string.ok), listener);
	}
	public Dialogs setNegativeButton(String message, OnClickListener listener) {
		this.btnNegative = message;
		this.btnNegativeListenr = listener;
		return this;
	}
	public Dialogs setNegativeButton(OnClickListener listener) {
		return setNegativeButton(activity.getString(R.string.cancel), listener);
	}
	// endregion

	// region DISPLAY

	private void _hideKey() {
		if (input != null) {
			AndroidUtils.closeKeyboard(input);
		}
	}

	/**
	 * Each call adds the stored buttons to the same builder and returns a new AlertDialog. A
	 * button whose text is null or empty is skipped even if it has a listener.
	 */
	public AlertDialog create() {
		if (Strings.isNotEmpty(btnPositive)) {
			builder.setPositiveButton(btnPositive, (dlg, which) -> {
				// The listener runs before the keyboard is closed, and the builder's default
				// button handling then dismisses the dialog.
				if (null != btnPositiveListenr) btnPositiveListenr.onClick(Dialogs.this);
				_hideKey();
			});
		}
		if (Strings.isNotEmpty(btnNegative)) {
			builder.setNegativeButton(btnNegative, (dialog, which) -> {
				if (null != btnNegativeListenr) btnNegativeListenr.onClick(Dialogs.this);
				// cancel() closes the dialog and also fires any cancel listener set on it, after
				// the caller's listener has run.
				dialog.cancel();
				_hideKey();
			});
		}
		return builder.create();
	}

	public Dialogs show() {
		AlertDialog dlg = create();

		if (input != null) {
			// Focus na input e abrilo o teclado:
			dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			input.selectAll();
			input.requestFocus();
		}

		show(activity, dlg);

		return this;
	}

	// STATIC ---------------------------------------------------------------------------------------------------------

	public static void show(Activity activity, Dialog dialog) {
		// A finishing activity can no longer host a new window, so in that case the dialog is
		// quietly not shown.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}
	/**
	 * The title is the exception's simple class name and the message is its getMessage, which may
	 * be null. The Cerrar button has no listener and only closes the dialog.
	 */
	public static void showError(Activity activity, Exception err) {
		show(activity, new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(err.getClass().getSimpleName())
				.setMessage(err.getMessage())
				.setPositiveButton("Cerrar", null)
				.create()
		);
	}
	/**
	 * Not cancelable, so the dialog closes only through its button.
	 */
	public static void showMessage(Activity activity, CharSequence title, CharSequence message, int icon) {
		show(activity, new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Cerrar", null)
				.create()
		);
	}
	public static void showMessage(Activity activity, CharSequence title, CharSequence message) {
		showMessage(activity, title, message, INFORMATION_MESSAGE);
	}

	public static void showConfirm(Activity activity, String title, String message, OnConfirmListener on) {
		// The user can close this only through a button, so exactly one of on.ok or on.cancel
		// runs. The labels come from the platform's android.R.string, unlike the app's R.string
		// defaults used by setPositiveButton.
		show(activity, new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> on.ok())
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> on.cancel())
				.create()
		);
	}

	public static void autoLink(AlertDialog dialog) {
		// Linkify the message
		TextView textView = dialog.findViewById(android.R.id.message);
		if (textView != null) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	//endregion
}
