/*
 * Builds a form at runtime from the input list held by InputsStore, adding one view per input in
 * list order with the view chosen by the input's type. Each create method registers a value
 * handler on its Input, and those closures are the only link between widgets and data:
 * setFieldValue writes through them, and next reads formatted strings from them into input.value.
 * Phone fields can be filled from a picked contact. The end icon records the field name in
 * currentField, then the pick result writes the contact's first number back through setFieldValue.
 * When the activity is destroyed outside a configuration change, it sends DynamicForm.onContinue
 * with whether next completed.
 */
package com.soltatec.app.printer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.InputType
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.soltatec.R
import com.soltatec.app.printer.lib.Input
import com.soltatec.app.printer.lib.InputsStore
import com.soltatec.databinding.ActivityDynamicFormBinding
import com.soltatec.storage.Contact
import com.soltatec.utils.Dialogs
import com.soltatec.utils.ImageUtil
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import juno.concurrent.EventManager
import juno.util.Dates

class DynamicFormActivity : AppCompatActivity() {
    companion object {
        const val TAG = "DynamicFormActivity"
        const val EXTRA_INPUTS = "EXTRA_INPUTS"
        /**
         * Request codes for the permission request and the contact pick; only REQUEST_CONTACT is
         * matched in onActivityResult.
         */
        const val REQUEST_READ_CONTACTS_PERMISSION = 673
        const val REQUEST_CONTACT = 3478
    }

    /**
     * Set only after next has copied every value, and read by onDestroy to report the outcome.
     */
    private var resultOk: Boolean = false
    private lateinit var binding: ActivityDynamicFormBinding
    /**
     * Read from InputsStore when the activity instance is constructed, so an instance recreated
     * after a configuration change reads the store again.
     */
    private var inputs: List<Input> = InputsStore.getList()
    /**
     * Name of the phone field whose contact icon was tapped last; handleRequestContact writes the
     * picked number into the input with this name.
     */
    private var currentField: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDynamicFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnOk.setOnClickListener { next() }
    }

    /**
     * Runs after onCreate has inflated the binding, so binding.linearLayout exists when views are
     * added.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        buildForm()
    }

    /**
     * Views are appended in list order; the else branch covers text inputs and any type without
     * its own builder.
     */
    fun buildForm() {
        for (input in inputs) {
            when (input.type) {
                Input.Type.NUMBER -> addViewInLayout(createNumberInputLayout(input))
                Input.Type.DATE -> addViewInLayout(createDateInputLayout(input))
                Input.Type.TIME -> addViewInLayout(createTimeInputLayout(input))
                Input.Type.PHONE -> addViewInLayout(createPhoneInputLayout(input))
                Input.Type.MULTILINE -> addViewInLayout(createMultilineInputLayout(input))
                else -> addViewInLayout(createTextInputLayout(input))
            }
        }
        focus()
    }

    fun createNumberInputLayout(input: Input): View {
        val layout = TextInputLayout(this)
        val ed = TextInputEditText(layout.context).apply {
            hint = input.name
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        // The '.' separator keeps the output independent of the device locale, and "0.##" keeps at
        // most two decimals, so 3.456 formats as "3.46" and 2.0 as "2".
        val symbols = DecimalFormatSymbols()
        symbols.decimalSeparator = '.'
        val df = DecimalFormat("0.##", symbols)
        input.setOnValueHandler(object : Input.OnValueHandler<Float> {
            override fun setValue(value: Float) {
                ed.setText(value.toString())
            }

            override fun getFormattedValue(): String = df.format(getValue())

            // toFloat throws NumberFormatException on empty or non-numeric text; next catches it
            // and shows an error dialog.
            override fun getValue() = ed.text.toString().toFloat()
        })
        layout.addView(ed, LinearLayout.LayoutParams(-1, -2))
        return layout
    }

    fun createDateInputLayout(input: Input): View {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        val tv = TextView(this).apply {
            text = input.name
        }
        layout.addView(tv, LinearLayout.LayoutParams(-2, -2))
        val datePicker = CalendarView(this)
        // Starts at the picker's current date, so an untouched picker yields today.
        var selectedDate = datePicker.date
        // month is zero-based as CalendarView delivers it, which matches Calendar.set; the time of
        // day comes from Calendar.getInstance at the moment of selection.
        datePicker.setOnDateChangeListener { _, year, month, dayOfMonth ->
            selectedDate = Calendar.getInstance().apply { set(year, month, dayOfMonth) }.timeInMillis
        }
        input.setOnValueHandler(object : Input.OnValueHandler<Long> {
            override fun setValue(value: Long) {
                // selectedDate is assigned directly, so getValue returns the new value at once.
                datePicker.date = value
                selectedDate = value
            }

            override fun getFormattedValue(): String = Dates.format("yyyy-MM-dd", getValue())

            override fun getValue(): Long = selectedDate
        })
        layout.addView(datePicker, LinearLayout.LayoutParams(-1, -2))
        return layout
    }

    fun createTimeInputLayout(input: Input): View {
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        val tv = TextView(this).apply {
            text = input.name
        }
        layout.addView(tv, LinearLayout.LayoutParams(-2, -2))
        val timePicker = TimePicker(this)
        // The picker shows a 12-hour clock with AM/PM, which matches the "hh:mm a" output format.
        timePicker.setIs24HourView(false)
        // Starts at the current time, so if the picker is never touched, getValue includes the
        // current seconds and milliseconds.
        val calendar = Calendar.getInstance()
        // Each change zeroes seconds and milliseconds, so the stored time is whole minutes on the
        // calendar's date.
        timePicker.setOnTimeChangedListener { view, hour, minute ->
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }
        input.setOnValueHandler(object : Input.OnValueHandler<Long> {
            override fun setValue(value: Long) {
                // Replaces the calendar that getValue and getFormattedValue read. For example, a
                // value at 14:05 formats as "02:05 PM".
                calendar.timeInMillis = value
            }

            override fun getFormattedValue(): String = Dates.format("hh:mm a", calendar)

            override fun getValue(): Long = calendar.timeInMillis
        })
        layout.addView(timePicker, LinearLayout.LayoutParams(-1, -2))
        return layout
    }

    fun createPhoneInputLayout(input: Input): View {
        val layout = TextInputLayout(this)
        layout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        layout.endIconDrawable = ImageUtil.getDrawable(R.drawable.ic_action_smart_phone_light)
        layout.setEndIconContentDescription(R.string.phone)
        // The field name is stored before the picker opens, because the result arrives later in
        // onActivityResult and needs to know which input to fill.
        layout.setEndIconOnClickListener {
            currentField = input.name
            pickContact()
        }
        val ed = TextInputEditText(layout.context).apply {
            hint = input.name
            inputType = InputType.TYPE_CLASS_PHONE
        }
        input.setOnValueHandler(object : Input.OnValueHandler<String> {
            override fun getFormattedValue() = getValue()

            override fun getValue() = ed.text.toString()

            override fun setValue(value: String) {
                ed.setText(value)
            }
        })
        layout.addView(ed, LinearLayout.LayoutParams(-1, -2))
        return layout
    }

    fun createMultilineInputLayout(input: Input): View {
        val layout = TextInputLayout(this)
        val ed = TextInputEditText(layout.context).apply {
            hint = input.name
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            // minLines makes the field show three lines even when it is empty.
            minLines = 3
        }
        input.setOnValueHandler(object : Input.OnValueHandler<String> {
            override fun getFormattedValue() = getValue()

            override fun getValue() = ed.text.toString()

            override fun setValue(value: String) {
                ed.setText(value)
            }
        })
        layout.addView(ed, LinearLayout.LayoutParams(-1, -2))
        return layout
    }

    fun createTextInputLayout(input: Input): View {
        val layout = TextInputLayout(this)
        val ed = TextInputEditText(layout.context).apply {
            hint = input.name
            inputType = InputType.TYPE_CLASS_TEXT
        }
        input.setOnValueHandler(object : Input.OnValueHandler<String> {
            override fun getFormattedValue() = getValue()

            override fun getValue() = ed.text.toString()

            override fun setValue(value: String) {
                ed.setText(value)
            }
        })
        layout.addView(ed, LinearLayout.LayoutParams(-1, -2))
        return layout
    }

    /**
     * Each view spans the container width, wraps its height and gets a 24-pixel bottom margin.
     */
    fun addViewInLayout(view: View) {
        Log.d(TAG, "addViewInLayout: $view")
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.setMargins(0, 0, 0, 24)
        binding.linearLayout.addView(view, lp)
    }

    fun focus() {
        if (binding.linearLayout.childCount > 0) {
            binding.linearLayout.getChildAt(0).requestFocus()
        } else {
            // Nothing to fill in, continue right away
            next()
        }
    }

    /**
     * Writes through the handler of the first input whose name matches, and returns false only
     * when no name matches. It still returns true if that input has no handler.
     */
    fun setFieldValue(name: String, value: Any): Boolean {
        Log.d(TAG, "setFieldValue $name => $value")
        for (input in inputs) {
            if (input.name == name) {
                input.onValueHandler?.setValue(value)
                return true
            }
        }
        return false
    }

    /**
     * With permission granted, this opens the system contact picker. Otherwise it asks for
     * READ_CONTACTS only when alert is true; with alert false it does nothing.
     */
    private fun pickContact(alert: Boolean = true) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                REQUEST_CONTACT
            )
        } else if (alert) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_CONTACTS),
                REQUEST_READ_CONTACTS_PERMISSION
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        // resultCode is not checked; the data check alone decides whether a contact is applied.
        if (requestCode == REQUEST_CONTACT && data != null) {
            handleRequestContact(data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Looks up the picked contact, then puts the first of its phone numbers, passed through
     * Contact.Phone.format, into the field named by currentField. Nothing changes if the contact
     * is not found or has no numbers.
     */
    fun handleRequestContact(data: Intent) {
        val uri: Uri = data.data!!
        val contact = Contact.find(this, uri)
        if (contact != null) {
            val list = Contact.queryPhonesByContactId(this, contact.id)
            if (list.size > 0) {
                setFieldValue(currentField, Contact.Phone.format(list[0].number))
            }
        }
    }

    /**
     * No menu items are inflated; the method only configures the action bar with a close icon as
     * the home button and returns true.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_close_light)
        supportActionBar!!.setTitle(R.string.dynamic_form)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes without calling next, so resultOk stays false and onDestroy reports false.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy that is not for a configuration change reports the flag, so closing via home
        // or back before next() succeeds sends false.
        if (!isChangingConfigurations) {
            EventManager.get().send("DynamicForm.onContinue", resultOk)
        }
    }

    /**
     * Copies each handler's formatted value into input.value in list order. If one throws, for
     * example on an unparsable number, the error dialog is shown and the activity stays open with
     * resultOk false. Inputs before the failing one keep their newly assigned values.
     */
    private fun next() {
        Log.d(TAG, "next")
        try {
            for (input in inputs) {
                val handler = input.onValueHandler
                if (handler != null) {
                    input.value = handler.getFormattedValue()
                    Log.d(TAG, input.toString())
                }
            }
            // resultOk is set before finish, so the onDestroy that follows reports true.
            resultOk = true
            setResult(RESULT_OK)
            finish()
        } catch (e: Exception) {
            Dialogs.showError(this, e)
        }
    }
}
