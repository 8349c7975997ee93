/*
 * Renders menu grid cells from GrindItem entries: newView inflates the cell layout, and bindView
 * fills its text and icon from the item at the given position. Each GrindItem may carry an Intent
 * for its menu action.
 */
package com.belviria.movil.movilpost.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.soltatec.App
import com.soltatec.R
import com.soltatec.adapter.BaseAdapter

class MenuAdapter(context: Context) : BaseAdapter<MenuAdapter.GrindItem>(context) {
    override fun newView(parent: ViewGroup): View {
        return inflater.inflate(R.layout.grind_item_view, parent , false)
    }

    override fun bindView(position: Int, view: View) {
        // The item comes from the base adapter's list and is cast back to GrindItem to read its
        // title and icon.
        val grindItem = getItem(position) as GrindItem
        val titulo = view.findViewById<TextView>(R.id.txtMsg)

        titulo.setText(grindItem.titulo)
        (view.findViewById<View>(R.id.icon) as ImageView).setImageResource(grindItem.iconResource)
    }

    class GrindItem(val titulo: String, val iconResource: Int, val action: Intent?) {
        /**
         * Turns a target class into an Intent bound to the application context; a null class
         * leaves action null.
         */
        constructor(titulo: String, iconResource: Int, action: Class<*>?) : this(
            titulo,
            iconResource,
            if (action != null) Intent(App.getAppContext(), action) else null
        ) {
        }
    }
}
