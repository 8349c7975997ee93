package com.soltatec.app.printer

import com.soltatec.app.template.models.Template
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * A raw TCP printer on host:9100 (the port NetPrinter uses for a template's IP), 127.0.0.1 unless
 * another loopback address is given: keeps the bytes of every connection.
 */
class TestPrinter @JvmOverloads constructor(host: String = "127.0.0.1") : AutoCloseable {
    private val server = ServerSocket().apply {
        reuseAddress = true
        // Another run may hold the port for a moment.
        for (i in 1..30) {
            try { bind(InetSocketAddress(host, 9100)); break } catch (e: java.net.BindException) {
                if (i == 30) throw e
                Thread.sleep(1000)
            }
        }
    }
    private val received = ByteArrayOutputStream()

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val s = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { s.use { it.getInputStream().copyTo(Buf()) } }
            }
        }
    }

    private inner class Buf : java.io.OutputStream() {
        override fun write(b: Int) = synchronized(received) { received.write(b) }
        override fun write(b: ByteArray, off: Int, len: Int) = synchronized(received) { received.write(b, off, len) }
    }

    fun text(): String = synchronized(received) { received.toString("ISO-8859-1") }

    fun size(): Int = synchronized(received) { received.size() }

    override fun close() = server.close()

    companion object {
        /** A stored template printing to this listener; mode 0 sends the data raw. */
        fun template(name: String = "Test", mode: Int = 0): Template {
            val t = Template()
            t.name = name
            t.printerType = 1
            t.printerIp = "127.0.0.1"
            t.printerMode = mode
            t.dpi = 203
            t.w = 50f
            t.h = 25f
            Template.dao().save(t)
            return t
        }
    }
}
