/*
 * Logs download activity. On each content change it queries MediaStore Downloads for the newest
 * entry that is neither pending nor trashed and writes that entry's metadata to the log. The Uri
 * passed in is only logged and is not used to choose the row, so the entry reported is the newest
 * download, which need not be the one that triggered the callback.
 */
package com.soltatec.app;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

public class DownloadObserver extends ContentObserver {

	/**
	 * Supplies the content resolver for every callback, and the observer holds this reference for
	 * as long as it lives.
	 */
	private Context context;

	public DownloadObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	/**
	 * The MIME lookup on the received Uri runs before the query and outside the try block.
	 */
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);
		Log.d("DownloadObserver", "selfChange: " + selfChange + " - Uri recibido: " + uri);
		Log.d("DownloadObserver", "Tipo MIME del Uri: " + context.getContentResolver().getType(uri));

		// Consulta el archivo más reciente en la base de datos de descargas
		try (Cursor cursor = context.getContentResolver().query(
			    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
			    null,
			    MediaStore.Downloads.IS_PENDING + "=? AND " + MediaStore.Downloads.IS_TRASHED + "=?",
			    new String[]{"0", "0"}, // Solo considera archivos no pendientes ni en la papelera
			    MediaStore.Downloads.DATE_ADDED + " DESC") // Ordena por fecha descendente
			) {
				// moveToFirst lands on the newest entry because of the DATE_ADDED DESC order. A
				// null cursor or an empty result logs nothing further.
				if (cursor != null && cursor.moveToFirst()) {
					long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
					Uri fileUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
					String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME));
					String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Downloads.MIME_TYPE));
					long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads.SIZE));
					long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATE_ADDED));
					// Both flags are read as strings, and the query filter means both hold 0 here.
					String is_pending = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Downloads.IS_PENDING));
					String is_trashed = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Downloads.IS_TRASHED));

					// Aviso de detección
					processFile(id, fileUri, displayName, mimeType, size, dateAdded, is_pending, is_trashed);
				}
			}
			catch (Exception e) {
				// Any failure, including a missing column from getColumnIndexOrThrow, is logged
				// and the callback then returns normally.
				Log.e("DownloadObserver", "Error al acceder al archivo más reciente", e);
			}
		}

	/**
	 * Only writes a log entry. dateAdded is printed as the raw MediaStore value, which counts
	 * seconds since the epoch.
	 */
	private void processFile(long id, Uri fileUri, String displayName, String mimeType, long size, long dateAdded,
			String is_pending, String is_trashed) {
		Log.d("DownloadObserver", "Nuevo archivo detectado:"
							  + "\nID: " + id
							  + "\nURI: " + fileUri.toString()
							  + "\nNombre: " + displayName
							  + "\nmimeType: " + mimeType
							  + "\nSize: " + size
							  + "\nFecha: " + dateAdded
							  + "\nis_pending: " + is_pending
							  + "\nis_trashed: " + is_trashed);
	}
}
