package com.soltatec.model;

import android.util.Log;

import com.soltatec.db.DB;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_replacement")
public class T2bReplacement extends OrmModel implements Serializable {
	
	@ColumnInfo(primaryKey = true, autoIncrement=true)
	public long replacement_id;
	
	@ColumnInfo
	public long template_id;
	
	@ColumnInfo
	public String target;
	@ColumnInfo
	public String replacement;
	
	@ColumnInfo
	public boolean isRegularExpression;

    public T2bReplacement(){
        this.target = "";
        this.replacement = "";
        this.isRegularExpression = false;
    }

    public T2bReplacement(String target, String replacement, boolean isRegularExpression) {
		this.target = target;
		this.replacement = replacement;
		this.isRegularExpression = isRegularExpression;
	}

	public T2bReplacement(String target, String replacement) {
		this(target, replacement, false);
	}

    public static OrmDao<T2bReplacement> dao() {
		return DB.getInstance().dao(T2bReplacement.class);
	}

	@Override
	public String toString()  {
		return "'" + target + "' => '" + replacement + "'";
	}

	public String applyReplacementRule(String input) {
		Log.d("T2bReplacement", "applyReplacementRule: ***" + target + "*** => ***" + replacement + "***");
		if(isRegularExpression) {
			Pattern pattern = Pattern.compile(target);
			Matcher matcher = pattern.matcher(input);
			return matcher.replaceAll(replacement);
		}
		
		// Plain targets are matched after their line endings are converted to CRLF, because the
		// input has been converted the same way. Regex targets are used as written.
		return input.replace(normalizeWindowsLineEndings(target), replacement);
	}

	
	/*
	 * Given a text, applies all the replacement rules passed in the list replacements parameter 
	 */
	public static String applyAllReplacements(String text, 
			List<T2bReplacement> replacements)
	{
		// Normalized once up front so that every rule sees CRLF line endings.
		text = normalizeWindowsLineEndings(text);
		
		// Rules run in list order, each on the previous one's output, so an earlier rule can
		// create or remove a match for a later one.
		for (T2bReplacement replacement : replacements)
		{
			text = replacement.applyReplacementRule(text);
		}
		
		return text;
	}

	/**
	 * Example: "a\r\nb\nc" becomes "a\r\nb\r\nc", and a lone CR is dropped. Null text throws.
	 */
	public static String normalizeWindowsLineEndings(String text) {
		// Ensure that Windows style line endings are used, just in-case the text has been entered manually in the text area
		text = text.replace("\r", ""); // removes all CR chars so as to eliminate CRLF
		text = text.replace("\n", "\r\n"); // apply CRLF for all LF in text
		
		return text;
	}
}
