/*
 * Tracks a trial period stored in shared preferences named after the class: start, last-use and
 * end timestamps in milliseconds, plus a demo flag. get loads the stored record, or creates and
 * saves one whose start and use are today. probar asks the payments API for an end date
 * DIAS_PRUEBA days ahead and derives the start from the date it returns. puedeProbar validates the
 * dates and refreshes the last-use stamp, and getDiasRestantes builds on it; every change goes
 * through save, which commits immediately.
 */
package com.soltatec.store;

import android.content.SharedPreferences;

import com.soltatec.App;
import com.soltatec.apirest.ApiPayments;
import com.soltatec.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.text.Formats;

import org.json.JSONObject;

public class Prueba {

	private static final String TAG = Prueba.class.getSimpleName();
	public static final int DIAS_PRUEBA = 7;
	public long fecha_inicio;
    public long fecha_uso;
    public long fecha_fin;
	public boolean active_demo;

	public static SharedPreferences preferences() {
		return App.preferences(TAG);
	}

	@Override
	public String toString() {
		return "Prueba{" +
				"fecha_inicio=" + Formats.datetime(fecha_inicio) +
				", fecha_uso=" + Formats.datetime(fecha_uso) +
				", fecha_fin=" + Formats.datetime(fecha_fin) +
				'}';
	}

	/**
	 * Gives the whole days between last use and end, truncated, so a use on day 0 and an end on
	 * day 7 give 7. It returns 0 whenever puedeProbar rejects the record, and because it calls
	 * puedeProbar it may also persist a new use date.
	 */
	public long getDiasRestantes() {
		if (puedeProbar()) {
			long res = fecha_fin - fecha_uso;
			return TimeUnit.DAYS.convert(res, TimeUnit.MILLISECONDS);
		} else {
			return 0;
		}
	}

	/**
	 * fecha_fin stays 0, so puedeProbar rejects this record (today is always at or after 0) until
	 * probar sets an end date.
	 */
	public static Prueba newPrueba() {
		Calendar calIni = today();
		Prueba prueba = new Prueba();
		prueba.fecha_inicio = calIni.getTimeInMillis();
		prueba.fecha_uso = calIni.getTimeInMillis();
		return prueba;
	}

	public void probar() throws Exception {
		Calendar calFinal = today();
		calFinal.add(Calendar.DATE, DIAS_PRUEBA);
		// A failure in this call or in the parsing below is thrown before any field changes, so
		// the stored record stays as it was.
		JSONObject obj = ApiPayments.get().prueba(new Date(calFinal.getTimeInMillis())).await();
		JSONObject message = obj.getJSONObject("message");
		String fecha = message.getString("fecha");
		Date dt = Formats.datef("yyyy-MM-dd").parse(fecha);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// The start is the returned date minus DIAS_PRUEBA days, so a returned day 10 gives a
		// start on day 3.
		cal.add(Calendar.DATE, -DIAS_PRUEBA);
		this.fecha_fin = dt.getTime();
		this.fecha_inicio = cal.getTimeInMillis();
		active_demo = true;
		save(this, preferences().edit());
	}

	public static Prueba get() {
		Prueba w = first(preferences());
		if (w == null) {
			w = newPrueba();
			save(w, preferences().edit());
		}
		return w;
	}

	private static Prueba first(SharedPreferences prefs) {
		// fecha_inicio serves as the presence marker; a store without that key counts as having no
		// record.
		if (prefs.contains("fecha_inicio")) {
			Prueba w = new Prueba();
			fill(prefs, w);
			return w;
		} else {
			return null;
		}
	}

	private static void fill(SharedPreferences prefs, Prueba w) {
		w.fecha_inicio = prefs.getLong("fecha_inicio", 0);
		w.fecha_uso = prefs.getLong("fecha_uso", 0);
		w.fecha_fin = prefs.getLong("fecha_fin", 0);
		w.active_demo = prefs.getBoolean("active_demo", false);
	}

	public static void save(Prueba w, SharedPreferences.Editor editor) {
		editor.putLong("fecha_inicio", w.fecha_inicio);
		editor.putLong("fecha_uso", w.fecha_uso);
		editor.putLong("fecha_fin", w.fecha_fin);
		editor.putBoolean("active_demo", w.active_demo);
		// commit writes at once, and its success result is ignored.
		editor.commit();
	}

	/**
	 * This is the current calendar passed through Utils.removeTime, and every comparison in this
	 * class uses it as today.
	 */
	public static Calendar today() {
		Calendar calendar = Calendar.getInstance();
		Utils.removeTime(calendar);
		return calendar;
	}

	public boolean puedeProbar() {
		long hoy = today().getTimeInMillis();
		long tiempo = fecha_inicio - fecha_fin;

		if (TimeUnit.DAYS.convert(tiempo, TimeUnit.MILLISECONDS) > DIAS_PRUEBA) {
			return false;
		}

		/**
		 * Alguna vez se ingesó una fecha mayor a la fecha
		 * del sistema, es un dato inválido
		 */
		if (fecha_uso > hoy) {
			return false;
		}

		/**
		 * Excedió la fecha de expiración
		 */
		if (hoy >= fecha_fin) {
			return false;
		}

		/**
		 * La fecha de uso es mayor a cero(tubo primer uso) y es menor a la fecha inicial
		 */
		if (fecha_uso > 0 && fecha_uso < fecha_inicio) {
			return false;
		}

		/**
		 * La fecha de uso es diferente a ahora
		 */
		if (fecha_uso != hoy) {
			// Storing today as the last use makes any later clock set back before this day fail
			// the fecha_uso > hoy check.
			fecha_uso = hoy;
			save(this, preferences().edit());
		}

		return true;
	}
}
