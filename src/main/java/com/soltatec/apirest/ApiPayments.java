/*
 * Singleton client for the licence endpoints: activating and deactivating a licence, and checking
 * a trial. Each method builds a form POST with JSON Accept headers and returns an unexecuted
 * HttpCall from cli. Because cli runs on HttpClientAuth, the Authorization header from auth() is
 * added at execution, and any non-200 reply becomes an IOException.
 */
package com.soltatec.apirest;

import com.soltatec.store.Regedit;
import com.soltatec.utils.Utils;

import tormeren.FormBody;
import tormeren.Headers;
import tormeren.HttpCall;
import tormeren.TormeRen;
import tormeren.HttpRequest;

import java.util.Date;

import juno.text.Formats;

import org.json.JSONObject;

public class ApiPayments implements HttpClientAuth.OnAuth {
	private static final ApiPayments ROUTE = new ApiPayments();

	final TormeRen cli = new TormeRen(new HttpClientAuth(this)).setDebug(false);

	private ApiPayments() {
	}

	public static ApiPayments get() {
		return ROUTE;
	}

	public static String url(String path) {
		return "https://payments.example/" + path;
	}

	@Override
	public String auth() throws Exception {
		FormBody form = new FormBody().add("email", "no-reply@payments.example").add("password", "YOUR_PASSWORD");
		HttpRequest rq = new HttpRequest("POST", url("api/auth/login"), form);
		JSONObject body = rq.execute(JSONObject.class);

		return body.optString("token_type") + " " + body.optString("access_token");
	}

	/**
	 * licencia and correo must not be null, since both are trimmed. promociones is sent as 1 or 0,
	 * and the device id is passed through Utils.fMacAddr first.
	 */
	public HttpCall<JSONObject> activar(String licencia, String correo, boolean promociones) {
		FormBody form = new FormBody()
				.add("mac", Utils.fMacAddr(Regedit.get().deviceId()))
				.add("version", "1.2.3")
				.add("licencia", licencia.trim())
				.add("software_id", 5)
				.add("correo", correo.trim())
				.add("promociones", promociones ? 1 : 0);
		HttpRequest rq = new HttpRequest("POST", url("api/activar"), form);
		rq.setHeaders(Headers.of("Accept", "application/json", "X-Requested-With", "XMLHttpRequest"));

		return cli.newCall(rq, JSONObject.class);
	}

	public HttpCall<JSONObject> desactivar(String licencia) {
		FormBody form = new FormBody().add("licencia", licencia.trim());
		HttpRequest rq = new HttpRequest("POST", url("api/desactivar"), form);
		rq.setHeaders(Headers.of("Accept", "application/json", "X-Requested-With", "XMLHttpRequest"));

		return cli.newCall(rq, JSONObject.class);
	}

	/**
	 * Unlike activar, the device id is sent unformatted as mac_address, and fecha is sent as
	 * yyyy-MM-dd.
	 */
	public HttpCall<JSONObject> prueba(Date fecha) {
		FormBody form = new FormBody()
				.add("mac_address", Regedit.get().deviceId())
				.add("software_id", 5)
				.add("version", "1.2.3")
				.add("fecha", Formats.date("yyyy-MM-dd", fecha));
		HttpRequest rq = new HttpRequest("POST", url("api/validar-demo"), form);
		rq.setHeaders(Headers.of("Accept", "application/json", "X-Requested-With", "XMLHttpRequest"));

		return cli.newCall(rq, JSONObject.class);
	}
}
