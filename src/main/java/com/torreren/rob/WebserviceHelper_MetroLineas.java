package com.torreren.rob;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Fills a lines widget's row with each line's status, read from the network status section of the
 * metromadrid.es home page (the page the line status screen reads): per line "ok" in its
 * ...disponible column and its light ("verde", "amarillo", "alerta") in its _icon column. It throws
 * the stop widget helper's ForecastParseException, inherited from it.
 */
public class WebserviceHelper_MetroLineas extends WebserviceHelper {

	/** Column prefixes in page order: linea1..linea12, linear (Ramal), lineaml1..lineaml3. */
	private static final Pattern LINEA = Pattern.compile("icono (?:linea-(\\d+)|(ramal)|ml(\\d))");

	public static void updateForecasts(Context context, Uri appWidgetUri, int days) throws ForecastParseException {
		String url = Locale.getDefault().toString().equals("es_ES") ? "https://www.metromadrid.es/es" : "https://www.metromadrid.es/en";
		Element red;
		try {
			red = Jsoup.connect(url).timeout(90000).get().selectFirst("section[class*=network-status]");
		} catch (IOException e) {
			throw new ForecastParseException("No se pudo leer " + url, e);
		}
		if (red == null)
			throw new ForecastParseException("Sin estado de la red en " + url, null);

		List<String> lineas = new ArrayList<String>();
		for (Element img : red.getElementsByTag("img")) {
			Matcher m = LINEA.matcher(img.attr("alt"));
			if (m.find())
				lineas.add(m.group(1) != null ? "linea" + m.group(1) : m.group(2) != null ? "linear" : "lineaml" + m.group(3));
		}
		List<String> luces = new ArrayList<String>();
		for (Element span : red.getElementsByTag("span")) {
			String clase = span.attr("class");
			if (clase.equals(" state--green state--alert "))
				luces.add("amarillo");
			else if (clase.contains("alert") || clase.contains("red") || clase.contains("yellow") || clase.contains("ambar"))
				luces.add("alerta");
			else if (clase.contains("state"))
				luces.add("verde");
		}
		if (lineas.isEmpty() || lineas.size() != luces.size())
			throw new ForecastParseException("Líneas y semáforos no cuadran en " + url, null);

		ContentValues values = new ContentValues();
		String[] todas = { "linea1", "linea2", "linea3", "linea4", "linea5", "linea6", "linea7", "linea8", "linea9",
				"linea10", "linea11", "linea12", "linear", "lineaml1", "lineaml2", "lineaml3" };
		for (String l : todas)
			values.put(disponible(l), lineas.contains(l) ? "ok" : "no");
		for (int i = 0; i < lineas.size(); i++)
			values.put(lineas.get(i) + "_icon", luces.get(i));
		context.getContentResolver().update(appWidgetUri, values, null, null);
	}

	/** Line 6's column is named line61disponible. */
	private static String disponible(String linea) {
		return linea.equals("linea6") ? "line61disponible" : linea + "disponible";
	}
}
