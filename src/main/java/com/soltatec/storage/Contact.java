/*
 * Reads contact data through the ContentResolver and normalises phone numbers. find loads the id
 * and display name behind a contact URI, queryPhonesByContactId lists each number and type stored
 * for a contact id, and Phone.format reduces a number to grouped digits. Try-with-resources closes
 * every cursor.
 */
package com.soltatec.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Contact {

	public long id;
	public String name;

	/**
	 * Columns are read by position in projection order: 0 is the id and 1 is the name. An empty
	 * result returns null.
	 */
	public static Contact find(Context context, Uri c) {
		ContentResolver cr = context.getContentResolver();
		String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
		try(Cursor cursor = cr.query(c, projection, null, null, null)) {
			if(!cursor.moveToFirst()) {
				return null;
			}
			Contact contact = new Contact();
			int index = 0;
			contact.id = cursor.getLong(index);
			index++;
			contact.name = cursor.getString(index);
			return contact;
		}
	}

	public static class Phone {

		public String number;
		public int type;

		/**
		 * Removes a country code that Country.findPhoneCodeByNumber finds when it is followed by a
		 * space or "(", keeps only the digits, then groups them 2-4-rest: "55-1234-5678" becomes
		 * "55 1234 5678". A number with fewer than 7 digits stays ungrouped.
		 */
		public static String format(String number) {
			Log.d("PhoneInfo", "format0: " + number);

			String phone = Country.findPhoneCodeByNumber(number);
			if(phone != null) {
				Log.d("PhoneInfo", phone);
				number = number
						.replace(phone + " ", "")
						.replace(phone + "(", "");
			}
			StringBuilder s = new StringBuilder(number.length());
			for (int i = 0; i < number.length(); i++) {
				char c = number.charAt(i);
				if (Character.isDigit(c)) {
					s.append(c);
				}
			}
			number = s.toString();
			return number.replaceFirst("(\\d{2})(\\d{4})(\\d+)", "$1 $2 $3");
		}
	}

	public static List<Phone> queryPhonesByContactId(Context context, long id) {
		List<Phone> list = new ArrayList<>();
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE };
		// id is a long, so the concatenated selection only ever holds a numeric literal.
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id;
		try(Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, null, null)) {
			// No matching rows leaves the list empty.
			while (phones.moveToNext()) {
				Phone p = new Phone();
				int index = 0;
				p.number = phones.getString(index);
				index++;
				p.type = phones.getInt(index);
				list.add(p);
			}
		}
		return list;
	}
}
