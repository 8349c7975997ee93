/*
 * Shows a form built at runtime from a shared list of Input descriptors and writes the entered
 * values back into them. buildForm picks a widget builder for each input's type, and each builder
 * attaches an OnValueHandler that reads, sets and formats that widget's value. After that, other
 * code reaches the widgets only through these handlers. The confirm button runs next(), which
 * stores every formatted value in Input.value and closes the screen. Phone fields can also be
 * filled from a picked contact through currentField and setFieldValue, and the outcome is
 * broadcast as a boolean event when the activity is finally destroyed.
 */
package com.soltatec.app.more

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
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
import com.soltatec.databinding.ActivityDynamicFormBinding
import com.soltatec.printer.Input
import com.soltatec.storage.Contact
import com.soltatec.utils.Dialogs
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.SingletonData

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
         * Request codes that tie the permission request and the contact picker to their callbacks;
         * only their identity matters here.
         */
        const val REQUEST_READ_CONTACTS_PERMISSION = 673
        const val REQUEST_CONTACT = 3478
    }

    /**
     * Read once when the activity object is constructed, so the launching code must store the list
     * under this key before starting the activity. The Input objects are shared, so handlers and
     * values set here stay visible to whoever else holds the list.
     */
    private var inputs = SingletonData.get("input.list") as List<Input>
    private lateinit var binding: ActivityDynamicFormBinding
    private var resultOk: Boolean = false
    /**
     * Name of the phone field whose end icon was tapped last; it tells handleRequestContact which
     * field receives the picked number.
     */
    private var currentField = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDynamicFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnOk.setOnClickListener { next() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Runs after onCreate has finished, so binding and its container already exist when the
        // fields are added.
        buildForm()
    }

    fun buildForm() {
        inputs.forEach { input ->
            val view: View = when(input.type) {
                Input.Type.NUMBER -> createNumberInputLayout(input)
                Input.Type.DATE -> createDateInputLayout(input)
                Input.Type.TIME -> createTimeInputLayout(input)
                Input.Type.PHONE -> createPhoneInputLayout(input)
                Input.Type.MULTILINE -> createMultilineInputLayout(input)
                else -> createTextInputLayout(input)
            }

            addViewInLayout(view)
        }

        // Runs after every field has been added, so focus() can check whether the container is
        // empty.
        focus()
    }

    fun createNumberInputLayout(input: Input): View {
        val textInputLayout = TextInputLayout(this)
        val editText = TextInputEditText(textInputLayout.context)
        editText.hint = input.name
        // No signed flag is set, so the keyboard offers digits and a decimal point but no minus
        // sign.
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        val symbols = DecimalFormatSymbols()
        symbols.decimalSeparator ='.'
        // "0.##" keeps at most two decimals and drops trailing zeros, and the fixed '.' separator
        // ignores the locale. For example, 3.14159 formats as "3.14", 2.0 as "2" and 0.5 as "0.5".
        val decimalFormat = DecimalFormat("0.##", symbols)

        input.setOnValueHandler(object : Input.OnValueHandler<Float> {
            override fun setValue(value: Float) {
                // Writes Float's own text form, so 3.0f appears as "3.0" in the field.
                editText.setText("$value")
            }

            override fun getFormattedValue(): String {
                return decimalFormat.format(getValue())
            }

            override fun getValue(): Float {
                val s = editText.text.toString().toCharArray()
                // An empty or non-numeric field throws NumberFormatException here; next() catches
                // it and shows it as an error.
                return String(s).toFloat()
            }
        })

        return textInputLayout.apply {
            addView(editText, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    fun createDateInputLayout(input: Input): View {
        val linearLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }

        linearLayout.addView(TextView(this).apply {
            this.text = input.name
            }, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))

        val calendarView = CalendarView(this)
        // Starts at the view's current date, so an untouched calendar yields today's date,
        // including the current time of day.
        var selectedDate = calendarView.date

        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            selectedDate = Calendar.getInstance().apply {
                set(year, month, dayOfMonth)
            }.timeInMillis
        }

        input.setOnValueHandler(object : Input.OnValueHandler<Long> {
            override fun setValue(value: Long) {
                calendarView.date = value
                selectedDate = value
            }

            override fun getFormattedValue(): String {
                return Dates.format("yyyy-MM-dd", getValue())
            }

            override fun getValue(): Long {
                return selectedDate
            }
        })

        linearLayout.addView(calendarView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        return linearLayout
    }

    fun createTimeInputLayout(input: Input): View {
        val linearLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            }

        linearLayout.addView(TextView(this).apply {
            this.text = input.name
            }, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))

        val timePicker = TimePicker(this).apply {
            setIs24HourView(false)
            }

        // Starts at the current moment, so if the picker is never moved, the value keeps today's
        // date, the current hour and minute, and nonzero seconds.
        val calendar = Calendar.getInstance()

        timePicker.setOnTimeChangedListener { timePicker, hour, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }

        input.setOnValueHandler(object : Input.OnValueHandler<Long> {
            override fun setValue(value: Long) {
                calendar.timeInMillis = value
            }

            override fun getFormattedValue(): String {
                // The pattern gives a 12-hour clock with an AM/PM marker. For example, hour 14 and
                // minute 5 format as "02:05" followed by the PM marker.
                return Dates.format("hh:mm a", calendar)
            }

            override fun getValue(): Long {
                return calendar.timeInMillis
            }
        })

        linearLayout.addView(timePicker, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        return linearLayout
    }

    fun createPhoneInputLayout(input: Input): View {
        val textInputLayout = TextInputLayout(this).apply {
            endIconMode = TextInputLayout.END_ICON_CUSTOM
            endIconDrawable = ImageUtil.getDrawable(R.drawable.ic_action_smart_phone_light)
            setEndIconContentDescription(R.string.phone)
            setEndIconOnClickListener {
                // Must be recorded before pickContact, because the picked number is routed to the
                // field by this name.
                currentField = input.name
                pickContact()
            }
        }

        val editText = TextInputEditText(textInputLayout.context).apply {
            hint = input.name
            inputType = InputType.TYPE_CLASS_PHONE
        }

        input.setOnValueHandler(object : Input.OnValueHandler<String> {
            override fun setValue(value: String) {
                editText.setText(value)
            }

            override fun getFormattedValue(): String {
                return getValue()
            }

            override fun getValue(): String {
                return editText.text.toString()
            }
        })

        textInputLayout.addView(editText, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))

        return textInputLayout
    }

    fun createMultilineInputLayout(input: Input): View {
        val textInputLayout = TextInputLayout(this)
        val editText = TextInputEditText(textInputLayout.context).apply {
            hint = input.name
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            minLines = 3
        }

        input.setOnValueHandler(object : Input.OnValueHandler<String> {
            override fun setValue(value: String) {
                editText.setText(value)
            }

            override fun getFormattedValue(): String {
                return getValue()
            }

            override fun getValue(): String {
                return editText.text.toString()
            }
        })

        return textInputLayout.apply {
            addView(editText, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    fun createTextInputLayout(input: Input): View {
        val textInputLayout = TextInputLayout(this)
        val editText = TextInputEditText(textInputLayout.context).apply {
            hint = input.name
            inputType = InputType.TYPE_CLASS_TEXT
        }

        input.setOnValueHandler(object : Input.OnValueHandler<String> {
            override fun setValue(value: String) {
                editText.setText(value)
            }

            override fun getFormattedValue(): String {
                return getValue()
            }

            override fun getValue(): String {
                return editText.text.toString()
            }
        })

        return textInputLayout.apply {
            addView(editText, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    fun addViewInLayout(view: View) {
        Log.d(TAG, "addViewInLayout: $view")
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // setMargins takes pixels, so the 24 below each field is not scaled for screen
            // density.
            setMargins(0, 0, 0, 24)
        }
        binding.linearLayout.addView(view, layoutParams)
    }

    fun focus() {
        if (binding.linearLayout.childCount > 0) {
            binding.linearLayout.getChildAt(0).requestFocus()
        } else {
            // With no inputs, the form confirms at once, so the caller still receives a successful
            // result.
            next()
        }
    }

    fun setFieldValue(name: String, value: Any) : Boolean {
        Log.d(TAG, "setFieldValue $name => $value")
        // Only the first input with a matching name is updated. The method returns false when no
        // name matches or the list is empty.
        inputs.forEach { input ->
            if (input.name == name) {
                input.onValueHandler?.setValue(value)
                return true
            }
        }

        return false
    }

    private fun pickContact(requestPermissions: Boolean = true) {
        // Check for the read contacts permission.
        val permission = Manifest.permission.READ_CONTACTS
        val grant = ContextCompat.checkSelfPermission(this, permission)
        if (grant == PackageManager.PERMISSION_GRANTED) {
            val it = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
            startActivityForResult(it, REQUEST_CONTACT)
            return
        }
        else {
            // When permission is missing, this call only asks for it and returns without opening
            // the picker.
            if (requestPermissions) {
                // Request the permission.
                val perms = arrayOf(permission)
                ActivityCompat.requestPermissions(this, perms, REQUEST_READ_CONTACTS_PERMISSION)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult")
        // resultCode is not checked; a cancelled pick normally returns no data intent and so is
        // skipped.
        if (requestCode == REQUEST_CONTACT && data != null) {
            handleRequestContact(data)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun handleRequestContact(data: Intent) {
        // Throws if the result intent carries no URI.
        val uri = data.data!!
        Contact.find(this, uri)?.let { contact ->
            Contact.queryPhonesByContactId(this, contact.id).let { phones ->
                if (phones.size > 0) {
                    // Only the first phone of the contact is used. When the contact has no phones
                    // or is not found, the field is left unchanged.
                    val value = Contact.Phone.format(phones[0].number)
                    setFieldValue(currentField, value)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // No menu items are inflated; the method only configures the action bar, so a missing
        // action bar throws here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_action_close_light)
        supportActionBar!!.setTitle(R.string.dynamic_form)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Closing this way leaves resultOk false, so onDestroy reports a cancelled form.
            android.R.id.home -> { finish(); return true }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This fires on every destroy except a configuration change. resultOk is true only when
        // next() converted every field, and false for the close button, back, or a failed conversion.
        if (!isChangingConfigurations) {
            EventManager.get().send("DynamicForm.onContinue", resultOk)
        }
    }

    private fun next() {
        Log.d(TAG, "next")
        try {
            // Values are written one input at a time. If a later handler throws, earlier inputs
            // already hold their new values while resultOk stays false. Inputs without a handler
            // keep their previous value.
            inputs.forEach { input ->
                val onValueHandler = input.onValueHandler
                if (onValueHandler != null) {
                    input.value = onValueHandler.formattedValue
                    Log.d(TAG, input.toString())
                }
            }

            // Set before finish() so that onDestroy sees the success when it broadcasts the
            // result.
            resultOk = true
            setResult(Activity.RESULT_OK)
            finish()
        }
        catch (e: Exception) {
            // The activity stays open after the error, so the user can correct the field and press
            // the button again.
            Dialogs.showError(this, e)
        }
    }
}
