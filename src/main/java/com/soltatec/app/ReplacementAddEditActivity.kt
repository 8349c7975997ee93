/*
 * Edit screen for one T2bReplacement, made of a target text and its replacement text. The caller
 * passes an existing model under KEY_REPLACEMENT for editing, or nothing for a new one. Saving
 * returns the model with RESULT_OK, and the delete menu item returns it with RESULT_DELETE, both
 * in the same extra of the launching intent. Nothing is stored here; the caller acts on the
 * result.
 */
package com.soltatec.app

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.soltatec.App
import com.soltatec.R
import com.soltatec.model.T2bReplacement

import juno.util.Util

class ReplacementAddEditActivity : AppCompatActivity() {
    /**
     * Null when adding a new replacement; otherwise it is the model read from the intent.
     */
    var mModel: T2bReplacement? = null
    /**
     * True only for a model passed in the intent; it makes the delete action visible.
     */
    var mEdit: Boolean = false

    companion object {
        const val KEY_REPLACEMENT = "replacement"
        /**
         * Custom result code that tells a delete apart from a save.
         */
        const val RESULT_DELETE = 487
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replacement_add_edit)
        findViewById<FloatingActionButton>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                save()
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A model in the intent means editing; on recreation it is read from the intent again,
        // since it is not kept in the saved state.
        val model = intent.getSerializableExtra(KEY_REPLACEMENT) as T2bReplacement?
        if (model != null) {
            setModel(model, true, savedInstanceState == null)
        }
    }

    fun setModel(m: T2bReplacement, edit: Boolean = false, showText: Boolean = true) {
        mModel = m
        mEdit = edit
        // On recreation the fields keep the text restored from the saved state.
        if (!showText) return

        findViewById<TextInputEditText>(R.id.txt).setText(m.target)
        findViewById<TextInputEditText>(R.id.txtReplace).setText(m.replacement)
    }

    /**
     * Writes the current field text into mModel itself, or into a new model when adding. A zero id
     * is replaced with the current time in milliseconds, so every returned model has a nonzero id.
     */
    fun getModel(): T2bReplacement {
        val model = mModel ?: T2bReplacement()
        if (model.replacement_id == 0L) model.replacement_id =
            System.currentTimeMillis() // solo para que no sea cero

        model.target = findViewById<TextInputEditText>(R.id.txt).text.toString()
        model.replacement = findViewById<TextInputEditText>(R.id.txtReplace).text.toString()

        return model
    }

    /**
     * Checks the target first, then the replacement; only the first empty field gets the error and
     * the focus.
     */
    fun isInputValid(): Boolean {
        if (Util.isEmpty(findViewById<TextInputEditText>(R.id.txt).text)) {
            findViewById<TextInputEditText>(R.id.txt).error =
                resources.getString(R.string.input_required_Field)
            findViewById<TextInputEditText>(R.id.txt).requestFocus()
            return false
        }

        if (Util.isEmpty(findViewById<TextInputEditText>(R.id.txtReplace).text)) {
            findViewById<TextInputEditText>(R.id.txtReplace).error =
                resources.getString(R.string.input_required_Field)
            findViewById<TextInputEditText>(R.id.txtReplace).requestFocus()
            return false
        }
        return true
    }

    fun save() {
        if (isInputValid()) {
            val model = getModel()

            // Reuses the launching intent as the result, so putExtra replaces the model it brought
            // with the edited one.
            val result = intent
            result.putExtra(KEY_REPLACEMENT, model)
            setResult(RESULT_OK, result)
            finish()
        } else {
            App.showToast(resources.getString(R.string.input_validate_fields), Toast.LENGTH_LONG)
        }
    }

    /**
     * Also goes through getModel, so the deleted model carries the current field text and a
     * nonzero id.
     */
    fun delete() {
        val model = getModel()
        val result = intent
        result.putExtra(KEY_REPLACEMENT, model)
        setResult(RESULT_DELETE, result)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        menuInflater.inflate(R.menu.menu_replacement_add_edit, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Delete is offered only when an existing model is being edited.
        menu!!.findItem(R.id.action_delete).isVisible = (mModel != null && mEdit)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_delete -> {
                delete()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
