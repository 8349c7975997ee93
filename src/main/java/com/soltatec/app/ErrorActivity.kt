/*
 * Shows an exception's class name and message on a screen. newIntent packs both into string
 * extras; onPostCreate runs after onCreate has inflated the layout and copies them into the two
 * text views. The cancel icon closes the screen.
 */
package com.soltatec.app

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.soltatec.App
import com.soltatec.R

class ErrorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        val iconCancel = findViewById<ImageView>(R.id.iconCancel)
        iconCancel.setOnClickListener { finish() }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val type = intent.getStringExtra(EXTRA_TYPE)
        val msg = intent.getStringExtra(EXTRA_MSG)

        val txtType = findViewById<TextView>(R.id.txtType)
        val txtMsg = findViewById<TextView>(R.id.txtMsg)

        txtType.text = type
        txtMsg.text = msg
    }

    companion object {
        const val EXTRA_TYPE = "TYPE"
        const val EXTRA_MSG = "MSG"

        @JvmStatic
        fun newIntent(e: Exception): Intent {
            // The canonicalName is null for anonymous or local exception classes, and the message
            // may be null; a null extra later shows as empty text.
            return Intent(App.context(), ErrorActivity::class.java)
                    .putExtra(EXTRA_TYPE, e.javaClass.canonicalName)
                    .putExtra(EXTRA_MSG, e.message)
        }
    }
}
