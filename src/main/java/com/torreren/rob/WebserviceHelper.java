package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Fills an EMT stop widget's row (destin1..destin6) with the next arrivals of its stop, only those
 * of its line when it has one, from the EMT arrivals service the EMT form's arrivals dialog reads.
 * Rows without a stop (the route widgets) are left as they are.
 */
public class WebserviceHelper {

	public static class ForecastParseException extends Exception {
		public ForecastParseException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}
	}

	public static void updateForecasts(Context context, Uri appWidgetUri, int days, String parada, String linea)
			throws ForecastParseException {
		if (parada == null || parada.trim().equals(""))
			return;
		Document doc;
		try {
			doc = Jsoup.connect("https://servicios.emtmadrid.es:8443/geo/servicegeo.asmx/getArriveStop?idClient=YOUR_CLIENT_ID&passKey=YOUR_PASS_KEY&idStop="
					+ parada.trim()).timeout(60000).parser(Parser.xmlParser()).get();
		} catch (IOException e) {
			throw new ForecastParseException("No se pudieron leer las llegadas de la parada " + parada, e);
		}
		ContentValues values = new ContentValues();
		int n = 0;
		for (Element llegada : doc.select("Arrive")) {
			String idLine = llegada.select("idLine").text();
			if (n == 6 || (linea != null && !linea.equals("") && !linea.equalsIgnoreCase(idLine)))
				continue;
			try {
				int segundos = Integer.parseInt(llegada.select("TimeLeftBus").text());
				int metros = Integer.parseInt(llegada.select("DistanceBus").text());
				values.put("destin" + ++n, idLine + " " + llegada.select("Destination").text() + ": "
						+ segundos / 60 + " min. (" + metros + " m.)");
			} catch (NumberFormatException e) {
				throw new ForecastParseException("Llegada ilegible en la parada " + parada, e);
			}
		}
		while (n < 6)
			values.put("destin" + ++n, "");
		context.getContentResolver().update(appWidgetUri, values, null, null);
	}
}
