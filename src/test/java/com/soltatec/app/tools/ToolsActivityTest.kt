package com.soltatec.app.tools

import android.view.View
import android.widget.EditText
import com.soltatec.R
import com.soltatec.StandIn
import com.soltatec.app.printer.TestPrinter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolsActivityTest {

    @Test
    fun sendsTerminalCommandAndMenuCommands() {
        TestPrinter().use { printer ->
            val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
            tools.findViewById<View>(R.id.rbtnEth).performClick()
            tools.findViewById<EditText>(R.id.txtIp).setText("127.0.0.1")
            tools.findViewById<EditText>(R.id.txtTerminal).setText("~HS")
            tools.findViewById<View>(R.id.btnSend).performClick()
            StandIn.waitFor { printer.text().contains("~HS\r\n") }

            shadowOf(tools).clickMenuItem(R.id.action_info_tspl)
            StandIn.waitFor { printer.text().contains("SELFTEST\r\n") }
        }
    }
}
