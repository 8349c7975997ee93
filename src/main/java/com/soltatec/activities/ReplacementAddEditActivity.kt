/*
 * Creates or edits a T2bReplacement, a target text with its replacement belonging to a template.
 * onPostCreate looks up the "replacement_id" extra. A found record opens edit mode; otherwise a
 * new model is built for "template_id", and the activity finishes when that extra is missing. Save
 * validates the fields, stores the model and returns its replacement_id with action "save"; delete
 * destroys it and returns action "delete". Both use RESULT_OK.
 */
package com.soltatec.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.databinding.ActivityReplacementAddEditBinding
import com.soltatec.model.T2bReplacement
import com.soltatec.utils.AndroidUtils
import juno.util.Strings

class ReplacementAddEditActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReplacementAddEditBinding

    var mModel: T2bReplacement? = null
    var isEdit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReplacementAddEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSave.setOnClickListener { save() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A missing extra looks up -1. The null branch below treats the result as a new
        // replacement.
        var replacement = T2bReplacement.dao().findById(intent.getLongExtra("replacement_id", -1L))
        if (replacement == null) {
            // No stored replacement: start a new one for the given template
            val tid = intent.getLongExtra("template_id", -1L)
            if (tid == -1L) {
                finish()
                return
            }
            replacement = T2bReplacement()
            replacement.template_id = tid
            setModel(replacement, false, savedInstanceState == null)
        } else {
            setModel(replacement, true, savedInstanceState == null)
        }
    }

    /**
     * Writes the current field text into mModel in place. A model whose replacement_id is 0 first
     * gets the current time in milliseconds as its id, so the returned intent always carries a
     * non-zero id.
     */
    fun getModel(): T2bReplacement {
        val model = mModel ?: T2bReplacement()
        if (model.replacement_id == 0L)
            model.replacement_id = System.currentTimeMillis()
        model.target = binding.txt.text.toString()
        model.replacement = binding.txtReplace.text.toString()
        return model
    }

    /**
     * edit controls the Delete menu item through isEdit. showText is false on recreation, so the
     * fields keep the text restored from saved state instead of being overwritten from the model.
     */
    fun setModel(m: T2bReplacement, edit: Boolean = false, showText: Boolean = true) {
        mModel = m
        isEdit = edit
        // On recreation the fields keep the text restored from the saved state.
        if (!showText) return
        binding.txt.setText(m.target)
        binding.txtReplace.setText(m.replacement)
    }

    /**
     * The target is checked before the replacement. Only the first empty field gets the error and
     * focus, and the caller then shows a toast.
     */
    fun isInputValid(): Boolean {
        if (Strings.isEmpty(binding.txt.text)) {
            binding.txt.error = resources.getString(R.string.input_required_Field)
            binding.txt.requestFocus()
            return false
        }
        if (Strings.isEmpty(binding.txtReplace.text)) {
            binding.txtReplace.error = resources.getString(R.string.input_required_Field)
            binding.txtReplace.requestFocus()
            return false
        }
        return true
    }

    fun save() {
        if (!isInputValid()) {
            AndroidUtils.showLongToast(resources.getString(R.string.input_validate_fields))
            return
        }
        val model = getModel()
        T2bReplacement.dao().save(model)

        val returnIntent = Intent()
        returnIntent.putExtra("replacement_id", model.replacement_id)
        returnIntent.putExtra("action", "save")
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Reached only from the Delete item, which is visible in edit mode. getModel copies any edited
     * text into the model before it is destroyed.
     */
    fun delete() {
        val model = getModel()
        T2bReplacement.dao().destroy(model)
        val returnIntent = Intent()
        returnIntent.putExtra("replacement_id", model.replacement_id)
        returnIntent.putExtra("action", "delete")
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.lbl_replacement)
        menuInflater.inflate(R.menu.menu_replacement_add_edit, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Delete stays hidden for new replacements and whenever no model has been set yet.
        menu.findItem(R.id.action_delete).isVisible = mModel != null && isEdit
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> { delete(); true }
            android.R.id.home -> { finish(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
