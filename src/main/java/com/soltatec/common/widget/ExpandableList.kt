/*
 * Adapts a two-level list of titled groups and their children to an ExpandableListView. Groups and
 * children are plain model objects. A child's checkbox and icon rows are driven entirely by its
 * flags, and the adapter only reads those flags when it binds a row. Groups are added or cleared
 * through the adapter so that the list refreshes. Item ids are simply positions.
 */
package com.soltatec.common.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.soltatec.R

class ExpandableList(context: Context) : BaseExpandableListAdapter() {
    class Group(val title: CharSequence) {
        /**
         * The list is public and mutable; addChildren returns the group for chaining. Adding
         * children to a group that is already shown does not notify the adapter.
         */
        val childrens: MutableList<Child> = ArrayList()
        var tag: Any? = null
        fun addChildren(child: Child): Group {
            childrens.add(child)
            return this
        }

        fun getChild(position: Int): Child {
            return childrens[position]
        }
    }

    class Child(val title: CharSequence) {
        /**
         * -1 is only a placeholder; it is read only when iconeable is true.
         */
        var icon = -1
        var iconeable = false
        var checked = false
        var checkable = false
        var tag: Any? = null
        fun isChecked(): Boolean {
            return checked
        }

        /**
         * This flips only the model. The row shows the new state on its next bind, for example
         * after notifyDataSetChanged().
         */
        fun doToggle() {
            checked = !checked
        }
    }

    private val inflater: LayoutInflater
    /**
     * Inside getChildView and getGroupView this field is shadowed by the ViewGroup parameter of
     * the same name, so inflate receives the ViewGroup while item lookups go through getChild and
     * getGroup.
     */
    private val parent: MutableList<Group>
    fun addGroup(group: Group) {
        parent.add(group)
        notifyDataSetChanged()
    }

    fun clearGroups() {
        parent.clear()
        notifyDataSetChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return parent[groupPosition].getChild(childPosition)
    }

    /**
     * Positions serve as ids, so a child's id changes whenever items before it move.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int,
                              isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        // Rows may be recycled, so every branch below sets visibility explicitly; otherwise a
        // reused row would keep the previous child's icon or checkbox.
        val view = convertView
                ?: inflater.inflate(R.layout.list_row_child, parent, false)
        val ch = getChild(groupPosition, childPosition) as Child
        val image = view.findViewById<ImageView>(R.id.icon)
        if (ch.iconeable) {
            image.setImageResource(ch.icon)
            image.visibility = View.VISIBLE
        } else {
            image.visibility = View.GONE
        }
        val text = view.findViewById<TextView>(R.id.textView)
        text.text = ch.title
        val cb = view.findViewById<CheckBox>(R.id.checkBox)
        // Platform holo checkbox drawable, looked up by name
        cb.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light",
                "drawable", "android"))
        // The checked state is only set when the checkbox is shown, so a hidden checkbox may keep
        // the state from a recycled row.
        if (ch.checkable) {
            cb.visibility = View.VISIBLE
            cb.isChecked = ch.isChecked()
        } else {
            cb.visibility = View.GONE
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return parent[groupPosition].childrens.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return parent[groupPosition]
    }

    override fun getGroupCount(): Int {
        return parent.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean,
                              convertView: View?, parent: ViewGroup): View {
        val view = convertView
                ?: inflater.inflate(R.layout.list_row_group, parent, false)
        val gr = getGroup(groupPosition) as Group
        val text = view.findViewById<TextView>(R.id.textView)
        text.setTypeface(null, Typeface.BOLD)
        text.text = gr.title
        return view
    }

    override fun hasStableIds(): Boolean {
        // False matches the position-based ids, which shift when groups are cleared or added.
        return false
    }

    override fun isChildSelectable(groupPosition: Int,
                                   childPosition: Int): Boolean {
        return true
    }

    /**
     * This runs after the property declarations and gives both vals their only assignment.
     */
    init {
        inflater = LayoutInflater.from(context)
        parent = ArrayList()
    }
}
