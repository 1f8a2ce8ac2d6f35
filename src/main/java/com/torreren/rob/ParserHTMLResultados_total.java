/*
 * Fetches a directions JSON document from the given URL through JSONParser and turns it into a
 * Ruta holding one text line per step, plus total duration, distance, origin and destination. The
 * constructor does all the work, and getRuta only hands back the result. Routes, legs, steps and
 * nested steps are walked in order, and the shared string fields are overwritten as each key is
 * met, so totals reflect the last leg that carried each key. Polyline points from steps, transit
 * details and nested steps are stored through DBAdapter_Polyline, which is reopened for every
 * step.
 */
package com.torreren.rob;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ParserHTMLResultados_total {

	/**
	 * Keys looked up in the directions JSON, shared by every level of the walk (legs, steps and
	 * nested steps use the same distance, duration and polyline keys).
	 */
	private static final String TAG_ROUTES = "routes";
	private static final String TAG_LEGS = "legs";
	private static final String TAG_ARRIVAL_TIME = "arrival_time";
	private static final String TAG_TEXT = "text";
	private static final String TAG_DEPARTURE_TIME = "departure_time";
	private static final String TAG_DISTANCE = "distance";
	private static final String TAG_DURATION = "duration";
	private static final String TAG_END_ADDRESS = "end_address";
	private static final String TAG_START_ADDRESS = "start_address";
	private static final String TAG_STEPS = "steps";
	private static final String TAG_POLYLINE = "polyline";
	private static final String TAG_POINTS = "points";
	private static final String TAG_HTML_INSTRUCTIONS = "html_instructions";
	private static final String TAG_TRAVEL_MODE = "travel_mode";
	private static final String TAG_TRANSIT_DETAILS = "transit_details";
	private static final String TAG_ARRIVAL_STOP = "arrival_stop";
	private static final String TAG_DEPARTURE_STOP = "departure_stop";
	private static final String TAG_LINE = "line";
	private static final String TAG_COLOR = "color";
	private static final String TAG_ICON = "icon";
	private static final String TAG_LOCAL_ICON = "local_icon";
	private static final String TAG_NAME = "name";
	private static final String TAG_SHORT_NAME = "short_name";
	private static final String TAG_NUM_STOPS = "num_stops";
	private static final String TAG_VEHICLE = "vehicle";
	private static final String TAG_HEADSIGN = "headsign";
	private static final String TAG_STATUS = "status";

	String localizacion = "";
	String resto_url = "&localizador&buscar=Buscar";
	Map<String, String> cookies;
	String logCookies = "";
	String url_form = "http://www.metromadrid.es/es/index.html";

	/**
	 * Set per step when the step has transit details, and chooses between the transit and the
	 * plain line format.
	 */
	boolean boolTransit = false;
	boolean boolTransit1 = false;

	/* Variables para acumular las llegadas, salidas, etc. */
	String arrival_time = "";
	String arrival_time1 = "";
	String arrival_time2 = "";

	String departure_time = "";
	/**
	 * Departure time of the current transit step, shown in brackets at the start of its line.
	 */
	String departure_time1 = "";
	String departure_time2 = "";

	String distance = "";

	String duration = "";
	String end_address = "";
	String start_address = "";

	String distance_step1 = "";
	String duracion_step1 = "";
	String html_instructions = "";
	String travel_mode = "";
	String travel_mode1 = "";
	String distance_step2 = "";
	String duracion_step2 = "";
	String html_instructions2 = "";

	String transit_details = "";

	String arrival_stop = "";
	String departure_stop = "";

	String line_name = "";
	String line_color = "";
	String line_short_name = "";

	String num_stops = "";

	String transit_details1 = "";

	String arrival_stop1 = "";
	String departure_stop1 = "";

	String line_name1 = "";
	String line_color1 = "";
	String line_short_name1 = "";

	String num_stops1 = "";

	/**
	 * Text line built for the current top-level step before it is added to the Ruta.
	 */
	String resultado_tiempos = "";
	String resultado_duracion = "";
	String resultado_ruta = "";

	JSONArray legs = null;

	/**
	 * Built by the constructor and returned as is by getRuta.
	 */
	private Ruta listaRuta;

	private Context mContext;

	/**
	 * One adapter per step, closed before the next opens; the last one is closed after all routes
	 * are walked.
	 */
	DBAdapter_Polyline db_poly;
	String points;

	/**
	 * The url is passed to JSONParser.getJSONFromUrl; the context supplies string resources for
	 * the output text and is given to the polyline database adapter.
	 */
	public ParserHTMLResultados_total(String url, String parametro,
			Context context) {

		this.mContext = context;

		listaRuta = new Ruta();

		ArrayList<String> lista = new ArrayList<String>();

		/********************************** JSON ***********************************/
		JSONParser jParser = new JSONParser();

		JSONObject json = jParser.getJSONFromUrl(url);

		String estado;
		try {
			// A null response is treated as an empty status so it takes the error branch; a
			// response without "status" throws JSONException, caught at the end.
			estado = json == null ? "" : json.getString("status");

			// Any status other than "OK" only marks the Ruta with "error" as total origin and
			// skips all parsing.
			if (!estado.equals("OK")) {
				listaRuta.anadirOrigenTotal("error");

			} else {

				/* routes */

				JSONArray routes = json.getJSONArray(TAG_ROUTES);

				// Every route and leg is processed; step lines of all of them accumulate in the
				// Ruta, while the total fields keep only the last value read.
				for (int i = 0; i < routes.length(); i++) {

					JSONObject c1 = routes.getJSONObject(i);

					if (c1.has(TAG_LEGS)) {

						JSONArray legs = c1.getJSONArray(TAG_LEGS);

						for (int a = 0; a < legs.length(); a++) {

							JSONObject c2 = legs.getJSONObject(a);

							// A missing key leaves the previous value in place, which is the empty
							// string before any leg set it.
							if (c2.has(TAG_ARRIVAL_TIME)) {
								arrival_time = c2.getJSONObject(TAG_ARRIVAL_TIME).getString(
										TAG_TEXT);

								Log.i("METRO-JSON",
										"Hora de llegada: " + arrival_time);
							}

							if (c2.has(TAG_DEPARTURE_TIME)) {
								departure_time = c2.getJSONObject(
										TAG_DEPARTURE_TIME).getString(TAG_TEXT);
								Log.i("METRO-JSON",
										"Hora de salida: " + departure_time);
							}

							if (c2.has(TAG_DISTANCE)) {
								distance = c2.getJSONObject(TAG_DISTANCE)
										.getString(TAG_TEXT);
								Log.i("METRO-JSON", "Distancia: " + distance);
							}

							if (c2.has(TAG_DURATION)) {
								duration = c2.getJSONObject(TAG_DURATION)
										.getString(TAG_TEXT);

								Log.i("METRO-JSON", "Duración: " + duration);
							}

							if (c2.has(TAG_END_ADDRESS)) {
								end_address = c2.getString(TAG_END_ADDRESS);
								Log.i("METRO-JSON", "Lugar de llegada: "
										+ end_address);
							}

							if (c2.has(TAG_START_ADDRESS)) {
								start_address = c2.getString(TAG_START_ADDRESS);
								Log.i("METRO-JSON", "Lugar de salida: "
										+ start_address);
							}

							if (c2.has(TAG_STEPS)) {
								JSONArray steps = c2.getJSONArray(TAG_STEPS);

								for (int b = 0; b < steps.length(); b++) {

									// Closing before reopening keeps at most one adapter open; the
									// points of each step go through its own fresh connection.
									if (db_poly != null)
										db_poly.close();
									db_poly = new DBAdapter_Polyline(mContext);
									db_poly.open();

									JSONObject c3 = steps.getJSONObject(b);

									resultado_ruta = "";

									// If a step lacks distance or duration, the value of the
									// previous step is reused in its line.
									if (c3.has(TAG_DISTANCE)) {
										distance_step1 = c3.getJSONObject(
												TAG_DISTANCE).getString(TAG_TEXT);
										Log.i("METRO-JSON",
												"Distancia paso 1: "
														+ distance_step1);
									}

									// Encoded points are stored unchanged; decoding them is left
									// to whoever reads the database.
									if (c3.has(TAG_POLYLINE)) {
										//Obtener puntos de los paso polyline

										points = c3.getJSONObject(TAG_POLYLINE)
												.getString(TAG_POINTS);

										db_poly.insertTitle(points);
									}

									if (c3.has(TAG_DURATION)) {
										duracion_step1 = c3
												.getJSONObject(TAG_DURATION)
												.getString(TAG_TEXT);
										Log.i("METRO-JSON",
												"Duración paso 1: "
														+ duracion_step1);
									}

									if (c3.has(TAG_HTML_INSTRUCTIONS)) {

										// Jsoup parses the HTML fragment and text() keeps only its
										// visible text, so "Walk to <b>Sol</b>" becomes "Walk to
										// Sol".
										html_instructions = Jsoup
												.parse(c3
														.getString(TAG_HTML_INSTRUCTIONS))
												.text();

										Log.i("METRO-JSON",
												"Indicaciones 1: "
														+ html_instructions);
									}

									if (c3.has(TAG_TRAVEL_MODE)) {
										travel_mode = c3.getString(
												TAG_TRAVEL_MODE);
										Log.i("METRO-JSON",
												"Mode de viaje: " + travel_mode);
									}

									// Reset per step so a walking step after a transit step uses
									// the plain format; the stop, line and time fields themselves
									// are not reset and keep earlier values if a later transit
									// step lacks them.
									boolTransit = false;

									/* EXISTE TRANSIT_DETAILS */
									if (c3.has(TAG_TRANSIT_DETAILS)) {
										boolTransit = true;

										if (c3.getJSONObject(TAG_TRANSIT_DETAILS)
												.has(TAG_POLYLINE)) {
											//Obtener puntos de los paso polyline

											points = c3.getJSONObject(TAG_TRANSIT_DETAILS)
													.getJSONObject(TAG_POLYLINE)
													.getString(TAG_POINTS);

											db_poly.insertTitle(points);
										}

										if (c3.getJSONObject(
												TAG_TRANSIT_DETAILS).has(
												TAG_ARRIVAL_STOP)) {
											arrival_stop = c3
													.getJSONObject(
															TAG_TRANSIT_DETAILS)
													.getJSONObject(
															TAG_ARRIVAL_STOP)
													.getString(TAG_NAME);
											Log.i("METRO-JSON -TEST",
													"Lugar de llegada: "
															+ arrival_stop);
										}

										if (c3.getJSONObject(
												TAG_TRANSIT_DETAILS).has(
												TAG_ARRIVAL_TIME)) {
											arrival_time1 = c3
													.getJSONObject(
															TAG_TRANSIT_DETAILS)
													.getJSONObject(
															TAG_ARRIVAL_TIME)
													.getString(TAG_TEXT);
											Log.i("METRO-JSON",
													"Hola de llegada a las: "
															+ arrival_time1);
										}

										if (c3.getJSONObject(
												TAG_TRANSIT_DETAILS).has(
												TAG_DEPARTURE_STOP)) {
											departure_stop = c3
													.getJSONObject(
															TAG_TRANSIT_DETAILS)
													.getJSONObject(
															TAG_DEPARTURE_STOP)
													.getString(TAG_NAME);
											Log.i("METRO-JSON -TEST",
													"Lugar de salida: "
															+ departure_stop);
										}

										if (c3.getJSONObject(
												TAG_TRANSIT_DETAILS).has(
												TAG_DEPARTURE_TIME)) {
											departure_time1 = c3
													.getJSONObject(
															TAG_TRANSIT_DETAILS)
													.getJSONObject(
															TAG_DEPARTURE_TIME)
													.getString(TAG_TEXT);
											Log.i("METRO-JSON",
													"Hola de salida a las: "
															+ departure_time1);
										}

										// getJSONObject(TAG_LINE) throws if the transit details
										// have no "line" object, which ends the whole parse in the
										// catch below with only the lines added so far.
										if (c3.getJSONObject(
												TAG_TRANSIT_DETAILS)
												.getJSONObject(TAG_LINE).has(TAG_COLOR)) {
											line_color = c3.getJSONObject(
													TAG_TRANSIT_DETAILS)
													.getJSONObject(TAG_LINE)
													.getString(TAG_COLOR);
										}

										if (c3.getJSONObject(
												TAG_TRANSIT_DETAILS)
												.getJSONObject(TAG_LINE).has(TAG_NAME)) {
											line_name = c3.getJSONObject(
													TAG_TRANSIT_DETAILS)
													.getJSONObject(TAG_LINE)
													.getString(TAG_NAME);
										}

										if (c3.getJSONObject(
												TAG_TRANSIT_DETAILS)
												.getJSONObject(TAG_LINE).has(TAG_SHORT_NAME)) {
											line_short_name = c3
													.getJSONObject(
															TAG_TRANSIT_DETAILS)
													.getJSONObject(TAG_LINE)
													.getString(TAG_SHORT_NAME);
										}

										// Read without a has() check; getString turns a numeric
										// value into text, so 3 becomes "3", which the singular
										// test below depends on.
										num_stops = c3.getJSONObject(TAG_TRANSIT_DETAILS).getString(TAG_NUM_STOPS);

									}

									/* EXISTE TRANSIT_DETAILS */

									if (boolTransit) {

										// The plural resource is the default; exactly the text "1"
										// switches to the singular one.
										String paradas = mContext
												.getString(R.string.paradas_total);

										// si sólo hay una parada
										if (num_stops.equals("1"))
											paradas = mContext
													.getString(R.string.parada_total);

										// With departure_time1 "10:05", departure_stop "Sol",
										// line_short_name "1", arrival_stop "Atocha", num_stops
										// "3", distance_step1 "2 km" and duracion_step1 "5 min",
										// this yields "- [10:05] <desde> Sol, <coge>
										// <instructions>, <linea_total> 1, <hasta_total> Atocha."
										// then a new line with "(3 <paradas_total>, 2 km
										// <en_total> 5 min)", where the bracketed names stand for
										// the string resources.
										resultado_ruta = "- ["
												+ departure_time1
												+ "] "
												+ mContext
														.getString(R.string.desde)
												+ " "
												+ departure_stop
												+ ", "
												+ mContext
														.getString(R.string.coge)
												+ " "
												+ html_instructions
												+ ", "
												+ mContext
														.getString(R.string.linea_total)
												+ " "
												+ line_short_name
												+ ", "
												+ mContext
														.getString(R.string.hasta_total)
												+ " "
												+ arrival_stop
												+ ".\n("
												+ num_stops
												+ " "
												+ paradas
												+ ", "
												+ distance_step1
												+ " "
												+ mContext
														.getString(R.string.en_total)
												+ " " + duracion_step1 + ")";

									} /* NO EXISTE transit_details */

									else {
										// Plain format, for example "- Walk to Sol (200 m - 3
										// min)".
										resultado_ruta = "- "
												+ html_instructions + " ("
												+ distance_step1 + " - "
												+ duracion_step1 + ")";

									}

									// The parent line is added before its nested steps are read,
									// so nested lines follow it in the Ruta.
									listaRuta.anadirTextoMetro(resultado_ruta);

									Log.i("METRO - ARRAY AGREGADA 1: ",
											resultado_ruta);

									/* steps dentro de steps */
									if (c3.has(TAG_STEPS)) {
										JSONArray steps1 = c3
												.getJSONArray(TAG_STEPS);

										for (int d = 0; d < steps1.length(); d++) {

											JSONObject c4 = steps1
													.getJSONObject(d);

											// Nested distance and duration carry over from the
											// previous nested step when missing.
											if (c4.has(TAG_DISTANCE)) {
												distance_step2 = c4
														.getJSONObject(
																TAG_DISTANCE)
														.getString(TAG_TEXT);
												Log.i("METRO-JSON",
														"Distancia paso 2: "
																+ distance_step2);
											}

											// Nested polyline points are stored through the same
											// adapter as their parent step.
											if (c4.has(TAG_POLYLINE)) {
												//Obtener puntos de los paso polyline

												points = c4.getJSONObject(TAG_POLYLINE)
														.getString(TAG_POINTS);

												db_poly.insertTitle(points);
											}

											if (c4.has(TAG_DURATION)) {
												duracion_step2 = c4
														.getJSONObject(
																TAG_DURATION)
														.getString(TAG_TEXT);
												Log.i("METRO-JSON",
														"Duración paso 2: "
																+ duracion_step2);
											}

											if (c4.has(TAG_HTML_INSTRUCTIONS)) {

												html_instructions2 = Jsoup
														.parse(c4
																.getString(TAG_HTML_INSTRUCTIONS))
														.text();

												// Distance and duration of this nested step are read
												// above, so those checks must stay before this one
												// or the line would show the previous nested step's
												// values.
												String resultado_ruta1 = html_instructions2
														+ " ("
														+ distance_step2
														+ " - "
														+ duracion_step2 + ")";

												listaRuta
														.anadirTextoMetro(resultado_ruta1);

												Log.i("METRO - ARRAY AGREGADA2: ",
														resultado_ruta1);
												Log.i("METRO-JSON",
														"Indicaciones 2: "
																+ html_instructions2);
											}

											if (c4.has(TAG_TRAVEL_MODE)) {
												travel_mode1 = c4
														.getString(TAG_TRAVEL_MODE);
												Log.i("METRO-JSON",
														"Mode de viaje: "
																+ travel_mode1);
											}

										}
									}

								}

							}
						}
					}
				}

				// Closes the adapter opened for the last step processed.
				db_poly.close();

				////////////////////////////////////////////////////////////////
				//					Añadido total 		  					  //
				////////////////////////////////////////////////////////////////////////////////////

				//Añadir duración ruta
				listaRuta.anadirDuracionTotal(duration);

				//Añadir distancia
				listaRuta.anadirDistancia(distance);

				//Añadir texto destino
				listaRuta.anadirTextoDestino(end_address + " ("
						+ mContext.getString(R.string.llegada_total) + " "
						+ arrival_time + " "
						+ mContext.getString(R.string.hora));

				//Añadir texto origen
				listaRuta.anadirTextoOrigen(start_address + " ("
						+ mContext.getString(R.string.salida_total) + " "
						+ departure_time + " "
						+ mContext.getString(R.string.hora));

				//Añadir origen total
				listaRuta.anadirOrigenTotal(start_address);

				//Añadir destino total
				listaRuta.anadirDestinoTotal(end_address);

			}
		} catch (JSONException e) {
			// A parse failure is only logged; the Ruta keeps whatever lines and totals were added
			// before it.
			e.printStackTrace();
		}
		/***************************** FIN JSON ************************************/

	}

	/**
	 * Returns the single Ruta built in the constructor, which is never null and, after an error
	 * status, holds only "error" as total origin.
	 */
	public Ruta getRuta() {
		return listaRuta;
	}

}
