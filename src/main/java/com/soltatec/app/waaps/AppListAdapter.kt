/*
 * Binds stored app entries to list rows: the title is the name, the second line is the URL, and
 * the icon is loaded by Picasso. The icon source is a local file first, then a URL, and otherwise
 * a shared default bitmap. Each row view keeps a Holder in its tag, created in newView, so
 * bindView does not look up views again when a row is recycled. Every icon is scaled to an
 * IMAGE_SIZE square.
 */
package com.soltatec.app.waaps

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.squareup.picasso.Picasso
import com.soltatec.R
import com.soltatec.app.waaps.models.AppModel
import com.soltatec.common.widget.ItemListAdapter
import java.io.File
import juno.util.Strings

class AppListAdapter(context: Context?) : ItemListAdapter<AppModel>(context) {

    /**
     * Every icon is resized to this edge in pixels. With centerInside, a 260x130 source fits as
     * 130x65.
     */
    val IMAGE_SIZE = 130

    /**
     * The default icon is turned into a bitmap once and reused for every row without an image. It
     * stays null until the first such row is bound.
     */
    var bMapScaled: Bitmap? = null

    override fun newView(parent: ViewGroup): View = inflater.inflate(R.layout.list_item, parent, false).apply {
        tag = Holder(this)
    }

    override fun bindView(position: Int, view: View, item: AppModel) {
        // The tag holds the Holder that newView attached to this view.
        view.tag.let { (it as Holder) }.apply {

            title.text = item.name
            dexcription.text = item.url
            // A file path takes priority over a URL. An item with both fields empty gets the
            // default icon.
            when {
                Strings.isNotEmpty(item.imageFile) -> loadImageFromFile(icon, item.imageFile)
                Strings.isNotEmpty(item.imageUrl) -> loadImageFromUrl(icon, item.imageUrl)
                else -> loadDefaulImage(icon)
            }


        }
    }

    class Holder(convertView: View) {
        val title: TextView = convertView.findViewById(R.id.title)
        val dexcription: TextView = convertView.findViewById(R.id.dexcription)
        val icon: ImageView = convertView.findViewById(R.id.icon)
    }

    fun loadImageFromUrl(imageView: ImageView, imageUrl: String) {
        Picasso.get()
                .load(imageUrl)
                .resize(IMAGE_SIZE, IMAGE_SIZE)
                .centerInside().into(imageView)
    }

    fun loadImageFromFile(imageView: ImageView, imageFile: String) {
        Picasso.get()
                .load(File(imageFile))
                .resize(IMAGE_SIZE, IMAGE_SIZE)
                .centerInside().into(imageView)
    }

    fun loadDefaulImage(imageView: ImageView) {
        // Cancels any Picasso load still pending for this recycled view, so a late result cannot
        // replace the default icon.
        Picasso.get().cancelRequest(imageView)

        if (bMapScaled == null) {
            val bMap = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_action_world_dark, context.theme)
            // If the drawable cannot be loaded, bMapScaled stays null. The lookup is then retried
            // on the next call, and the view is cleared.
            bMapScaled = bMap?.toBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888)
        }


        imageView.setImageBitmap(bMapScaled)
    }


}
