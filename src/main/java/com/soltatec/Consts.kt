/*
 * Collects shared constants: integer request codes, such as the one MainActivity passes to
 * requestPermissions and matches again in onRequestPermissionsResult, and string event names.
 */
package com.soltatec

object Consts{
    /**
     * Each request code here differs from every other one, so a result callback can tell which
     * request it answers; a new code needs a value not yet used.
     */
    const val REQUEST_CODE_SCAN: Int = 8
    const val REQUEST_ID_MULTIPLE_PERMISSIONS: Int = 2
    const val REQUEST_CALL_PHONE_PERMISSIONS: Int = 5
    const val REQUEST_FILE_PERMISSIONS: Int = 4
    const val REQUEST_ADD_TEMPLATE: Int = 20
    const val REQUEST_EDIT_TEMPLATE: Int = 21
    const val REQUEST_ADD_REPLACEMENT: Int = 30
    const val REQUEST_EDIT_REPLACEMENT: Int = 31
    const val REQUEST_IMPORT_TEMPLATE: Int = 40
    const val REQUEST_ADD_APP: Int = 78
    const val PHOTO_EDITOR_REQUEST_CODE: Int = 231

    const val REQUEST_SELECT_DIRECTORY_FROM_LIST: Int = 800
    const val REQUEST_SELECT_FILE_FROM_LIST: Int = 801
    const val REQUEST_CHOICE_FILE_JELLY: Int = 813
    const val REQUEST_CHOICE_FILE: Int = 812
    const val REQUEST_CHOICE_FILE_LOLI: Int = 814
    const val REQUEST_BTH: Int = 910
    const val REQUEST_USB: Int = 920

    /**
     * Each event name is a plain string, and using this constant keeps the sender and the receiver
     * spelling it the same way.
     */
    const val EVENT_LICENSE_ON_UPDATE: String = "License.onUpdate"

    const val EVENT_SERVICES_ON_LOG: String = "Services.log"
    const val EVENT_SERVICES_ON_ERROR: String = "Services.error"
    const val EVENT_DYNAMIC_FORM_ON_CONTINUE: String = "DynamicForm.onContinue"
    const val EVENT_ADS_ON_CONTINUE: String = "Ads.onContinue"
    const val EVENT_APP_NOTIFY: String = "App.notify"
    const val EVENT_APP_NOTIFY_ERROR: String = "App.notifyError"
}
