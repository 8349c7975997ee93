/*
 * Shows a list of stores loaded from the portal API and, when a row is tapped, slides up a button
 * panel for that store's page, WhatsApp, phone and email. updateListView fills the adapter from
 * the response, the item click finds the tapped row's view, and showButtonPanel reuses that row's
 * image and wires each button to one of the launcher methods. Each launcher starts an external
 * activity and shows a toast when none can handle it; tapping a panel button also slides the panel
 * back down.
 */
package com.soltatec.app.ads

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.soltatec.R
import com.soltatec.api.PortalApi
import com.soltatec.databinding.ActivityStoreBinding
import com.soltatec.model.Store
import com.soltatec.utils.AndroidUtils
import com.soltatec.utils.Dialogs
import com.soltatec.utils.ImageUtil
import com.soltatec.utils.Utils

import juno.util.Strings

class StoreActivity : AppCompatActivity() {
	val TAG = "StoreActivity"
	private lateinit var binding: ActivityStoreBinding
	
	lateinit var mStores: StoreListAdapter
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityStoreBinding.inflate(layoutInflater)
		setContentView(binding.root)
		
		// The application context is passed because the adapter starts activities with
		// FLAG_ACTIVITY_NEW_TASK.
		mStores = StoreListAdapter(applicationContext)
		binding.listView.adapter = mStores
		
		binding.listView.setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
			onItemClickListener( parent, view, position, id )
		}
	}
	
	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		// Runs after onCreate, so the adapter is already attached when loading starts.
		updateListView()
	}
	
	fun updateListView() {
		// Clearing first keeps a reload from appending a second copy of the list.
		mStores.clearItems()
		showProgress(true)
		
		PortalApi.get().stores()
			.execute(
				{ result ->
					val url = result.getString("url")
					
					val jsonArray = result.getJSONArray("message")
					val length = jsonArray.length()
					for (i in 0 until length) {
						val jsonObject = jsonArray.getJSONObject(i)
						mStores.addItem(Store(jsonObject, url))
					}
					
					showProgress(false)
				},
				{ e: Exception ->
					showProgress(false)
					Dialogs.showError(this, e)
					e.printStackTrace()
				}
			)
	}
	
	fun onItemClickListener( parent: AdapterView<*>, view: View, position: Int, id: Long ) {
		val store = mStores.getItem(position) as Store
		// child views are indexed relative to the first visible row
		val childAt = binding.listView.getChildAt(position - binding.listView.firstVisiblePosition)
		showButtonPanel(store, childAt)
	}
	
	/**
	 * Listeners are replaced on every call, so the panel always acts on the store that was tapped
	 * last.
	 */
	fun showButtonPanel(store: Store, child: View) {
		// reuse the image already loaded into the list row
		val view = child.findViewById<ImageView>(R.id.icon)
		val bitmap = ImageUtil.getBitmap(view, null)
		
		if (bitmap != null) {
			binding.imageView.setImageBitmap(bitmap)
		} else {
			// Falls back to a built-in icon when no bitmap can be taken from the row.
			binding.imageView.setImageResource(R.drawable.ic_action_world_dark)
		}
		
		binding.imageView.setOnClickListener {
			openUrl(store.pageUrl)
			AndroidUtils.slideDown(binding.buttonPanel)
		}
		binding.imageView.setOnLongClickListener {
			AndroidUtils.copyToClipboard(store.pageUrl)
			// Returning true consumes the long press, so the copy does not also trigger the click
			// action.
			true
		}
		
		binding.whatsapp.visibility = isVisibility(store.whatsapp)
		binding.whatsapp.setOnClickListener {
			openWhatsApp(store.whatsapp)
			AndroidUtils.slideDown(binding.buttonPanel)
		}
		binding.whatsapp.setOnLongClickListener {
			AndroidUtils.copyToClipboard(store.whatsapp)
			true
		}
		
		binding.phone.visibility = isVisibility(store.phone)
		binding.phone.setOnClickListener {
			callPhone(store.phone)
			AndroidUtils.slideDown(binding.buttonPanel)
		}
		binding.phone.setOnLongClickListener {
			AndroidUtils.copyToClipboard(store.phone)
			true
		}
		
		binding.email.visibility = isVisibility(store.email)
		binding.email.setOnClickListener {
			sendEmail(store.email)
			AndroidUtils.slideDown(binding.buttonPanel)
		}
		binding.email.setOnLongClickListener {
			AndroidUtils.copyToClipboard(store.email)
			true
		}
		
		binding.close.setOnClickListener {
			AndroidUtils.slideDown(binding.buttonPanel)
		}
		
		AndroidUtils.slideUp(binding.buttonPanel)
	}
	
	fun isVisibility(value: String): Int =
		if (Strings.isNotEmpty(value)) View.VISIBLE else View.GONE
	
	fun openUrl(url: String) {
		try {
			startActivity(
				Intent(Intent.ACTION_VIEW, Uri.parse(Utils.urlOf(url)))
			)
		} catch (e: Exception) {
			AndroidUtils.showShortToast("Url not found $url")
		}
	}
	
	fun callPhone(phoneNumber: String) {
		if (ContextCompat.checkSelfPermission(
				this, Manifest.permission.CALL_PHONE
			) != PackageManager.PERMISSION_GRANTED
		) {
			// When the permission is missing, only the request is made and no call is placed on
			// this tap.
			ActivityCompat.requestPermissions(
				this, arrayOf(Manifest.permission.CALL_PHONE), 5
			)
		} else {
			try {
				startActivity(
					Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber))
				)
			} catch (e: java.lang.Exception) {
				AndroidUtils.showShortToast("Phone not found $phoneNumber")
			}
		}
	}
	
	fun openWhatsApp(whatsapp: String) {
		val url = "https://api.whatsapp.com/send?phone=$whatsapp"
		try {
			// Throws NameNotFoundException when the app is not installed, which sends the same
			// link to the browser instead.
			packageManager.getPackageInfo(
				"com.whatsapp", PackageManager.GET_ACTIVITIES
			)
			startActivity(
				Intent(Intent.ACTION_VIEW, Uri.parse(url))
			)
		} catch (e: Exception) {
			openUrl(url)
		}
	}
	
	fun sendEmail(to: String) {
		val recipients = arrayOf(to)
		val intent =
			Intent(Intent.ACTION_SEND).apply {
				data = Uri.parse("mailto:")
				type = "text/plain"
				putExtra(Intent.EXTRA_EMAIL, recipients)
			}
		try {
			// The chooser lets the user pick a mail client; ActivityNotFoundException means no app
			// can handle it.
			startActivity(
				Intent.createChooser(intent, "Send mail...")
			)
		} catch (ex: ActivityNotFoundException) {
			AndroidUtils.showShortToast("There is no email client installed.")
		}
	}
	
	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// No menu is inflated; this only sets up the action bar, and the !! throws if the activity
		// has none.
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setTitle(R.string.buy_consumable)
		return true
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return if (item.itemId == android.R.id.home) {
			finish()
			true
		} else super.onOptionsItemSelected(item)
	}
	
	fun showProgress(v: Boolean) {
		Log.d(TAG, "showProgress $v")
		if (v) {
			binding.progressBar.visibility = View.VISIBLE
		} else {
			binding.progressBar.visibility = View.GONE
		}
	}
}
