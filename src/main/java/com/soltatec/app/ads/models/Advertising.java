/*
 * Stores banner ads in tb_advertising and rotates through them. nextAdvertising loads every row,
 * picks the first one whose wasShown flag is clear, marks it and saves it, so successive calls
 * cycle through the table. Once all rows are flagged, resetWatched clears every flag and saves the
 * list in one transaction before the first row is picked again.
 */
package com.soltatec.app.ads.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.soltatec.db.DB;

import java.util.List;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_advertising")
public class Advertising extends OrmModel {
	@ColumnInfo(autoIncrement = true, primaryKey = true)
	public long ads_id;
	
	@ColumnInfo
	public String bannerPath;

	@ColumnInfo
	public String bannerName;

	@ColumnInfo
	public String pageUrl;

    @ColumnInfo
    public String phone;

    @ColumnInfo
    public String whatsapp;

    @ColumnInfo
    public String email;

	@ColumnInfo
	public boolean wasShown;

	public static OrmDao<Advertising> dao() {
		return DB.getInstance().dao(Advertising.class);
	}
	
	/**
	 * Returns null when decoding throws, and also when BitmapFactory cannot decode the file.
	 */
	public Bitmap getBanner() {
		try {
			return BitmapFactory.decodeFile(bannerPath);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void saveAll(final List<Advertising> advertisings) {
		DB.getInstance().transaction(database -> {
			for (Advertising advertising : advertisings) {
				dao().save(advertising);
			}
		});
	}

	
	public static Advertising nextNotWatched(List<Advertising> advertisings) throws Exception {
		Log.d("T2bAdvertising", "nextNotWatched");
		for (Advertising advertising : advertisings) {
			if(!advertising.wasShown) {
				return advertising;
			}
		}
		
		return null;
	}
	
	
	public static void resetWatched(List<Advertising> advertisings) throws Exception {
		Log.d("T2bAdvertising", "resetWatched");
		for (Advertising advertising : advertisings) {
			advertising.wasShown = false;
		}
		
		saveAll(advertisings);
	}

	
	
	/**
	 * Example: rows A and B already shown, C not: C is returned and flagged. On the next call all
	 * three are flagged, so all are reset and A is returned and flagged. Any exception yields
	 * null.
	 */
	public static Advertising nextAdvertising() {
		try {
			List<Advertising> advertisings  = dao().queryForAll();
				
			if(advertisings.isEmpty())
				return null;
			
			
			Advertising nextNotWatched = nextNotWatched(advertisings);
			
			if(nextNotWatched == null) {
				resetWatched(advertisings);
				nextNotWatched = advertisings.get(0);
			}
			
			if(nextNotWatched != null) {
				nextNotWatched.wasShown = true;
				dao().save(nextNotWatched);
				return nextNotWatched;
			}
			
			return null;
		} catch (Exception e) {
			return null;
		}
	}
	
	
	/**
	 * Uses the first entry whose bannerName matches; no match gives false.
	 */
	public static boolean wasShown(String bannerName, List<Advertising> wereShown) {
		for (Advertising advertising : wereShown) {
			if(advertising.bannerName.equals(bannerName))
				return advertising.wasShown;
		}
		
		return false;
	}
}
