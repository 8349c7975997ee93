/*
 * Adapter that binds Store items to list rows showing phone, WhatsApp and email text and a
 * remotely loaded image. newView inflates a row and stores a Holder in its tag, and bindView reads
 * that Holder back, so it expects rows created by newView. Tapping a row's image opens the store
 * page from the adapter's own context.
 */
package com.soltatec.app.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.soltatec.R
import com.soltatec.model.Store
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Utils
import com.soltatec.widget.ItemListAdapter

class StoreListAdapter(context: Context) : ItemListAdapter<Store>(context) {
    val IMAGE_W = 600
    /**
     * 600 / 2 gives 300, so images are loaded at 600 by 300.
     */
    val IMAGE_H = IMAGE_W / 2

    override fun newView(parent: ViewGroup?): View {
        val view = inflater.inflate(R.layout.list_item_store, parent, false)
        view.tag = Holder(view)
        return view
    }

    override fun bindView(position: Int, view: View, item: Store) {
        val holder = view.tag as Holder

        holder.icon.setOnClickListener {
            openUrl(item.pageUrl)
        }

        holder.phone.text = item.phone
        holder.whatsapp.text = item.whatsapp
        holder.email.text = item.email

        val icon = holder.icon
        loadImageFromUrl(icon, item.imageUrl)
    }

    fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlOf(url)))
            // Needed because the context may be the application context rather than an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            AndroidUtils.showShortToast("Url not found $url")
        }
    }

    fun loadImageFromUrl(imageView: ImageView, imageUrl: String) {
        Picasso.get()
            .load(imageUrl)
            .resize(IMAGE_W, IMAGE_H)
            .centerInside()
            .into(imageView)
    }

    class Holder(convertView: View) {
        val phone = convertView.findViewById<TextView>(R.id.phone)
        val whatsapp = convertView.findViewById<TextView>(R.id.whatsapp)
        val email = convertView.findViewById<TextView>(R.id.email)
        val icon = convertView.findViewById<ImageView>(R.id.icon)
    }
}
