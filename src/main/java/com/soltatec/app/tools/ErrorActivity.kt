/*
 * Shows an error's type and message on a screen whose cancel icon closes it. Callers build the
 * launch intent with one of the newIntent factories, which put the two string extras. The binding
 * is set up in onCreate, and onPostCreate fills the text views after it.
 */
package com.soltatec.app.tools

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.App
import com.soltatec.databinding.ActivityErrorBinding

class ErrorActivity : AppCompatActivity() {
    private lateinit var v: ActivityErrorBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is created here because onPostCreate runs after onCreate and writes into its
        // text views.
        v = ActivityErrorBinding.inflate(layoutInflater)
        setContentView(v.root)
        v.iconCancel.setOnClickListener { finish() }


    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val type = intent.getStringExtra(EXTRA_TYPE)
        val msg = intent.getStringExtra(EXTRA_MSG)

        v.txtType.text = type
        // An extra that is absent comes back as null, and that view is left blank.
        v.txtMsg.text = msg
    }

    companion object {
        const val EXTRA_TYPE = "TYPE"
        const val EXTRA_MSG = "MSG"

        @JvmStatic
        fun newIntent(type: String, message: String): Intent {
            // The application context is used, so a caller can build this intent without holding
            // an activity.
            return Intent(App.getAppContext(), ErrorActivity::class.java)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_MSG, message)
        }

        @JvmStatic
        fun newIntent(e: Exception): Intent {
            return Intent(App.getAppContext(), ErrorActivity::class.java)
                    .putExtra(EXTRA_TYPE, e.javaClass.canonicalName)
                    .putExtra(EXTRA_MSG, e.message)
        }
    }
}
