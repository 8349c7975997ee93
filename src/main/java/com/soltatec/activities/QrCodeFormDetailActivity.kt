/*
 * Edits the label_form text of one T2bTemplate, loaded by the "template_id" extra (default -1),
 * and writes it back through the DAO. Saving stores the field's text, and deleting from the menu
 * stores an empty label, leaving the template itself in place. Both actions set RESULT_OK and
 * finish.
 */
package com.soltatec.activities

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.databinding.ActivityQrCodeFormDetailBinding
import com.soltatec.model.T2bTemplate

class QrCodeFormDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQrCodeFormDetailBinding
    /**
     * This is lateinit and assigned in onPostCreate, so updateUI, save and deleteForm must not run
     * before that.
     */
    private lateinit var template: T2bTemplate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQrCodeFormDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSave.setOnClickListener { save() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val templateId = intent.getLongExtra("template_id", -1)
        template = T2bTemplate.dao().findById(templateId)
        // onPostCreate does not check savedInstanceState, so on every recreation the field is
        // refilled from the stored template, replacing restored text.
        updateUI()
    }

    fun updateUI() {
        binding.labelForm.setText(template.label_form)
    }

    fun save() {
        template.label_form = binding.labelForm.text.toString()
        T2bTemplate.dao().save(template)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.printers)
        supportActionBar!!.setSubtitle(R.string.qr_code_form)
        menuInflater.inflate(R.menu.menu_qr_code_form_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_delete -> {
                deleteForm()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun deleteForm() {
        // Clears only the label and saves the template, instead of destroying the record.
        template.label_form = ""
        T2bTemplate.dao().save(template)
        setResult(Activity.RESULT_OK)
        finish()
    }

}
