/*
 * Prints the content at a URI, with the given type, through a PrintRequest built from the
 * template, then records the outcome: a "Success" log entry naming the printer, or on an exception
 * an "Error" log entry, an error dialog and an app error notification.
 */
package com.soltatec.utils.printer

import android.app.Activity
import android.net.Uri
import android.util.Log

import com.soltatec.App
import com.soltatec.components.Dialogs
import com.soltatec.model.T2bLog
import com.soltatec.model.T2bTemplate

import juno.concurrent.AbstractAsync

class TaskPrintUri(
        val context: Activity,
        val uri: Uri?,
        val type: String?,
        val template: T2bTemplate?) : AbstractAsync<String>() {

    override fun doInBackground(): String {
        Log.d("TaskPrintUri", "doInBackground()")
        printAsUri()
        // When template is null, the safe call yields null and the message reads "Successful
        // printing: null".
        return "Successful printing: " + template?.printername()
    }

    private fun printAsUri() {
        Log.d("TaskPrintUri", "printAsUri(uri=" + uri + ", type=" + type + ")")
        val printRequest = PrintRequest(template)
        printRequest.printUri(context, uri, type)
    }


    override fun onResponse(result: String) {
        Log.d("TaskPrintUri", "onResponse("+result+")")
        T2bLog.create("Success", result)
        super.onResponse(result)
    }

    override fun onFailure(e: Exception) {
        Log.e("TaskPrintUri", "onFailure()", e)
        // A null exception message is joined as the text "null".
        T2bLog.create("Error", "Print File Error: " + e.message)
        Dialogs.showError(context, e)
        App.notificaError(e)
        super.onFailure(e)
    }

}
