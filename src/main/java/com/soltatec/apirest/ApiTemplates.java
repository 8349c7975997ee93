/*
 * Singleton client that downloads a template archive as a File. Requests carry a bearer token,
 * which HttpClientAuth gets from auth() through a login POST.
 */
package com.soltatec.apirest;

import tormeren.FormBody;
import tormeren.HttpCall;
import tormeren.TormeRen;
import tormeren.HttpRequest;

import java.io.File;

import org.json.JSONObject;

public class ApiTemplates implements HttpClientAuth.OnAuth {
	private static final ApiTemplates INSTANCE = new ApiTemplates();

	final TormeRen cli = new TormeRen(new HttpClientAuth(this)).setDebug(false);

	private ApiTemplates() {
	}

	public static ApiTemplates get() {
		return INSTANCE;
	}

	public static String url(String path) {
		return "https://templates.example/" + path;
	}

	@Override
	public String auth() throws Exception {
		FormBody form = new FormBody().add("email", "user@templates.example").add("password", "YOUR_PASSWORD");
		HttpRequest rq = new HttpRequest("POST", url("users/login"), form);
		rq.setDebug(false);
		JSONObject json = rq.execute(JSONObject.class);

		return "Bearer " + json.optString("token");
	}

	public HttpCall<File> downloadzip() {
		HttpRequest rq = new HttpRequest("GET", url("templates/download/Text2%20Barcode"));
		return cli.newCall(rq, File.class);
	}
}
