/*
 * Shows the app name and a fixed version label, with an up button in the action bar that closes
 * the screen.
 */
package com.soltatec.app.more

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.soltatec.R
import com.soltatec.databinding.ActivityAboutBinding

class AboutActivity : AppCompatActivity() {
    private lateinit var v: ActivityAboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        v = ActivityAboutBinding.inflate(layoutInflater)
        setContentView(v.root)

    }

    /**
     * Fills the binding inflated in onCreate once creation has completed.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        v.txtAppName.setText(R.string.app_name)
        v.txtAppVersion.setText("v: 2.1.21")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // No menu is inflated here; this only sets up the action bar, and the !! assumes the
        // activity's theme provides one.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.about)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
