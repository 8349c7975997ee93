/*
 * Shows the app's name and installed version name on a view-bound screen, with an up arrow in the
 * action bar that closes it. The layout is inflated in onCreate, so onPostCreate can fill its text
 * views afterward, and the action bar is set up when the options menu is created.
 */
package com.soltatec.activities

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
        // Reads the version name of this app's own package and prefixes it with "v: ".
        binding.txtAppVersion.text = "v: ${packageManager.getPackageInfo(packageName, 0).versionName}"

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.about)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The home id belongs to the up arrow enabled in onCreateOptionsMenu, so tapping it closes
        // this screen.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
