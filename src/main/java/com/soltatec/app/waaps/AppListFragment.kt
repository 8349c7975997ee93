/*
 * Lists the apps stored through AppModel's DAO and reloads them on every resume. Tapping a row, or
 * submitting text from the search field, opens WebViewActivity with request code 78. A RESULT_OK
 * reply carries name, dns, url and an optional favicon, which are saved as a new AppModel before
 * the list refreshes. A long press offers copying the URL or deleting the entry after
 * confirmation. The adapter is created in onViewCreated, which runs before onResume calls
 * updateList.
 */
package com.soltatec.app.waaps

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.soltatec.R
import com.soltatec.app.waaps.models.AppModel
import com.soltatec.databinding.FragmentAppListBinding
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Dialogs
import juno.util.Strings

class AppListFragment : Fragment() {

     /**
      * This is assigned in onViewCreated. updateList, delete and handleAddApp all use it, so it
      * must be set before any of them runs.
      */
     lateinit var mAdapter: AppListAdapter
    private lateinit var v: FragmentAppListBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = FragmentAppListBinding.inflate(inflater, container, false)
        return v.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        v.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            listViewOnClickListener(parent, view, position, id)
        }
        v.listView.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
            listViewOnItemLongClick(parent, view, position, id)

        }

        // The v.empty view is shown whenever the adapter has no items.
        v.listView.emptyView = v.empty

        // Enter on key-up submits the text and clears the field. Tab on key-down is consumed, so
        // its default handling does not run. Other keys pass through.
        v.txtSearch.setOnKeyListener { view, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    onSearchAction(v.txtSearch.text.toString())
                    v.txtSearch.setText("")
                    return@setOnKeyListener true
                }
            } else if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_TAB) {
                    return@setOnKeyListener true
                }
            }
            false
        }
        // The listener fires on both gaining and losing focus. Like a click, it calls prefix,
        // which acts only on an empty field.
        v.txtSearch.setOnFocusChangeListener { _, _ ->
            prefix()
        }
        v.txtSearch.setOnClickListener {
            prefix()
        }
        mAdapter = AppListAdapter(context)
        v.listView.adapter = mAdapter

    }

    private fun prefix() {
        if (Strings.isEmpty(v.txtSearch.text)) {
            v.txtSearch.setText("https://")
            v.txtSearch.setSelection(v.txtSearch.length())
        }

    }

    override fun onResume() {
        super.onResume()
        updateList()
    }

    fun updateList() {
        // The list is cleared first, so repeated calls on each resume, add or delete do not
        // duplicate rows.
        mAdapter.clearItems()
        val list = AppModel.dao().queryForAll()

        for (item in list) {
            mAdapter.addItem(item)
        }

    }

    fun listViewOnItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {

        val item = parent?.getItemAtPosition(position) as AppModel


        // Keys are action ids kept in insertion order, so the dialog's index arg1 maps back to an
        // id through key. Tapping the second entry gives key[1] = 2, which deletes.
        val items = linkedMapOf<Int, String>()
        items[1] = getString(R.string.copy_url_to_clipboard)
        items[2] = getString(R.string.action_delete)


        val key = items.keys.toTypedArray()
        val values = items.values.toTypedArray<CharSequence>()
        activity?.let {
            AlertDialog.Builder(it)
                    .setIcon(R.drawable.ic_action_world_dark)
                    .setTitle(item.name)
                    .setItems(values) { arg0, arg1 ->
                        when (key[arg1]) {
                            1 -> AndroidUtils.copyToClipboard(item.url)
                            2 -> delete(item.url)
                        }
                    }.create().show()
        }

        // Returning true consumes the long press, so no normal click follows it.
        return true
    }

    /**
     * Asks for confirmation first. Only OK removes records with this url and reloads the list.
     */
    fun delete(url: String) {

        activity?.let {
            AlertDialog.Builder(it)
                    .setTitle(R.string.action_delete)
                    .setIcon(R.drawable.ic_action_delete_dark)
                    .setMessage(getString(R.string.you_want_to_delete_the_record, url))
                    .setPositiveButton(R.string.ok) { _, _ ->
                        AppModel.deleteByUrl(url)
                        updateList()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create().show()
        }
    }

    fun listViewOnClickListener(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {


        val model = parent?.getItemAtPosition(position) as AppModel

        // Opens the stored URL without the actionBar extra that a search adds.
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", model.url)
        // The code 78 marks requests from this fragment, so onActivityResult can recognise their
        // replies.
        startActivityForResult(intent, 78)

    }


    private fun onSearchAction(q: String?) {
        // Empty input is ignored; otherwise the typed text is opened as a URL with an action bar.
        if (Strings.isEmpty(q)) return
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", q)
        intent.putExtra("actionBar", true)
        startActivityForResult(intent, 78)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A new app is added only for code 78 with RESULT_OK and non-null data. Other codes are
        // passed to the superclass.
        if (requestCode == 78) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    handleAddApp(it)
                }

            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handleAddApp(data: Intent) {
        try {
            val name = data.getStringExtra("name")
            val dns = data.getStringExtra("dns")
            val url = data.getStringExtra("url")
            val favicon = data.getParcelableExtra<Bitmap>("favicon")

            // A favicon, if sent, is written out, and only the resulting path string is stored.
            val faviconFile = favicon?.let { AppModel.saveFavicon(it).toString() }


            val app = AppModel()
            // When the name is empty, the dns extra is used as the name.
            app.name = if (Strings.isEmpty(name)) dns else name
            app.url = url
            app.imageFile = faviconFile
            AppModel.dao().save(app)

            // Reloads so the new row appears. Any exception while reading, saving or reloading
            // shows an error dialog instead.
            updateList()


        } catch (e: Exception) {
            Dialogs.showError(activity as Activity?, e)
        }
    }
}
