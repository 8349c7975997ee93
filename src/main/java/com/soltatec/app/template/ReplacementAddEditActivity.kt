/*
 * Lets the user create or edit one Replacement, which holds a target text and its replacement and
 * belongs to a template. onCreate builds the layout and wires the save button. onPostCreate then
 * picks the record: either an existing one found by id, or a new one tied to the template_id
 * extra. Save and delete read the record through model and hand it to the DAO. Both then finish
 * with RESULT_OK, the id and an action string.
 */
package com.soltatec.app.template

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.app.template.models.Replacement
import com.soltatec.databinding.ActivityReplacementAddEditBinding
import com.soltatec.utils.AndroidUtils
import juno.util.Strings

class ReplacementAddEditActivity : AppCompatActivity() {
    /**
     * The record being edited. It is set in onPostCreate through setModel, and each read of model
     * fills it with the current field text.
     */
    var mModel: Replacement? = null
    /**
     * True only when the record came from the DAO lookup; it decides whether the delete menu item
     * is shown.
     */
    var isEdit = false

    private lateinit var v: ActivityReplacementAddEditBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityReplacementAddEditBinding.inflate(layoutInflater)
        setContentView(v.root)
        v.btnSave.setOnClickListener { view: View? -> save() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The lookup runs first. template_id is read only when the lookup finds nothing, so a
        // found record ignores that extra.
        val replacement_id = intent.getLongExtra("replacement_id", -1)
        val m = Replacement.dao().findById(replacement_id)
        if (m == null) {
            val template_id = intent.getLongExtra("template_id", -1)
            // A new replacement needs its template, so the screen closes without setting a result.
            if (template_id == -1L) {
                finish()
                return
            }
            val model = Replacement()
            model.template_id = template_id
            // savedInstanceState is null only on first creation, so the fields are filled once and
            // restored text is not overwritten.
            setModel(model, false, savedInstanceState == null)
        } else {
            setModel(m, true, savedInstanceState == null)
        }
    }

    fun setModel(m: Replacement, isEdit: Boolean = false, showText: Boolean = true) {
        mModel = m
        this.isEdit = isEdit
        // On recreation the fields keep the text restored from the saved state.
        if (!showText) return
        v.txt.setText(m.target)
        v.txtReplace.setText(m.replacement)
    }

    val model: Replacement
        get() {
            // This writes the field text into mModel itself, not into a copy. A record with id 0
            // gets the current time in milliseconds as its id at first read, and later reads keep
            // that id.
            val model = mModel ?: Replacement()
            if (model.replacement_id == 0L) {
                model.replacement_id = System.currentTimeMillis()
            }
            model.target = v.txt.text.toString()
            model.replacement = v.txtReplace.text.toString()
            return model
        }

    fun isInputValid(): Boolean {
        if (Strings.isEmpty(v.txt.text)) {
            v.txt.error = resources.getString(R.string.input_required_Field)
            v.txt.requestFocus()
            return false
        }

        if (Strings.isEmpty(v.txtReplace.text)) {
            v.txtReplace.error = resources.getString(R.string.input_required_Field)
            v.txtReplace.requestFocus()
            return false
        }
        return true
    }

    fun save() {
        if (!isInputValid()) {
            AndroidUtils.showLongToast(resources.getString(R.string.input_validate_fields))
            return
        }
        // Validation has passed, so both fields are non-empty here.
        val m = this@ReplacementAddEditActivity.model
        Replacement.dao().save(m)
        val returnIntent = Intent()
        returnIntent.putExtra("replacement_id", m.replacement_id)
        returnIntent.putExtra("action", "save")
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    fun delete() {
        // This goes through model, so the current field text is written into the record before it
        // is destroyed.
        val m = model
        Replacement.dao().destroy(m)
        val returnIntent = Intent()
        returnIntent.putExtra("replacement_id", m.replacement_id)
        returnIntent.putExtra("action", "delete")
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.replacement)
        menuInflater.inflate(R.menu.menu_replacement_add_edit, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Delete is offered only for a record loaded for editing, never for a new one.
        menu.findItem(R.id.action_delete).isVisible = mModel != null && isEdit
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            finish()
            true
        } else if (id == R.id.action_delete) {
            delete()
            true
        } else super.onOptionsItemSelected(item)
    }
}
