/*
 * Downloads a zip of label templates, unpacks it into a private cache folder and lets the user
 * choose which ones to copy into the local database. load runs downFilesIn and readTemplates on a
 * background task, then setTemplates turns the result into one checkable group per folder on the
 * UI thread. Each child row carries its ValueModel as its tag. When OK is pressed, doImport walks
 * the checked rows and hands each model to saveValueModel, which inserts the template and then its
 * replacements.
 */
package com.soltatec.app.template

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.api.TemplatesApi
import com.soltatec.app.template.models.Replacement
import com.soltatec.app.template.models.Template
import com.soltatec.common.widget.ExpandableList
import com.soltatec.config.AppConfigs
import com.soltatec.databinding.ActivityImportTemplateFtpBinding
import com.soltatec.utils.Dialogs
import com.soltatec.utils.FileManager
import com.soltatec.utils.LicenseManager
import com.soltatec.utils.ZipUtil
import java.io.File
import java.util.Locale
import java.util.TreeMap
import juno.concurrent.AsyncTask
import juno.io.Files
import juno.io.Paths
import org.json.JSONArray
import org.json.JSONObject

class ImportTemplateWebActivity : AppCompatActivity() {
    private lateinit var v: ActivityImportTemplateFtpBinding
    val TAG = "ImportTemplateFtp"
    lateinit var listModelDirs: ExpandableList
    /**
     * This is a fixed cache folder reused on every load; downFilesIn empties it before each
     * unpack, so only the latest download is read.
     */
    val localRootPath: String = Paths.join(FileManager.privateCacheDir(), "web templates")

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        v = ActivityImportTemplateFtpBinding.inflate(layoutInflater)
        setContentView(v.root)

        listModelDirs = ExpandableList(this)
        v.listView.setOnChildClickListener(onChildClick)
        v.listView.setAdapter(listModelDirs)

        v.btnOk.setOnClickListener({ import() })

        // Hides the bar until load shows it again, so it is visible only while the download and
        // parse run.
        showProgress(false)
        load()
    }

    fun load() {
        Log.d(TAG, "load")
        showProgress(true)
        // The download, unzip and JSON parsing all run off the UI thread. Any exception there,
        // including a missing replacements array, goes to the error callback and the list stays
        // unfilled.
        AsyncTask<Map<String, List<ValueModel>>?>({
                var listModelDirs: Map<String, List<ValueModel>>? = null
                val dir = FileManager.dir(localRootPath)
                downFilesIn(dir!!)
                listModelDirs = readTemplates(dir)
                return@AsyncTask listModelDirs
            })
            .async({
                showProgress(false)
                setTemplates(it!!)
            }, {
                showProgress(false)
                Dialogs.showError(this,it)
                it.printStackTrace()
            })
    }

    private fun setTemplates(listItems: Map<String, List<ValueModel>>) {
        Log.d(TAG, "setTemplates")
        listModelDirs.clearGroups()
        for (p in listItems) {
            val group = ExpandableList.Group(p.key)
            for (item in p.value) {
                val child = ExpandableList.Child(item.template.name)
                child.checkable = true
                child.tag = item
                group.addChildren(child)
            }
            listModelDirs.addGroup(group)
        }
        // Visibility is worked out again on every call because clearGroups above resets the list
        // first.
        v.btnOk.visibility = if (listModelDirs.isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * Pairs a parsed template with its replacements. The replacements have no template_id until
     * saveValueModel sets one after the template is inserted.
     */
    class ValueModel {
        var template = Template()
        val replacements = ArrayList<Replacement>()
    }

    fun readTemplates(repositoryDir: File): Map<String, List<ValueModel>> {
        Log.d(TAG, "readTemplates $repositoryDir")
        // The TreeMap keeps group names sorted, so folders "b" and "a" show as a, then b. Each
        // subfolder becomes a group even if it holds no .ttb files, which gives an empty group;
        // loose files at the top level are skipped.
        val map = TreeMap<String, MutableList<ValueModel>>()
        for (dir in repositoryDir.listFiles()!!) {
            if (dir.isDirectory) {
                val files = dir.listFiles()
                val items = ArrayList<ValueModel>()
                for (file in files!!) {
                    // The extension match ignores case, so NAME.TTB and name.ttb are both read.
                    // Each such file must hold a JSON array of template objects, and several files
                    // in one folder all add to the same group.
                    if (FileManager.ext(file).lowercase(Locale.ROOT) ==  "ttb") {
                        val array = JSONArray(Files.readString(file))
                        val len = array.length()
                        for (i in 0..len-1) {
                            val obj = array.optJSONObject(i)
                            items.add(valueModel(obj!!))
                        }
                    }
                }
                map.put(dir.getName(), items)
            }
        }
        return map
    }

    /**
     * Missing keys fall back to org.json defaults: an empty string for text, 0 for ints, false for
     * booleans and NaN for doubles, so an absent w, h or gap becomes Float.NaN.
     */
    fun valueModel(obj: JSONObject): ValueModel {
        val value = ValueModel()
        value.template.uuid = obj.optString("uuid")
        value.template.name = obj.optString("name")
        // Imported templates always get printer type 0, whatever the JSON says.
        value.template.printerType = 0

        value.template.printerIp = obj.optString("printerip")
        value.template.printerMode = obj.optInt("printerMode")
        value.template.dpi = obj.optInt("dpi")
        value.template.w = obj.optDouble("w").toFloat()
        value.template.h = obj.optDouble("h").toFloat()

        // The boolean isGap maps to media type 1 when true and 0 otherwise.
        value.template.mediaType = if(obj.optBoolean("isGap")) 1 else 0
        value.template.gap = obj.optDouble("gap").toFloat()
        value.template.imageFilterType = obj.optInt("ditheringOpt")

        value.template.encoding = obj.optString("encoding")
        value.template.prefix = obj.optString("prefix")
        value.template.suffix = obj.optString("suffix")
        value.template.textInyection = obj.optString("textInyection", "")
        value.template.label_form = obj.optString("label_form")

        val service = value.template.serviceInfo
        service.lookFileExt = obj.optString("lookFileExt")
        service.lookFileName = obj.optString("lookFileName")
        service.isUnzip = obj.optBoolean("isUnzip")
        service.postChangeExt = obj.optString("postChangeExt")
        service.postFileAction = obj.optInt("postFileAction")
        service.isLanShare = obj.optBoolean("isLanShare")
        service.listenPort = obj.optInt("listenPort")

        // Unlike the other keys, this one is required: getJSONArray throws when replacements is
        // absent, and that fails the whole load.
        val array = obj.getJSONArray("replacements")
        for (i in 0..array.length()-1) {
            val jsonReplace= array.optJSONObject(i)

            val replacement = Replacement()
            replacement.replacement = jsonReplace.optString("replacement")
            replacement.target = jsonReplace.optString("target")
            value.replacements.add(replacement)
        }

        return value
    }

    private fun import() {
        Log.d(TAG, "import")
        try {
            if (doImport()) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        } catch (e: Exception) {
            Dialogs.showError(this,e)
        }
    }

    /**
     * Returns false when no row is checked, so import() leaves the screen open and shows no
     * message.
     */
    fun doImport(): Boolean {
        var atLeastOne = false
        for (i in 0..listModelDirs.getGroupCount()-1) {
            val g = listModelDirs.getGroup(i) as ExpandableList.Group
            for (k in 0..g.childrens.size-1) {
                val c = g.getChild(k)
                if (c.checked) {
                    val value = c.tag as ValueModel
                    saveValueModel(value)
                    atLeastOne = true
                }
            }
        }
        return atLeastOne
    }

    fun saveValueModel(value: ValueModel) {
        // The limit is checked before every template. If it throws partway through a batch, the
        // templates already inserted from that batch stay stored, and import() only shows the
        // error.
        if (! LicenseManager.get().canTry()) {
            var templateQty = Template.dao().count()
            val maxQty = AppConfigs.getTemplatesLimitForFreeVersion()
            if (templateQty >= maxQty)
                throw Exception(getString(R.string.your_license_is_a_trial_license))
        }
        val template = value.template
        Template.dao().insert(template)
        for (replacement in value.replacements) {
            // template_id is read after the insert, so each replacement is linked to the stored
            // template.
            replacement.template_id = template.template_id
            Replacement.dao().insert(replacement)
        }
    }

    /**
     * Toggles the model first, then copies its state into the row's CheckBox. Returning true
     * consumes the click so the list does nothing more with it.
     */
    val onChildClick = ExpandableListView.OnChildClickListener { parent, v, groupPosition, childPosition, id ->
        val c = listModelDirs.getChild(groupPosition, childPosition) as ExpandableList.Child
        if (c.checkable) {
            c.doToggle()
            val checkBox = v.findViewById<CheckBox>(R.id.checkBox)
            checkBox.isChecked = c.isChecked()
        }
        true
    }

    // Clears the local folder and unpacks the downloaded templates archive into it
    fun downFilesIn(dir: File) {
        Log.d(TAG, "downFiles")
        // Old contents are removed before the download, so if the download fails the folder is
        // left empty.
        FileManager.borrar(dir.listFiles())
        // Called from load's background task, so the download and unzip here stay off the UI
        // thread.
        val zip = TemplatesApi.get().downloadzip().sync()
        ZipUtil.unzipApache(zip as File, dir)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only the action bar is set up and no menu items are added, so home is the only item
        // handled below.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.import_templates)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    fun showProgress(show: Boolean) {
        Log.d(TAG, "showProgress "+show)
        if (show) {
            v.progressBar.visibility = View.VISIBLE
        } else {
            v.progressBar.visibility = View.GONE
        }
    }
}
