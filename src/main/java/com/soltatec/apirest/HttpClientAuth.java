/*
 * HTTP stack that adds an Authorization header to each request it executes and turns any status
 * other than 200 into an IOException carrying the body. The header value comes from OnAuth on
 * first use and is cached in token until setToken replaces it. Both accessors are synchronized, so
 * concurrent first calls log in only once.
 */
package com.soltatec.apirest;

import tormeren.HttpRequest;
import tormeren.HttpUrlStack;
import tormeren.ResponseBody;

import java.io.IOException;

public class HttpClientAuth extends HttpUrlStack {
	public String token;
	public final OnAuth onAuth;

	public HttpClientAuth(OnAuth onAuth) {
		this.onAuth = onAuth;
	}

	@Override
	public ResponseBody execute(HttpRequest rq) throws IOException {
		preExecute(rq);
		ResponseBody body = super.execute(rq);

		if (body.code != 200) {
			throw new IOException("Server error " + body.code + "\n" + body.string());
		}

		return body;
	}

	public void preExecute(HttpRequest rq) throws IOException {
		try {
			rq.addHeader("Authorization", getToken());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public synchronized String getToken() throws Exception {
		if (token == null) {
			token = onAuth.auth();
		}

		return token;
	}

	public synchronized void setToken(String token) {
		this.token = token;
	}

	public interface OnAuth {
		public String auth() throws Exception;
	}
}
