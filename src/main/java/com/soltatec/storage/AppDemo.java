/*
 * Tracks a trial period in its own "AppDemo" preferences file. get loads the stored record or
 * creates and saves one stamped with the current time. probar asks the portal for an end date and
 * sets a DIAS_PRUEBA-day window that ends on it. puedeProbar checks that window against the clock
 * and records the last use, and getDiasRestantes works out the days left from it. Each save writes
 * the whole record and commits it synchronously.
 */
package com.soltatec.storage;

import android.content.SharedPreferences;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.api.PortalApi;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.util.Dates;

import org.json.JSONObject;

public class AppDemo {

	private static final String TAG = "AppDemo";

	public static final int DIAS_PRUEBA = 14;

	public long fecha_inicio;
	public long fecha_fin;
	public long fecha_uso;
	public boolean active_demo;
	public int count;

	/**
	 * The presence of the fecha_inicio key decides whether a record exists; null lets get create
	 * one.
	 */
	private static AppDemo first(SharedPreferences pref) {
		if(pref.contains("fecha_inicio")) {
			AppDemo demo = new AppDemo();
			read(pref, demo);
			return demo;
		}
		return null;
	}

	private static void read(SharedPreferences pref, AppDemo demo) {
		demo.fecha_inicio = pref.getLong("fecha_inicio", 0);
		demo.fecha_uso = pref.getLong("fecha_uso", 0);
		demo.fecha_fin = pref.getLong("fecha_fin", 0);
		demo.active_demo = pref.getBoolean("active_demo", false);
		demo.count = pref.getInt("count", 0);
	}

	/**
	 * Commits the editor itself, so callers only pass it in.
	 */
	public static void write(AppDemo demo, SharedPreferences.Editor edit) {
		edit.putLong("fecha_inicio", demo.fecha_inicio);
		edit.putLong("fecha_uso", demo.fecha_uso);
		edit.putLong("fecha_fin", demo.fecha_fin);
		edit.putBoolean("active_demo", demo.active_demo);
		edit.putInt("count", demo.count);
		edit.commit();
	}

	public static void save(AppDemo demo) {
		write(demo, preferences().edit());
	}

	public static SharedPreferences preferences() {
		return App.getSharedPreferences(TAG);
	}

	@Override
	public String toString() {
		return "Demo{" +
				"\nfecha_inicio=" + Dates.dateTimeFormat(fecha_inicio) +
				", \nfecha_uso=" + Dates.dateTimeFormat(fecha_uso) +
				", \nfecha_fin=" + Dates.dateTimeFormat(fecha_fin) +
				'}';
	}

	/**
	 * puedeProbar has just set fecha_uso to now, so ms is the time left; the hour conversion
	 * truncates, then days round up: 36h gives 1.5 and returns 2, while 90 minutes counts as 1h
	 * and returns 1.
	 */
	public long getDiasRestantes() {
		if(puedeProbar()) {
			long ms =  fecha_fin- fecha_uso;
			float horas = TimeUnit.HOURS.convert(ms, TimeUnit.MILLISECONDS);
			float dias = horas / 24f;
			return (long)Math.ceil(dias);
		}
		return 0;
	}

	/**
	 * fecha_fin stays 0, so puedeProbar fails with "expired" until probar sets a real end date.
	 */
	public static AppDemo newPrueba() {
		Calendar c = Calendar.getInstance();
		AppDemo demo = new AppDemo();
		demo.fecha_inicio = c.getTimeInMillis();
		demo.fecha_uso = c.getTimeInMillis();
		return demo;
	}

	/**
	 * The date sent is now plus DIAS_PRUEBA days, but the server's reply sets the end, and the
	 * start is placed DIAS_PRUEBA days before it. A status of "error" throws with the server
	 * message; JSON and parse failures propagate.
	 */
	public void probar() throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, DIAS_PRUEBA);
		long fehca_test = c.getTimeInMillis();

		JSONObject result = (JSONObject) PortalApi.get().getDemo(new Date(fehca_test)).sync();
		if("error".equals(result.optString("status"))) {
			throw new Exception(result.optString("message"));
		}
		
		String date = result.getJSONObject("message").getString("date");
		// Expects ISO-8601 with milliseconds and a zone offset.
		Date demoDate = Dates.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		c = Calendar.getInstance();
		c.setTime(demoDate);
		c.add(Calendar.DATE, -DIAS_PRUEBA);
		fecha_fin = demoDate.getTime();
		fecha_inicio = c.getTimeInMillis();
		active_demo = true;
		save(this);
	}

	public static AppDemo get() {
		AppDemo demo = first(preferences());
		if(demo == null) {
			demo = newPrueba();
			save(demo);
		}
		return demo;
	}

	/**
	 * Checks run in order: a window longer than DIAS_PRUEBA whole days, a last use in the future,
	 * now at or after the end, and a last use before the start. Any of these refuses. A window of
	 * exactly 14 days passes, because 14 is not greater than 14.
	 */
	public boolean puedeProbar() {
		Log.d("Demo", "puedeProbar");
		Calendar c = Calendar.getInstance();
		long actual = c.getTimeInMillis();

		long ms = fecha_fin - fecha_inicio;
		if(TimeUnit.DAYS.convert(ms, TimeUnit.MILLISECONDS) > DIAS_PRUEBA) {
			Log.d("Demo", "se cambio la fecha");
			return false;
		}

		if(fecha_uso > actual) {
			Log.d("Demo", "el usuario retraso la fecha");
			return false;
		}
		if(actual >= fecha_fin){
			Log.d("Demo", "los dias de prueba caducaron");
			return false;
		}
		if(fecha_uso > 0 && fecha_uso < fecha_inicio) {
			Log.d("Demo", "La fecha del ultimo uso es menor a la fecha de inicio");
			return false;
		}
		// Saving each successful check moves the baseline that the future-use test compares
		// against.
		if(fecha_uso != actual) {
			Log.d("Demo", "Actualizamos la ultima fecha en la que se uso");
			fecha_uso = actual;
			save(this);
		}
		return true;
	}
}
