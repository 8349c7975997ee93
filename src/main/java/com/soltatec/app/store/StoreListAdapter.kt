/*
 * Turns Store items into list rows by overriding newView and bindView from ItemListAdapter.
 * newView inflates the row layout and caches its child views in a Holder kept in the view's tag.
 * bindView reads that Holder to fill in the phone, WhatsApp and email text, makes the icon open
 * the store page, and loads the store image with Picasso.
 */
package com.soltatec.app.store

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.soltatec.R
import com.soltatec.app.store.models.Store
import com.soltatec.common.widget.ItemListAdapter
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Utils

class StoreListAdapter(context: Context) :ItemListAdapter<Store>(context) {
	
	val IMAGE_W = 600
	/**
	 * This gives a 600 by 300 target box, twice as wide as it is tall.
	 */
	val IMAGE_H = IMAGE_W/2
	
	override fun newView(parent: ViewGroup) :View {
		val view = inflater.inflate(R.layout.list_item_store,parent,false)
		// Keeping the Holder in the tag lets bindView skip findViewById on recycled rows.
		view.tag = Holder(view)
		return view
	}
	
	override fun bindView(position:Int, view:View, item:Store) {
		val holder = view.tag as Holder
		holder.icon.setOnClickListener {
			openUrl(item.pageUrl)
		}
		holder.phone.text = item.phone
		holder.whatsapp.text = item.whatsapp
		holder.email.text = item.email
		val img = holder.icon
		loadImageFromUrl(img, item.imageUrl)
	}

	fun openUrl(url:String) {
		try {
			val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlOf(url)))
			// The adapter is built with the application context, and starting an activity from a
			// context that is not an Activity needs this flag.
			browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
			context.startActivity(browserIntent)
		} catch (e:Exception) {
			AndroidUtils.showShortToast("Url not found $url")
		}
	}

	/**
	 * Picasso loads the image asynchronously. A new request into the same recycled ImageView
	 * replaces the earlier one, so a row does not show another store's image.
	 */
	fun loadImageFromUrl(imageView: ImageView, imageUrl: String) {
		// Load the image with Picasso
		Picasso.get()
			.load(imageUrl)
			.resize(IMAGE_W, IMAGE_H)  // Resize the image
			.centerInside()  // Maintain aspect ratio and fit within the specified dimensions
			.into(imageView)
	}

	class Holder(c:View) {
		val phone	= c.findViewById<TextView>(R.id.phone)
		val whatsapp= c.findViewById<TextView>(R.id.whatsapp)
		val email	= c.findViewById<TextView>(R.id.email)
		val icon	= c.findViewById<ImageView>(R.id.icon)
	}

		
}
