/*
 * Wraps a File with the label the list shows, prefixing directories with the path separator, so a
 * folder "Music" displays as "/Music".
 */
package com.soltatec.app.files

import java.io.File

class ItemFile(val name: String, val file: File) {
    constructor(file: File) : this((if (file.isDirectory) File.separator else "") + file.name, file)

    override fun toString(): String = name

    companion object {
        fun arrayListOf(files: Array<out File>) : ArrayList<ItemFile> {
            val out = ArrayList<ItemFile>()
            for (file in files)
                out.add(ItemFile(file))
            return out
        }
    }
}
