/*
 * Shows nearby Bluetooth devices as list rows with a name, an address and a tinted icon, and can
 * reorder them. newView inflates a row and stores a Holder in its tag. bindView reads that Holder
 * back, so every row it binds must have come from newView. The icon comes from classToIcon, which
 * checks the exact device class against three fixed lists, then the printer value, then falls back
 * on the major class. sort and sortPrintersFirstStable reorder the items through the base
 * adapter's comparator sort.
 */
package com.soltatec.app.printer

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.soltatec.R
import com.soltatec.common.widget.ItemListAdapter

import juno.util.Strings

class BluetoothListAdapter(context: Context) : ItemListAdapter<BluetoothDevice>(context) {

    override fun newView(parent: ViewGroup): View {
        val view: View = inflater.inflate(R.layout.list_item, parent, false)
        // Keeping the child views in the tag avoids a findViewById lookup on every bind, and
        // bindView casts the tag straight back to Holder.
        view.tag = Holder(view)
        return view
    }



    override fun bindView(position: Int, view: View, item: BluetoothDevice) {
        val holder = view.tag as Holder
        // A device whose name Strings.isEmpty reports as empty shows "Unknown", which is the same
        // placeholder sort uses for a null name.
        holder.title.run { text = if (Strings.isEmpty(item.name)) "Unknown" else item.name }
        holder.dexcription.text = item.address
        val drawable = AppCompatResources.getDrawable(context, classToIcon(item.bluetoothClass))
        // When no drawable resolves, the icon view is left as it was.
        if (drawable != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.colorAccent))
            holder.icon.setImageDrawable(drawable)
        }
    }

    /**
     * Exact device-class values that classToIcon tests before any major-class fallback. A value
     * missing from these lists can still reach the matching icon through its major class.
     */
    val CLASS_COMPUTER = arrayOf(
            BluetoothClass.Device.COMPUTER_DESKTOP,
            BluetoothClass.Device.COMPUTER_LAPTOP,
            BluetoothClass.Device.COMPUTER_SERVER
    )

    val CLASS_PHONE = arrayOf(
            BluetoothClass.Device.PHONE_CELLULAR,
            BluetoothClass.Device.PHONE_SMART,
            BluetoothClass.Device.PHONE_UNCATEGORIZED
    )

    val CLASS_AUADIOVIDEO = arrayOf(
            BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER,
            BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO,
            BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE,
            BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES,
            BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO,
            BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER,
            BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE,
            BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO,
            BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX,
            BluetoothClass.Device.AUDIO_VIDEO_VCR,
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA,
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING,
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER,
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY,
            BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR,
            BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET,
            BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED
    )

    /**
     * Linear scan of the array, so an empty array yields false.
     */
    private fun isDeviceClass(deviceClassArray: Array<Int>, deviceClass: Int): Boolean {
        return deviceClassArray.any { it == deviceClass }
    }

    /**
     * The order of checks decides the icon. The exact lists win first, so PHONE_SMART gets the
     * phone icon. An imaging device whose class is not exactly the printer value fails
     * deviceClassIsPrinter and gets the IMAGING icon from the when. A null class gets the plain
     * Bluetooth icon.
     */
    fun classToIcon(bluetoothClass: BluetoothClass?): Int {
        if (bluetoothClass == null) {
            return R.drawable.ic_action_bluetooth_light
        }
        val deviceClass = bluetoothClass.deviceClass
        return if (isDeviceClass(CLASS_COMPUTER, deviceClass))
            R.drawable.ic_action_pc_light
        else if (isDeviceClass(CLASS_PHONE, deviceClass))
            R.drawable.ic_action_smart_phone_light
        else if (isDeviceClass(CLASS_AUADIOVIDEO, deviceClass))
            return R.drawable.ic_action_audiovideo_light
        else if (deviceClassIsPrinter(deviceClass))
            R.drawable.ic_action_print_light
        else when (bluetoothClass.majorDeviceClass) {
            BluetoothClass.Device.Major.COMPUTER -> R.drawable.ic_action_pc_light
            BluetoothClass.Device.Major.PHONE -> R.drawable.ic_action_smart_phone_light
            BluetoothClass.Device.Major.NETWORKING -> R.drawable.ic_action_eth_light
            BluetoothClass.Device.Major.AUDIO_VIDEO -> R.drawable.ic_action_audiovideo_light
            BluetoothClass.Device.Major.MISC -> R.drawable.ic_action_misc_light
            BluetoothClass.Device.Major.IMAGING -> R.drawable.ic_action_image_light
            BluetoothClass.Device.Major.TOY -> R.drawable.ic_action_toy_light
            BluetoothClass.Device.Major.HEALTH -> R.drawable.ic_action_favorite_light
            BluetoothClass.Device.Major.PERIPHERAL -> R.drawable.ic_action_port_light
            else -> R.drawable.ic_action_help_light
        }
    }

    fun sort() {
        // Null names compare as "Unknown". String.compareTo is case-sensitive, so "Zebra" sorts
        // before "alpha".
        sort { o1, o2 ->
            (o1.name ?: "Unknown").compareTo(o2.name ?: "Unknown")
        }
    }

    /**
     * A null device, or a device without a class, counts as not a printer.
     */
    private fun isPrinter(device: BluetoothDevice?): Boolean {
        val bluetoothClass = device?.bluetoothClass ?: return false
        return deviceClassIsPrinter(bluetoothClass.deviceClass)
    }

    fun sortPrintersFirstStable() {
        // Printers rank 0 and all other devices rank 1, so the difference is -1, 0 or 1. Devices
        // of equal rank compare as equal and keep whatever relative order the base sort gives
        // them.
        sort { o1, o2 ->
            (if (isPrinter(o1)) 0 else 1) - (if (isPrinter(o2)) 0 else 1)
        }
    }

    /**
     * Infix or binds tighter than ==, so the class must equal the combined IMAGING-and-printer
     * value exactly. Any extra bit set means no match.
     */
    fun deviceClassIsPrinter(deviceClass: Int): Boolean {
        // Major class IMAGING with the printer bit (the SDK names no constant for it).
        return deviceClass == BluetoothClass.Device.Major.IMAGING or 0x80
    }

    /**
     * Holds the row's child views, found once for each inflated row.
     */
    class Holder(convertView: View) {
        val title: TextView = convertView.findViewById(R.id.title)
        val dexcription: TextView = convertView.findViewById(R.id.dexcription)
        val icon: ImageView = convertView.findViewById(R.id.icon)
    }

}
