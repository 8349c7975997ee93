/*
 * Shows the stored templates in a list and opens the screens that view, edit, create or import
 * them. The list is reloaded from Template.dao() each time the fragment resumes and whenever a
 * launched screen returns RESULT_OK. The same list is then pushed to FileWatcherService, but only
 * if that service is running. Toggling a row's switch writes the enabled flag back through the DAO
 * and syncs the service again. Launched screens report back through onActivityResult with request
 * codes 20 (create), 21 (edit or details) and 40 (import).
 */
package com.soltatec.app.template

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
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.soltatec.App
import com.soltatec.R
import com.soltatec.app.more.LicenseActivity
import com.soltatec.app.store.StoreActivity
import com.soltatec.app.template.models.Template
import com.soltatec.app.tools.ToolsActivity
import com.soltatec.config.AppConfigs
import com.soltatec.databinding.FragmentTemplateListBinding
import com.soltatec.service.FileWatcherService
import com.soltatec.utils.LicenseManager

class TemplateListFragment : Fragment() {

    val TAG = "TemplateListFragment"


    /**
     * Assigned in onCreateView, so it is only usable while the fragment has a view.
     */
    private lateinit var binding: FragmentTemplateListBinding
    /**
     * Created in onViewCreated, and as a lateinit it throws UninitializedPropertyAccessException
     * if anything reads it before then.
     */
    lateinit var mTemplates: TemplateListAdapter


    /**
     * Persists a row's switch state at once, so the list and the database agree without a reload.
     */
    val switchListener = object : TemplateListAdapter.OnSwitchListener {

        override fun onClickListener(obj: Template, isChecked: Boolean) {
            Log.d(TAG, "OnSwitchListener.onClickListener")
            obj.serviceInfo.enabled = isChecked
            Template.dao().update(obj)
            // Sends the adapter's current items rather than a new query, so the service sees the
            // flag that was just changed.
            updateListService(mTemplates.toList())
        }

    }



    public override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTemplateListBinding.inflate(inflater, parent, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTemplates = TemplateListAdapter(requireContext())
        mTemplates.onSwitchListener = switchListener
        mTemplates.setSelectListMode(true)
        // The empty view is shown in place of the list whenever the adapter holds no items.
        binding.listView.setEmptyView(binding.empty)
        binding.listView.adapter = mTemplates
        binding.listView.setOnItemClickListener { parent, view, position, id ->
            listViewOnItemClick(
                parent,
                view,
                position,
                id
            )
        }
        binding.listView.setOnItemLongClickListener { parent, view, position, id ->
            listViewOnItemLongClick(
                parent,
                view,
                position,
                id
            )
        }




        // add menu items
        binding.speedDial.addActionItem(
            SpeedDialActionItem.Builder(1, R.drawable.ic_action_add_light)
                .setLabel(R.string.create_configuration)
                .create()
        )
        binding.speedDial.addActionItem(
            SpeedDialActionItem.Builder(2, R.drawable.ic_action_cloud_download_light)
                .setLabel(R.string.import_configuration)
                .create()
        )
        // The ids 1 and 2 must match the action items built above; returning false lets the speed
        // dial close after the action runs.
        binding.speedDial.setOnActionSelectedListener { item ->
            when (item.id) {
                1 -> add()
                2 -> importTemplate()
            }
            false
        }
    }



    override fun onResume() {
        super.onResume()
        // Reloading on every resume keeps the list current after any screen launched from here is
        // closed, even one that returned no result.
        updateListView()
    }

    fun updateListView() {
        Log.d(TAG, "updateListView")
        // The adapter is cleared before the new items are added, so its whole contents are
        // replaced and rows are never duplicated; the same list then goes to the service.
        val list = Template.dao().queryForAll()
        mTemplates.clearItems()
        mTemplates.addItems(list)
        updateListService(list)
    }

    fun updateListService(list: List<Template>) {
        Log.d(TAG, "updateListService")
        // The service is updated only while it is running, and getInstance may still yield null,
        // hence the safe call.
        if (App.isServiceRunning(FileWatcherService::class.java)) {
            val fileWatcherService = FileWatcherService.getInstance()
            fileWatcherService?.updateList(list)
        }
    }


    fun listViewOnItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(TAG, "listViewOnItemClick")
        // A row position maps directly to an adapter item, and the cast expects every item to be a
        // Template.
        val item = mTemplates.getItem(position) as Template
        details(item.template_id)
    }

    fun listViewOnItemLongClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ): Boolean {
        Log.d(TAG, "listViewOnItemLongClick")
        val item = mTemplates.getItem(position) as Template
        edit(item.template_id)
        // Returning true consumes the long press, so it does not also fire the normal item click.
        return true
    }

    fun edit(template_id: Long) {
        Intent(context, TemplateFormActivity::class.java).let { intent ->
            intent.putExtra("template_id", template_id)
            // If the form is already in the task, these flags clear the activities above it and
            // reuse the existing instance instead of stacking a new one.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivityForResult(intent, 21)
        }
    }

    fun add() {
        // check licence
        if (!LicenseManager.get().canTry() && Template.dao().count() >= AppConfigs.getTemplatesLimitForFreeVersion()) {
            startActivity(
                Intent(
                    context,
                    LicenseActivity::class.java
                )
            )
        } else {
            Intent(context, TemplateFormActivity::class.java).let { intent ->
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                // Code 20 tells onActivityResult to open the new template's details after the list
                // is refreshed.
                startActivityForResult(intent, 20)
            }
        }
    }

    fun importTemplate() {
        // Code 40 only triggers a list refresh on RESULT_OK.
        Intent(activity, ImportTemplateWebActivity::class.java).let { intent ->
            startActivityForResult(intent, 40)
        }
    }


    fun details(template_id: Long) {
        Intent(context, TemplateDetailActivity::class.java).let { intent ->
            intent.putExtra("template_id", template_id)
            // Shares code 21 with edit, so both only refresh the list when they return RESULT_OK.
            startActivityForResult(intent, 21)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            20 -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateListView()
                    // Reloads first so the new template is in the list, then opens it by the "id"
                    // extra, which defaults to -1 if that extra is absent.
                    details(data!!.getLongExtra("id", -1L))
                }
            }
            21 -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateListView()
                }
            }
            40 -> {
                if (resultCode == Activity.RESULT_OK) {
                    updateListView()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_templates, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_tools -> {
                startActivity(Intent(activity, ToolsActivity::class.java))
                return true
            }
            R.id.action_buy -> {
                startActivity(Intent(activity, StoreActivity::class.java))
                return true
            }
        }
        // Items not handled here fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
