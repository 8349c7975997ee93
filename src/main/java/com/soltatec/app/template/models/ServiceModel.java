/*
 * Persists the per-template watch settings stored in tb_service: which directory to watch, which
 * file extensions and name to look for, whether to unzip, and what to do with a file afterwards,
 * plus enabled, LAN share and listen-port flags. Rows link to a template through template_id, and
 * compareTo orders them by lookFileName.
 */
package com.soltatec.app.template.models;

import com.soltatec.db.DB;

import java.io.File;
import java.io.Serializable;

import juno.util.Strings;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_service")
public class ServiceModel extends OrmModel implements Comparable<ServiceModel>, Serializable {

	@ColumnInfo(autoIncrement = true, primaryKey = true)
	public long service_id;
	@ColumnInfo public long template_id;
	@ColumnInfo public String path = ""; // watch dir
	@ColumnInfo public String lookFileExt = "txt,prn,zpl";
	@ColumnInfo public String lookFileName = "";
	@ColumnInfo public boolean isUnzip = true;
	@ColumnInfo public String postChangeExt = "dat";
	/**
	 * Stored under the column name postProccesingFieAction, so the database column keeps that name
	 * whatever the field is called; the value is one of the PostFileAction constants.
	 */
	@ColumnInfo(name = "postProccesingFieAction") public int postFileAction = PostFileAction.CHANGE_EXT;
	@ColumnInfo public boolean enabled = true;
	@ColumnInfo public boolean isLanShare = false;
	@ColumnInfo public int listenPort = 9100;

	//------------------------------------------------------------------------------------------------------------

	public static OrmDao<ServiceModel> dao() {
		return DB.getInstance().dao(ServiceModel.class);
	}

	// cache File
	private File pathFile;
	/**
	 * The cached File is rebuilt only when the path string differs from the cached one, so callers
	 * always see the current path without a new File on each call; a null path returns null.
	 */
	public File path() {
		if(path == null) {
			return null;
		} else if(pathFile == null || !pathFile.getPath().equals(path)) {
			pathFile = new File(path);
		}
		return pathFile;
	}

	@Override
	public int compareTo(ServiceModel o) {
		// Two non-empty names compare by String order, so "a.txt" comes before "b.txt"; two empty
		// names compare equal (0).
		if(Strings.isNotEmpty(this.lookFileName)) {
			if(Strings.isNotEmpty(o.lookFileName))
				return this.lookFileName.compareTo(o.lookFileName);
			return -1; // entries with a file name sort first
		}
		return Strings.isNotEmpty(o.lookFileName) ? 1 : 0; // entries without a file name sort last
	}


	public interface PostFileAction {
		int DELETE = 0;
		int CHANGE_EXT = 1;
	}
}
