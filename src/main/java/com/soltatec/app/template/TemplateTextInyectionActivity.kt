/*
 * Edits the text-injection field of one stored template, chosen by the "template_id" extra.
 * onCreate inflates the layout, and onPostCreate then loads the template and fills the input.
 * Saving writes the input back through Template.dao().save and finishes with RESULT_OK. The delete
 * menu action does the same but with an empty string.
 */
package com.soltatec.app.template

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.app.template.models.Template
import com.soltatec.databinding.ActivityTemplateTextInyectionBinding

class TemplateTextInyectionActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTemplateTextInyectionBinding
    private lateinit var template: Template

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplateTextInyectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnSave.setOnClickListener { save() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Defaults to -1 when the launching intent carries no "template_id".
        val id = intent.getLongExtra("template_id", -1)
        template = Template.dao().findById(id) as Template
        updateUI()
    }

    fun updateUI() {
        binding.textInyection.setText(template.textInyection)
    }

    fun save() {
        template.textInyection = binding.textInyection.text.toString()
        Template.dao().save(template)
        // Tells the caller that the template changed, so it can reload what it shows.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override  fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // These calls require the activity's theme to provide an action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.printers)
        supportActionBar!!.setSubtitle(R.string.form)
        menuInflater.inflate(R.menu.menu_template_text_inyection, menu)
        return true
    }


    override  fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_delete -> {
                deleteForm()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun deleteForm() {
        // Delete only empties the injection text; the template itself stays stored and is saved
        // with that empty value.
        template.textInyection = ""
        Template.dao().save(template)
        setResult(Activity.RESULT_OK)
        finish()
    }


}
