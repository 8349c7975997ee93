/*
 * Reads contacts from the Android contacts provider. find takes the id and display name from the
 * first row that a contact URI returns. queryPhonesByContactId lists that contact's phone numbers
 * with their type codes, passing each through phoneFormat. Both close their cursors with
 * try-with-resources.
 */
package com.soltatec.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.soltatec.storage.Country;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {

	public long id;
	public String name;

	public static class PhoneInfo {
		public String number;
		public int type;
	}

	public static ContactInfo find(Context context, Uri uri) {
        try(Cursor cursor = context.getContentResolver().query(uri, new String[]{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
		}, null, null, null)) {
			// Returns null when the URI matches no row; only the first row is used.
			if (cursor.moveToFirst()) {
				ContactInfo info = new ContactInfo();
				info.id = cursor.getLong(0);
				info.name = cursor.getString(1);
				return info;
			} else {
				return null;
			}
		}
	}

	public static List<PhoneInfo> queryPhonesByContactId(Context context, long idContact){
        List<PhoneInfo> list = new ArrayList<>();
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[]{
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
		};
		// The numeric id is concatenated straight into the selection, so no selection arguments
		// are passed.
		String selection = ContactsContract.Data.CONTACT_ID + " = " + idContact;

		//Querying contact phones
		try(Cursor phone = contentResolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,
				selection ,
				null,
				null )) {
			while (phone.moveToNext()){
				PhoneInfo info = new PhoneInfo();
				info.number = phoneFormat(phone.getString(0));
				info.type = phone.getInt(1);
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Removes a country code found by Country.findPhoneCodeByNumber, then turns brackets and
	 * hyphens into spaces and trims the result. If the code found were "+1", then "+1 (555)
	 * 123-4567" would become "555  123 4567", with two spaces.
	 */
	public static String phoneFormat(String phone) {
		Log.d("ContactInfo", "phoneFormat: " + phone);
		String num = phone;
		String code = Country.findPhoneCodeByNumber(phone);
		if (code != null) {
			Log.d("ContactInfo", code);
			// Only a code followed by a space or "(" is removed, so a code joined directly to the
			// digits stays in the number.
			num = num.replace(code + " ", "");
			num = num.replace(code + "(", "");
		}
		num = num.replace("(", " ");
		num = num.replace(")", " ");
		num = num.replace("-", " ");
		return num.trim();
	}

}
