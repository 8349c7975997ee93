/*
 * Persists one print template in tb_template and keeps its T2bServiceInfo and T2bReplacement rows
 * in step with it. The ORM insert, update and destroy hooks insert, update or destroy the service
 * row and delete the replacements. printername picks the printer field by printerType, and
 * templates sort by their service's lookFileName order.
 */
package com.soltatec.model;

import com.soltatec.db.DB;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import juno.util.Convert;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.JoinOneInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_template")
public class T2bTemplate extends OrmModel implements Comparable<T2bTemplate>, Serializable {

	public interface PrinterType {
		public static final int BLUETOOTH = 0;
		public static final int NETWORK = 1;
		public static final int USB = 2;
	}

	public interface PrinterMode {
		public static final int NONE = 0;
		public static final int LABEL_MODE = 1;
		public static final int RECEIPT_MODE = 2;
	}
	
	public interface ImageFilterType {
		public static final int BLACK_WHITE = 0;
		public static final int DITHERED = 1;
	}

	@ColumnInfo(primaryKey = true, autoIncrement = true)
	public long template_id;

	/**
	 * A new random UUID string is assigned to each instance on construction.
	 */
	@ColumnInfo
	public String uuid = UUID.randomUUID().toString();

	@ColumnInfo
	public String name = "";

	/**
	 * Kept in the printerOpt column, so the column name, not the field name, must keep matching
	 * existing tables.
	 */
	@ColumnInfo(name="printerOpt")
	public int printerType = PrinterType.BLUETOOTH;

	@ColumnInfo
	public String printerBth = "";

	@ColumnInfo
	public String printerIp = "";

	@ColumnInfo
	public String printerUsb = "";

	@ColumnInfo(name="isZpl")
	public int printerMode = PrinterMode.NONE;

	@ColumnInfo
	public int dpi = 203;

	@ColumnInfo
	public boolean isGap = false;

	@ColumnInfo
	public float gap = 3f;

	@ColumnInfo
	public float w;
	@ColumnInfo
	public float h;

	@ColumnInfo(name="ditheringOpt")
	public int imageFilterType = ImageFilterType.DITHERED;
	
	@ColumnInfo
	public String encoding = "UTF-8";

	@ColumnInfo
	public String prefix = "";
	@ColumnInfo
	public String suffix = "";

	@ColumnInfo
	public String textInyection = "";
	
	@ColumnInfo
	public String label_form = "";
	
	/**
	 * Joined by template_id; a fresh T2bServiceInfo is created with each template so the hooks
	 * have one to save.
	 */
	@JoinOneInfo(child="template_id", column="template_id")
	public T2bServiceInfo serviceInfo = new T2bServiceInfo();
	
	
	public static OrmDao<T2bTemplate> dao() {
		return DB.getInstance().dao(T2bTemplate.class);
	}
	
	
	@Override
	protected void onInsert(Object newId) {
		super.onInsert(newId);
		// The service row can only be linked after the template row exists, so its key is taken
		// from the id the insert just generated.
		serviceInfo.template_id = Convert.toLong(newId);
		T2bServiceInfo.dao().insert(serviceInfo);
	}

	@Override
	protected void onUpdate(int rowsAffected) {
		super.onUpdate(rowsAffected);
		T2bServiceInfo.dao().update(serviceInfo);
	}

	@Override
	protected void onDestroy(int rowsAffected) {
		super.onDestroy(rowsAffected);
		
		T2bServiceInfo.dao().destroy(serviceInfo);
		// Replacements are deleted by template_id, so this must run while template_id still holds
		// the destroyed row's key.
		T2bReplacement.dao().queryBuilder().where("template_id", template_id).delete();
	}
	
	public List<T2bReplacement> replacements() {
		return T2bReplacement.dao().queryForEq("template_id", template_id);
	}

	public String printername() {
		if (printerType == PrinterType.BLUETOOTH) {
			return printerBth;
		} 

		if (printerType == PrinterType.NETWORK) {
			return printerIp;
		}

		if (printerType == PrinterType.USB) {
			return printerUsb;
		}
		// Any printerType outside the three constants gives the literal "None".
		return "None";
	}

	public boolean is_gap() {
		// Example: isGap true with gap 0 counts as continuous, not gap mode.
		return isGap && gap>0f;
	}

	public boolean is_continuous() {
		return ! is_gap();
	}

	@Override
	public int compareTo(T2bTemplate another) {
		return serviceInfo.compareTo(another.serviceInfo);
	}

	@Override
	public String toString() {
		return name;
	}
}
