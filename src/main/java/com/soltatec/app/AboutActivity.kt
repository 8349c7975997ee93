/*
 * Shows a static about screen: the layout is set in onCreate, and the app name and a fixed version
 * label are filled in onPostCreate, once the views exist. The action bar's up arrow, enabled while
 * the options menu is built, closes the screen through onOptionsItemSelected.
 */
package com.soltatec.app

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        txtAppName.setText(R.string.app_name)
        txtAppVersion.setText("v1.0.3")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The up arrow and subtitle are set when the menu is created, and returning true lets the
        // menu show.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setSubtitle(R.string.lbl_about)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
