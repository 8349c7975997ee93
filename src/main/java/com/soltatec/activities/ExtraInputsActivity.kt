/*
 * Edits the textInyection text of one stored T2bTemplate, found by the template_id long extra.
 * onPostCreate loads the record and fills the text field. The save button writes the edited text
 * back through the dao, while the delete menu action blanks the text and saves instead. Both paths
 * set RESULT_OK and finish, so the caller learns only that the template may have changed.
 */
package com.soltatec.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.soltatec.R
import com.soltatec.databinding.ActivityExtraInputsBinding
import com.soltatec.model.T2bTemplate
import androidx.appcompat.app.AppCompatActivity

class ExtraInputsActivity : AppCompatActivity() {
	/* UI */
	private lateinit var binding: ActivityExtraInputsBinding

	/* DATA */
	private lateinit var template: T2bTemplate

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityExtraInputsBinding.inflate(layoutInflater)
		setContentView(binding.root)

		binding.btnSave.setOnClickListener { save() }
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		// A missing extra yields -1, which is passed to findById unchanged.
		val template_id = intent.getLongExtra("template_id", -1)
		template = T2bTemplate.dao().findById(template_id)

		updateUI()
	}

	fun updateUI() {
		binding.extraInputs.setText(template.textInyection)
	}

	fun save() {
		template.textInyection = binding.extraInputs.text.toString()
		T2bTemplate.dao().save(template)
		setResult(RESULT_OK)
		finish()
	}

	/* MENU ACTIONS BAR */
	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		//title & subtitle
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setTitle(R.string.printers)
		supportActionBar!!.setSubtitle(R.string.form)

		//inflate xml menu
		menuInflater.inflate(R.menu.menu_template_text_inyection, menu)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// The up arrow finishes without saving, so any edits still in the field are dropped.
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

	/**
	 * This only blanks textInyection and saves. The template record itself stays.
	 */
	fun deleteForm() {
		template.textInyection = ""
		T2bTemplate.dao().save(template)
		setResult(RESULT_OK)
		finish()
	}
}
