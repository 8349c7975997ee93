package com.soltatec.common.actions;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.soltatec.App;
import com.soltatec.utils.AndroidUtils;

import java.io.File;

public final class FileIntentFactory {
    private FileIntentFactory() {}
    //----------------------------------------------------------------------------------------------

    public static Intent openFile(File file, String type) {
        // The authority is the package name plus ".provider"; getUriForFile throws unless a
        // FileProvider with that authority covers the file's directory.
        final Uri uri = FileProvider.getUriForFile(App.getAppContext(), App.getAppContext().getPackageName() + ".provider", file);

        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser lets the user pick the viewer app on each open.
        return Intent.createChooser(intent, "Abrir archivo con");
    }
    //----------------------------------------------------------------------------------------------

    public static Intent openFile(File file) {
        return openFile(file, AndroidUtils.getMimeType(file.getPath()));
    }
    //----------------------------------------------------------------------------------------------

    public static Intent openTxt(File file) {
        return openFile(file, "text/*");
    }
    //----------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
