/*
 * Pairs a File with the label shown for it, which toString returns.
 */
package com.soltatec.app

import java.io.File

class ItemFile {
    val name: String
    val file: File

    constructor(name: String, file: File){
        this.name = name
        this.file = file
    }

    constructor(file: File){
        // Directories get the path separator as a prefix, so on Android a folder "docs" is
        // labelled "/docs" while a file keeps its plain name.
        this.name = (if( file.isDirectory) File.separator else "") + file.name
        this.file = file
    }

    override fun toString(): String {
        return name
    }

    companion object {
        fun arrayListOf(files: Array<File>) : ArrayList<ItemFile> {
            val items = ArrayList<ItemFile>()
            for (file in files)
                items.add(ItemFile(file))
            return items
        }
    }
}
