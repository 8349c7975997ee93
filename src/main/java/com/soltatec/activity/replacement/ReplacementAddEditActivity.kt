/*
 * Creates or edits one replacement, a target text paired with the text that replaces it, belonging
 * to a template, and hands the outcome back to the caller. onPostCreate loads the record named by
 * the "replacement_id" extra, or builds a new one for the "template_id" extra, and passes it to
 * setModel. That sets the model and edit flag that the options menu reads to decide whether delete
 * is offered. save checks the fields, copies them into the model through getModel and stores it,
 * while delete destroys that model. Each returns RESULT_OK with the record id and an "action"
 * extra of "save" or "delete".
 */
package com.soltatec.activity.replacement

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.App
import com.soltatec.R
import com.soltatec.databinding.ActivityReplacementAddEditBinding
import com.soltatec.model.T2bReplacement
import juno.util.Util

class ReplacementAddEditActivity : AppCompatActivity() {
    private lateinit var v: ActivityReplacementAddEditBinding
    /**
     * Null until onPostCreate runs; getModel falls back to a fresh record if it is still null.
     */
    var mModel: T2bReplacement? = null
    /**
     * True only when an existing record was found, which makes the delete menu item visible.
     */
    var isEdit = false;
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        v = ActivityReplacementAddEditBinding.inflate(layoutInflater)
        setContentView(v.root)

        v.btnSave.setOnClickListener{
            save()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // A missing extra yields -1, which goes to the lookup as is; only a null result takes the
        // new-record path.
        val id = intent.getLongExtra("replacement_id", -1)
        var model = T2bReplacement.dao().findById(id)
        if(model==null){
            // No existing replacement: create a new one for the given template
            val templateId = intent.getLongExtra("template_id", -1)
            // With neither extra usable there is nothing to edit, so the screen closes without
            // setting a result.
            if(templateId==-1L) return finish()
            model = T2bReplacement()
            model.template_id = templateId
            // savedInstanceState is null only on first creation, so the fields are filled from the
            // model then and not after a recreation.
            setModel(model, false, savedInstanceState == null)
        }else{
            setModel(model as T2bReplacement, true, savedInstanceState == null)
        }
    }

    fun setModel(m:T2bReplacement, edit:Boolean = false, showText:Boolean = true){
        mModel = m
        isEdit = edit
        // On recreation the fields keep the text restored from the saved state.
        if(!showText) return
        v.txt.setText(m.target)
        v.txtReplace.setText(m.replacement)
    }

    fun getModel(): T2bReplacement {
        val m = mModel?:T2bReplacement()
        // A new record keeps id 0 until it is saved, when it takes the current time in
        // milliseconds as its id.
        if(m.replacement_id==0L)
            m.replacement_id = System.currentTimeMillis()
        m.target = v.txt.text.toString()
        m.replacement = v.txtReplace.text.toString()
        return m;
    }

    /**
     * The target is checked first, so when both fields are empty only the target field gets the
     * error and focus.
     */
    fun isInputValid(): Boolean {
        if(Util.isEmpty(v.txt.text)){
            v.txt.error = resources.getString(R.string.input_required_Field)
            v.txt.requestFocus()
            return false
        }
        if(Util.isEmpty(v.txtReplace.text)){
            v.txtReplace.error = resources.getString(R.string.input_required_Field)
            v.txtReplace.requestFocus()
            return false
        }
        return true
    }

    fun save(){
        if(!isInputValid()){
            App.showToast(resources.getString(R.string.input_validate_fields), Toast.LENGTH_LONG)
            return
        }
        val _m = getModel();
        T2bReplacement.dao().save(_m)
        val rintent: Intent = Intent(); 
        rintent.putExtra("replacement_id", _m.replacement_id)
        rintent.putExtra("action", "save")
        setResult(RESULT_OK, rintent);
        finish();
    }

    fun delete(){
        // getModel also copies the current field text into the record before it is destroyed.
        val _m = getModel();
        
        T2bReplacement.dao().destroy(_m)
        
        val rintent: Intent = Intent(); 
        rintent.putExtra("replacement_id", _m.replacement_id)
        rintent.putExtra("action", "delete")
        setResult(RESULT_OK, rintent);
        finish();
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.lbl_replacement)
        menuInflater.inflate(R.menu.menu_replacement_add_edit, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Delete stays hidden for a record created on this screen, because isEdit is false for it.
        menu!!.findItem(R.id.action_delete).isVisible = (mModel!=null && isEdit)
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
