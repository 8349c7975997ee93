/*
 * Shows the app name and a fixed version label on a simple screen whose action bar back arrow
 * closes it. onCreate inflates and attaches the layout, and onPostCreate then fills the text
 * fields.
 */
package com.soltatec.activity.more

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.databinding.ActivityAboutBinding

class AboutActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        binding.txtAppName.setText(R.string.app_name)
        // The version label is a hard-coded literal, so it has to be edited by hand whenever the
        // app version changes.
        binding.txtAppVersion.setText("v: 1.3.1")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The !! throws if the activity's theme provides no action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.about)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return if (itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
