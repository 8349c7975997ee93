/*
 * Downloads a zip of label templates from the web API, unpacks it into a cache folder, shows the
 * templates grouped by subfolder as a checkable expandable list, and inserts the checked ones into
 * the local database. load runs downFiles and readTemplates inside a Promise. On success
 * setTemplates builds the list, and each child's tag holds the parsed ValueModel. import_ later
 * reads that tag back. downFiles and readTemplates share localRootPath, so the folder always
 * reflects only the latest download.
 */
package com.soltatec.activity.template

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.apirest.ApiTemplates
import com.soltatec.components.ExpandableList
import com.soltatec.components.XDialog
import com.soltatec.databinding.ActivityImportTemplateFtpBinding
import com.soltatec.model.T2bReplacement
import com.soltatec.model.T2bTemplate
import com.soltatec.utils.ZipUtil
import com.soltatec.utils.file.Archivo
import juno.concurrent.Promise
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.TreeMap

class ImportTemplateWebActivity : AppCompatActivity() {
    val TAG = "ImportTemplateFtp"
    private lateinit var v:ActivityImportTemplateFtpBinding
    lateinit var listModelDirs: ExpandableList
    /**
     * Subfolder "templates" of the app's private cache, cleared and refilled on every load.
     */
    val localRootPath: File = Archivo.path(Archivo.privateCacheDirApp(), "templates");

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        v = ActivityImportTemplateFtpBinding.inflate(layoutInflater)
        setContentView(v.root)
        listModelDirs = ExpandableList(this)
        
        v.listView.setOnChildClickListener(onChildClick)
        v.listView.setAdapter(listModelDirs)
        
        v.btnOk.setOnClickListener{import_()}

        showProgress(false)
        load()
    }

    /**
     * Only checkable children toggle, and the row's checkbox is updated by hand to match;
     * returning true consumes the click.
     */
    val onChildClick = ExpandableListView.OnChildClickListener { parent, v, groupPosition, childPosition, id ->
        val item = listModelDirs.getChild(groupPosition, childPosition) as ExpandableList.Child
        if(item.checkable){
            item.doToggle()
            val cb = v.findViewById<CheckBox>(R.id.checkBox)
            cb.isChecked = item.isChecked()
        }
        true;
    }

    fun downFiles(){
        Log.d(TAG, "downFiles")
        // Removes files from any earlier download so that old folders do not show up as groups.
        Archivo.borrar(localRootPath.listFiles())
        // Waits for the zip download; a failure here rejects the promise and ends in the error
        // dialog.
        val tmp = ApiTemplates.get().downloadzip().await()
        ZipUtil.unzip(tmp, localRootPath)
    }

    fun load(){
        Log.d(TAG, "load")
        showProgress(true)
        // The download and the parsing resolve with the map in one step; progress is hidden on
        // both success and failure.
        Promise<Map<String, List<ValueModel>>>{sender ->
            downFiles()
            sender.resolve(readTemplates())
        }.then({data ->
            showProgress(false)
            setTemplates(data)
        }, { e ->
            showProgress(false)
            XDialog.showError(this, e)
            e.printStackTrace()
        })
    }
    private fun setTemplates(items: Map<String, List<ValueModel>>){
        Log.d(TAG, "setTemplates")
        // Groups are cleared first so that a reload does not duplicate entries.
        listModelDirs.clearGroups()

        for (item in items) {
            val grp = ExpandableList.Group(item.key)
            for (c in item.value) {
                val ch = ExpandableList.Child(c.template.name)
                ch.checkable = true
                ch.tag = c

                grp.addChildren(ch)
            }
            listModelDirs.addGroup(grp)
        }
        // The import button is shown only when at least one group exists.
        v.btnOk.visibility =  if(listModelDirs.isEmpty()) View.GONE else View.VISIBLE
        
    }

    
    /**
     * Holds one parsed template with its replacements; their template_id is filled only at import
     * time.
     */
    class ValueModel{
        var template = T2bTemplate()
        val replacements = ArrayList<T2bReplacement>()
    }

     fun readTemplates():Map<String, List<ValueModel>>{
        Log.d(TAG, "readTemplates")
        // A TreeMap orders the groups by folder name.
        val map = TreeMap<String, List<ValueModel>>()
        // Only direct subfolders become groups, and loose files in the root are ignored. A
        // subfolder with no .ttb file still appears as an empty group.
        for(dir in localRootPath.listFiles()!!){
            if(dir.isDirectory){
                val files = dir.listFiles()!!
                val items = ArrayList<ValueModel>();
                for(f in files){
                    val ext = Archivo.ext(f).lowercase()
                    // The extension is compared in lowercase, so "TTB" matches as well. Each such
                    // file holds a JSON array of template objects.
                    if(ext=="ttb"){
                        val data = JSONArray(Archivo.readChars(f))
                        for(i in  0..data.length()-1){
                            val json = data.optJSONObject(i);
                            items.add(valueModel(json));
                        }
                    }
                }
                map.put(dir.name,items);
            }
        }
        return map;
    }

    /**
     * Keys that are absent take the org.json defaults: an empty string, 0, false, or NaN for the
     * float sizes. printerType is always set to 0.
     */
    fun valueModel(json:JSONObject):ValueModel{
        val rtnValue = ValueModel();
        rtnValue.template.apply {
            uuid = json.optString( "uuid")
            name = json.optString( "name")
            printerType = 0
            printerIp = json.optString( "printerip")
            printerMode = json.optInt("printerMode")
            dpi = json.optInt("dpi")
            w = json.optDouble("w").toFloat()
            h = json.optDouble("h").toFloat()
            isGap = json.optBoolean("isGap")
            gap = json.optDouble("gap").toFloat()
            ditheringOpt = json.optInt("ditheringOpt")
            encoding = json.optString("encoding")
            prefix = json.optString("prefix")
            suffix = json.optString("suffix")
            label_form = json.optString("label_form")
            serviceInfo.apply {
                lookFileExt = json.optString( "lookFileExt")
                lookFileName = json.optString( "lookFileName")
                isUnzip = json.optBoolean( "isUnzip")
                postChangeExt = json.optString( "postChangeExt")
                postProccesingFieAction = json.optInt( "postProccesingFieAction")
                isLanShare = json.optBoolean( "isLanShare")
                listenPort = json.optInt( "listenPort")
            }
        }

        // getJSONArray throws when "replacements" is absent, which rejects the whole load.
        val replacements = json.getJSONArray("replacements")
        val len = replacements.length()
        for (i in  0..len-1){
            val rl = replacements.optJSONObject(i)
            
            val replacement = T2bReplacement().apply {
                replacement = rl.optString("replacement")
                target = rl.optString("target")
            }

            rtnValue.replacements.add(replacement)
        }

        return rtnValue;
    }

    private fun import_(){
        Log.d(TAG, "import")
        // Records whether anything was checked, so the screen closes only after an actual import.
        var execNow = false;
        for(g in 0..listModelDirs.groupCount-1){
            val item = listModelDirs.getGroup(g) as ExpandableList.Group
            for(c in 0..item.childrens.size-1){
                val child = item.getChild(c)
                if (child.checked) {
                    val model = child.tag as ValueModel
                    // The template is inserted before its replacements, which then copy its
                    // template_id as it stands after the insert.
                    T2bTemplate.dao().insert(model.template)
                    
                    model.replacements.forEach {
                        it.template_id = model.template.template_id
                        T2bReplacement.dao().insert(it);
                    }
                    execNow = true
                }
            }
        }
        // When nothing is checked the screen stays open and no result is set.
        if(execNow){
            setResult(RESULT_OK)
            finish()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.import_templates)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
 
    /**
     * The parameter v shadows the binding, so the binding is reached through this.v.
     */
    fun showProgress(v:Boolean){
        Log.d(TAG, "showProgress $v")
        if(v){
            this.v.progressBar.visibility = View.VISIBLE
        }else{
            this.v.progressBar.visibility = View.GONE
        }
    }
}
