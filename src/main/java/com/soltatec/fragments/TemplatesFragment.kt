/*
 * Lists the stored templates and lets the user open, edit, add and import them, and switch each
 * one on or off for the file-watcher service. On every resume, updateListView reads all templates
 * from the dao, refills the adapter and passes the same list to FileWatcherService if it is
 * running. Child screens are started with request code 20 (new template), 21 (detail or edit) or
 * 40 (import). onActivityResult reloads the list when any of these returns RESULT_OK, and after a
 * new template is saved it also opens that template's details. Adding a template is blocked for
 * unlicensed users once the free limit is reached.
 */
package com.soltatec.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.fragment.app.Fragment

import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.template.ImportTemplateWebActivity
import com.soltatec.activities.LicenciaActivity
import com.soltatec.app.store.StoreActivity
import com.soltatec.app.template.TemplateDetailActivity
import com.soltatec.app.template.TemplateFormActivity
import com.soltatec.app.tools.ToolsActivity
import com.soltatec.app.template.TemplateListAdapter as TemplateList
import com.soltatec.config.Conf
import com.soltatec.databinding.FragmentTemplateListBinding as FragmentTemplatesBinding
import com.soltatec.app.template.models.Template as T2bTemplate
import com.soltatec.service.FileWatcherService
import com.soltatec.utils.AppLicense

class TemplatesFragment : Fragment() {
    val TAG:String="TemplatesFragment"
    /**
     * Created in onViewCreated; the click handlers, switchListener and updateListView all use it,
     * so they need the view to exist.
     */
    lateinit var mTemplates: TemplateList
    private lateinit var v: FragmentTemplatesBinding

    /**
     * Called from the adapter when a row's switch changes. It saves the new enabled flag through
     * the dao, then sends the adapter's current items, not a fresh query, to the service.
     */
    val switchListener=object: TemplateList.OnSwitchListener{
        override fun onClickListener(obj: T2bTemplate, isChecked: Boolean) {
            Log.d(TAG, "OnSwitchListener.onClickListener")
            obj.serviceInfo.enabled=isChecked
            T2bTemplate.dao().update(obj)
            updateListService(mTemplates.toList())

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        v = FragmentTemplatesBinding.inflate(inflater, parent, false)
        return v.root
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below are not invoked
        // for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        mTemplates = TemplateList(requireContext())
        mTemplates.onSwitchListener = switchListener
        mTemplates.setSelectListMode(true)
        // The list shows v.empty instead of rows while the adapter has no items, for example when
        // the dao returns an empty list.
        v.listView.emptyView=v.empty
        v.listView.adapter = mTemplates
        v.listView.setOnItemClickListener { parent, view, position, id ->
            listViewOnItemClick(
                parent,
                view,
                position,
                id
            )
        }
        // A short tap opens the detail screen and a long press opens the editor.
        v.listView.setOnItemLongClickListener { parent, view, position, id ->
            listViewOnItemLongClick(
                parent,
                view,
                position,
                id
            )
        }
        v.speedDial.mainFab.setOnClickListener { add() }

    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up changes made in child screens, even those whose
        // results are not handled in onActivityResult.
        updateListView()
    }

    fun updateListView() {
        Log.d(TAG, "updateListView")
        var list = T2bTemplate.dao().queryForAll()
        // Clearing before adding keeps the adapter an exact copy of the table, so deleted
        // templates drop out and none appear twice.
        mTemplates.clearItems()
        mTemplates.addItems(list)
        updateListService(list)
    }

    fun updateListService(list:List<T2bTemplate>){
        Log.d(TAG, "updateListService")
        // The update is only pushed while the service runs; getInstance() can still return null,
        // so `?.` skips the call in that case.
        if (App.isServiceRunning(FileWatcherService::class.java)) {
            FileWatcherService.getInstance()?.updateList(list)
        }
    }

    fun listViewOnItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(TAG, "listViewOnItemClick")
        var item = mTemplates.getItem(position) as T2bTemplate
        details(item.template_id)

    }

    fun listViewOnItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
        Log.d(TAG, "listViewOnItemLongClick")

        var item = mTemplates.getItem(position) as T2bTemplate
        edit(item.template_id)
        // Returning true marks the long press as handled, so the short-click detail screen does
        // not also open.
        return true
    }

    fun edit(template_id: Long) {
        val intent = Intent(context, TemplateFormActivity::class.java)
        intent.putExtra("template_id", template_id)
        // CLEAR_TOP with SINGLE_TOP reuses an existing TemplateFormActivity in the task and drops
        // the activities above it, instead of stacking a second editor.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Shares code 21 with details(); both results only trigger a reload.
        startActivityForResult(intent, 21)
    }

    fun add() {
        // Only unlicensed users are checked. For example, if the limit were 3, a user with 3
        // templates is sent to the license screen, while a user with 2 reaches the form.
        if(!AppLicense.get().canTry()) {
            if (T2bTemplate.dao().count() >= Conf.getTemplatesLimitForFreeVersion()) {
                startActivity(Intent(context, LicenciaActivity::class.java))
                return
            }
        }

        val intent = Intent(context, TemplateFormActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivityForResult(intent, 20)
    }

    fun details(template_id: Long) {
        val intent = Intent(context, TemplateDetailActivity::class.java)
        intent.putExtra("template_id", template_id)
        startActivityForResult(intent, 21)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
                20 -> {
                    // viene del editor
                    if (resultCode == Activity.RESULT_OK) {
                        updateListView()
                        // The `!!` throws if the editor returns RESULT_OK with no intent; if the
                        // "id" extra is missing, -1 is passed on as the template id.
                        details(data!!.getLongExtra("id", -1L))
                    }
                }
                21 -> {
                    // viene del detalle o de la edición
                    if (resultCode == Activity.RESULT_OK) {
                        updateListView()
                    }
                }
                40 -> {
                    if (resultCode == Activity.RESULT_OK) {
                        updateListView()
                    }
                }
            else -> {
                // Any other request code goes to the base Fragment implementation.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_templates, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each matched branch returns true from the function; unmatched items fall through to the
        // base class. Only the import screen is started for a result (code 40), so a successful
        // import reloads the list.
        return when (item.itemId) {
            R.id.action_import -> {
                startActivityForResult(Intent(activity, ImportTemplateWebActivity::class.java), 40)
                return true
            }
            R.id.action_buy -> {
                startActivity(Intent(activity, StoreActivity::class.java))
                return true
            }
            R.id.action_tools -> {
                startActivity(Intent(activity, ToolsActivity::class.java))
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

}
