/*
 * Persists a print template in tb_template: printer connection, printer mode, media size and gap,
 * image filter, encoding, and text to add around or inject into jobs. Each template owns one
 * ServiceModel joined through template_id, and any number of Replacement rows with the same
 * template_id. The insert, update and destroy hooks carry each write over to the ServiceModel row,
 * and destroy also deletes the Replacement rows, so the children stay in step with the template.
 */
package com.soltatec.app.template.models;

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

/**
 * Comparable is used for sorting
 */
@TableInfo(name = "tb_template")
public class Template extends OrmModel implements Comparable<Template>, Serializable {


	public interface PrinterType {
		int BLUETOOTH = 0;
		int NETWORK = 1;
		int USB = 2;
	}
	
	public interface PrinterMode {
		int NONE = 0;
		int LABEL_MODE = 1;
		int RECEIPT_MODE = 2;
	}

	public interface MediaType {
		int CONTINUOUS = 0;
		int GAP = 1;
		int BLACK_MARK = 2;
	}
	
	public interface ImageFilterType {
		int GRAY_SCALE = 0;
		int DITHERED = 1;
		int BINARY = 2;
	}

	//------------------------------------------------------------------------------------------------------

	@ColumnInfo(autoIncrement = true, primaryKey = true)
	public long template_id;
	@ColumnInfo public String uuid = UUID.randomUUID().toString();
	@ColumnInfo public String name = "";

	/**
	 * printerType and printerMode are stored under the column names printerOpt and isZpl, and hold
	 * PrinterType and PrinterMode values respectively.
	 */
	@ColumnInfo(name = "printerOpt") public int printerType = PrinterType.BLUETOOTH;
	@ColumnInfo public String printerBth = "";
	@ColumnInfo public String printerIp = "";
	@ColumnInfo public String printerUsb = "";
	@ColumnInfo(name = "isZpl") public int printerMode = PrinterMode.NONE;

	@ColumnInfo public int dpi = 203;
	
	@ColumnInfo public int mediaType = MediaType.CONTINUOUS; // "continuous"
	@ColumnInfo public float w;
	@ColumnInfo public float h;
	@ColumnInfo public float gap = 3f;

	@Deprecated @ColumnInfo
	public boolean isGap = false; // "is gap"

	@ColumnInfo(name = "ditheringOpt") public int imageFilterType = ImageFilterType.DITHERED; // Gray Scale, Gray Scale (Dithered), Binary
	@ColumnInfo public int threshold = 0;

	@ColumnInfo public String encoding = "UTF-8";

	@ColumnInfo public String prefix = "";
	@ColumnInfo public String suffix = "";

	@ColumnInfo public String textInyection = "";

	@ColumnInfo public String label_form = "";

	@JoinOneInfo(child = "template_id", column = "template_id")
	public ServiceModel serviceInfo = new ServiceModel();

	//------------------------------------------------------------------------------------------------------------

	public static OrmDao<Template> dao() {
		return DB.getInstance().dao(Template.class);
	}


	@Override
	protected void onInsert(Object object) {
		super.onInsert(object);
		// super.onInsert runs first; the value passed in is converted to long and set as the
		// service row's template_id before that row is inserted, so the link is present when the
		// row is written.
		serviceInfo.template_id = Convert.toLong(object);
		ServiceModel.dao().insert(serviceInfo);
	}

	@Override
	protected void onUpdate(int i) {
		super.onUpdate(i);
		ServiceModel.dao().update(serviceInfo);
	}

	@Override
	protected void onDestroy(int i) {
		super.onDestroy(i);
		// The ServiceModel row is destroyed through its own key, while Replacement rows are
		// deleted by matching template_id.
		ServiceModel.dao().destroy(serviceInfo);
		// delete joined Replacement objects matched to this template
		Replacement.dao().queryBuilder().where("template_id", template_id).delete();
	}

	/**
	 * Loads the replacement rules that belong to this template.
	 *  
	 * {@link Replacement#applyReplacementRule(String)}
	 */
	public List<Replacement> replacements() {

		return Replacement.dao().queryForEq("template_id", this.template_id);
	}

	public String printername() {
		// A printerType other than the three constants, e.g. 5, leaves the default "None";
		// otherwise the address field matching the type is returned.
		String res = "None";
		if (printerType == PrinterType.BLUETOOTH) {
			res = printerBth;
		} else if (printerType == PrinterType.NETWORK) {
			res = printerIp;
		} else if (printerType == PrinterType.USB) {
			res = printerUsb;
		}
		return res;
	}

	public boolean usesGap() {
		// GAP or BLACK_MARK media with gap 3 gives true; CONTINUOUS media, or any media with gap 0
		// or below, gives false, and is_continuous is then true.
		return (mediaType != MediaType.CONTINUOUS) && gap > 0f;
	}

	public boolean is_continuous() {
		return !usesGap();
	}

	@Override
	public int compareTo(Template o) {
		// Sorting templates delegates to their services, so templates whose service has a
		// lookFileName come first, in name order.
		return serviceInfo.compareTo(o.serviceInfo);
	}

	@Override
	public String toString() {
		return name;
	}
}
