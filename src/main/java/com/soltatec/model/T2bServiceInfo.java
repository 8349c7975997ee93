/*
 * Persists the file-watching and listening settings tied to one template through template_id in
 * tb_service, with defaults set in the field initializers. path() gives a File view of the stored
 * path, and compareTo orders services by lookFileName.
 */
package com.soltatec.model;

import com.soltatec.db.DB;

import java.io.File;
import java.io.Serializable;

import juno.util.Strings;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_service")
public class T2bServiceInfo extends OrmModel implements Comparable <T2bServiceInfo>, Serializable {
	@ColumnInfo(primaryKey = true, autoIncrement = true)
	public long service_id;
	
	/**
	 * Values for postFileAction, which is stored in the postProccesingFieAction column.
	 */
	public interface PostFileAction {
		public static final int DELETE = 0;
		public static final int CHANGE_EXT = 1; 
	}
	
	@ColumnInfo
	public long template_id;
	
	@ColumnInfo
	public String path = "";

	/**
	 * Holds extensions separated by commas, three by default.
	 */
	@ColumnInfo
	public String lookFileExt = "txt,prn,zpl";
	
	@ColumnInfo
	public String lookFileName = "";
	
	@ColumnInfo
	public boolean isUnzip = true;
	
	@ColumnInfo
	public String postChangeExt = "dat";

	@ColumnInfo(name="postProccesingFieAction")
	public int postFileAction = PostFileAction.CHANGE_EXT;
	
	@ColumnInfo
	public boolean enabled = true;
	@ColumnInfo
	public boolean isLanShare = false;
	@ColumnInfo
	public int listenPort = 9100;
	

	public static OrmDao<T2bServiceInfo> dao() {
		return DB.getInstance().dao(T2bServiceInfo.class);
	}	
	
	private File _p;
	/**
	 * Caches the File and rebuilds it only when the path string has changed since the last call; a
	 * null path returns null.
	 */
	public File path() {
		if (path == null)
			return null;
		
		if (_p == null || !_p.getPath().equals(path)) {
			_p = new File(path);
		}
		return _p;			
	}
	
	/**
	 * Services with a lookFileName sort before those without, and named ones are ordered by name.
	 * When this name is empty the result is 1, or 0 if the other name is empty too.
	 */
	@Override
	public int compareTo(T2bServiceInfo another) {
		if (Strings.isNotEmpty(lookFileName) )
		{
			if (Strings.isNotEmpty(another.lookFileName) )
			{
				return lookFileName.compareTo(another.lookFileName);
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return Strings.isNotEmpty(another.lookFileName) ? 1 : 0;
		}
	}	
}
