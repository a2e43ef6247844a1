/*
 * Builds a Volley GET request for the remote shwl.aspx page, filling the database and command from
 * SettingsManager and adding the encoded caller params and a fixed xml type; Volley then hands the
 * response body to the listener as a string.
 */
package it.htg.htghub.request;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.htg.htghub.manager.SettingsManager;
import it.htg.htghub.utils.DLog;
import it.htg.htghub.utils.Utils;

import java.net.URLEncoder;

public class TableRequest extends StringRequest {

	private static final String TAG = TableRequest.class.getName();

	public TableRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		DLog.i(TAG, "url " + url);
	}

	public static TableRequest buildRequest(Context ctx, String url, String params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		final SettingsManager settingsManager = SettingsManager.getInstance(ctx);
		// permette di comporre il percorso per la trasmissione di dati alla
		// pagina remota
		String database = settingsManager.getDb();
		String command = settingsManager.getCmdanl();
		// The command is URL-encoded but the database value goes in unchanged.
		url = String.format(url + "/shwl.aspx?database=%s&command=%s", database, URLEncoder.encode(command));
		// Encoding turns params such as "a b" into "a+b", so spaces and '&' cannot split the query
		// string.
		url += String.format("&params=%s", URLEncoder.encode(params));
		url += "&tipo=xml";
		// The command and the full URL are logged every time a request is built.
		Utils.logError(ctx, " - Class TableRequest: metodo buildRequest show - " + command + " - " + url);
		return new TableRequest(url, listener, errorListener);
	}
}
