/*
 * Shows an error's type and message on screen, with a cancel icon that closes it. Callers build
 * the launching Intent through the companion's newIntent overloads, which store both strings as
 * extras under EXTRA_TYPE and EXTRA_MSG. onPostCreate reads them back after onCreate has inflated
 * the binding, so the views exist before their text is set.
 */
package com.soltatec.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.App
import com.soltatec.databinding.ActivityErrorBinding

class ErrorActivity : AppCompatActivity() {
	private lateinit var binding: ActivityErrorBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivityErrorBinding.inflate(layoutInflater)
		setContentView(binding.root)

		binding.iconCancel.setOnClickListener { finish() }
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		val type = intent.getStringExtra(EXTRA_TYPE)
		val msg = intent.getStringExtra(EXTRA_MSG)

		binding.txtType.text = type
		binding.txtMsg.text = msg
	}

	companion object {
		const val EXTRA_MSG = "MSG"
		const val EXTRA_TYPE = "TYPE"

		@JvmStatic
		fun newIntent(`type`: String, message: String): Intent {
			val intent = Intent(App.getAppContext(), ErrorActivity::class.java)
				.putExtra(EXTRA_TYPE, `type`)
				.putExtra(EXTRA_MSG, message)
			return intent
		}

		@JvmStatic
		fun newIntent(e: Exception): Intent {
			// For an exception, the type text is the class's canonical name, which Java returns as
			// null for anonymous or local classes.
			val intent = Intent(App.getAppContext(), ErrorActivity::class.java)
				.putExtra(EXTRA_TYPE, e.javaClass.canonicalName)
				.putExtra(EXTRA_MSG, e.message)
			return intent
		}
	}
}
