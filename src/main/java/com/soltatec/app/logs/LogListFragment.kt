/*
 * Shows the stored log entries filtered by type. The types set holds the types currently selected,
 * and each checkbox listener adds or removes its type and then reloads. updateListView passes the
 * set to Log.list and hands the result to the LogList adapter, which is created in onViewCreated
 * before onResume first calls updateListView.
 */
package com.soltatec.app.logs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.soltatec.app.logs.models.Log
import com.soltatec.databinding.FragmentLogListBinding

class LogListFragment : Fragment() {
    val TAG: String = "LogListFragment"
    private lateinit var v: FragmentLogListBinding
    lateinit var listModel: LogList
    /**
     * The set starts with only Success and Error, so Log entries stay hidden until the Log
     * checkbox is turned on.
     */
    val types = HashSet(listOf("Success", "Error"))

    override fun onCreateView(
        inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        v = FragmentLogListBinding.inflate(inflater, parent, false)
        return v.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listModel = LogList(context)
        v.listView.adapter = listModel
        v.listView.emptyView = v.empty


        v.chckbSuccess.setOnCheckedChangeListener { btn, isChecked ->
            if (isChecked) types.add("Success")
            else types.remove("Success")
            updateListView()
        }

        v.chckbError.setOnCheckedChangeListener { btn, isChecked ->
            if (isChecked) types.add("Error")
            else types.remove("Error")
            updateListView()
        }

        v.chckbLog.setOnCheckedChangeListener { btn, isChecked ->
            if (isChecked) types.add("Log")
            else types.remove("Log")
            updateListView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, so entries written while it was hidden appear.
        updateListView()
    }

    fun updateListView() {
        val list = Log.list(types)
        listModel.setItems(list)
    }
}
