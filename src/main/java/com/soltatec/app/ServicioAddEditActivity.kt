/*
 * Runs the add/edit screen for a T2bService on top of TemplateActivity. onPostCreate picks the
 * model from the saved state after a recreation, or else loads it from the database by the
 * service_id extra. If no service is found, it starts a blank T2bService. Saving stores the
 * service and rewrites its replacement rows from the replacements adapter. Deleting destroys the
 * model. Both finish with RESULT_OK.
 */
package com.soltatec.app

import android.app.Activity
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox

import com.soltatec.R
import com.soltatec.utils.SysUtils as Utils
import com.soltatec.model.T2bReplacement
import com.soltatec.model.T2bService

import java.io.Serializable

class ServicioAddEditActivity : TemplateActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The LAN-share label includes the device IP that SysUtils reports.
        findViewById<CheckBox>(R.id.chckLanShared).text = resources.getString(R.string.lan_share) + " (" + Utils.ip(true) + ")"

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val model: T2bService? =
                if (savedInstanceState != null && savedInstanceState.getBoolean("mSaveInstanceState")) {
                    savedInstanceState.getSerializable("mModel") as T2bService?
                } else {
                    // A missing extra gives id 0, and a lookup that finds nothing falls through to
                    // a new blank model.
                    val serviceId: Long = intent.getLongExtra("service_id", 0)
                    T2bService.dao().findById(serviceId) as T2bService?
                }
        this.setModel(model ?: T2bService())
    }


    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("mSaveInstanceState", true)
        // The cast throws unless the model implements Serializable.
        outState.putSerializable("mModel", getModel() as Serializable)

        super.onSaveInstanceState(outState)
    }

    override fun saveModel() {
        val model = this.getModel()
        // Deletes every replacement row for this template_id first, so the rows saved below become
        // the complete new set. Each row gets the id from model.template.
        T2bReplacement.dao().queryBuilder().where("template_id", model.template_id).delete()
        T2bService.dao().save(model)
        for (r in mReplacementsAdapter) { r.template_id = model.template.template_id; T2bReplacement.dao().save(r) }
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun delete() {
        T2bService.dao().destroy(mModel)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        menuInflater.inflate(R.menu.menu_servicio_add_edit, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val action_delete = menu!!.findItem(R.id.action_delete)
        // Delete shows only for a stored model, one whose template_id is above 0.
        action_delete.isVisible = mModel!!.template_id > 0
        return super.onPrepareOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up closes the screen without saving and without a result.
            android.R.id.home -> this.finish()
            R.id.action_delete -> this.delete()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }


}
