/*
 * Lets the user edit or clear the label_form text of one stored Template, chosen by the
 * template_id extra. The template is loaded in onPostCreate and shown by updateUI. save writes the
 * edited text back and the delete action blanks it; both return RESULT_OK and close the screen.
 */
package com.soltatec.app.template

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.app.template.models.Template
import com.soltatec.databinding.ActivityQrCodeFormDetailBinding

class QrCodeFormDetailActivity : AppCompatActivity() {
    private lateinit var v: ActivityQrCodeFormDetailBinding
    private lateinit var template: Template

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityQrCodeFormDetailBinding.inflate(layoutInflater)
        setContentView(v.root)

        v.btnSave.setOnClickListener({save()})
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A missing extra gives -1. The template is loaded here, after onCreate has bound the
        // view, so updateUI can write into it.
        var template_id = intent.getLongExtra("template_id", -1)
        this.template = Template.dao().findById(template_id)
        updateUI()
    }

    fun updateUI() {
        v.labelForm.setText(template.label_form)
    }

    fun save() {
        template.label_form = v.labelForm.text.toString()
        Template.dao().save(template)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.printers)
        supportActionBar!!.setSubtitle(R.string.edit_qr_code_image)

        menuInflater.inflate(R.menu.menu_qr_code_form_detail, menu);
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true;
        } else if (item.itemId == R.id.action_delete) {
            deleteForm()
            return true;
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    fun deleteForm() {
        // Deleting only empties label_form; the template itself is saved back, not removed.
        template.label_form = ""
        Template.dao().save(template)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
