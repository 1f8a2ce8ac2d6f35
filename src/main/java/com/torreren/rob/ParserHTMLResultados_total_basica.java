/*
 * Downloads a directions JSON from the URL passed as the first argument, then walks routes, legs
 * and steps to fill a Ruta with one text line per step plus the trip's totals. All of this happens
 * in the constructor, and getRuta only returns the result. Each step's encoded polyline strings
 * are written through DBAdapter_Polyline. The parsed values live in instance fields that are
 * overwritten as the loops run, so the totals added at the end come from the last leg that had
 * each key. A null response or a status other than "OK" leaves the Ruta with only the origin
 * "error".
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

public class ParserHTMLResultados_total_basica {

    /**
     * Supplies the localized strings for the step texts and the context needed to open the
     * polyline database.
     */
    private Context mContext;

	String localizacion="";
	String resto_url="&localizador&buscar=Buscar";

	Map<String, String> cookies;
	String logCookies="";
	String url_form = "http://www.metromadrid.es/es/index.html";

	/**
	 * Set again for every step: true only when the step has transit_details, which selects the
	 * transit wording at 186.
	 */
	boolean boolTransit = false, boolTransit1 = false;
	
	/**
	 * Holds the last value read for each key. Only resultado_ruta is cleared per step, so a step
	 * that lacks a key reuses the value left by an earlier step.
	 */
	String arrival_time="", arrival_time1="", arrival_time2="",
		departure_time="", departure_time1="", departure_time2="",
		distance="", duration="", end_address="", start_address="", 
		distance_step1="", duracion_step1="", html_instructions="", travel_mode="", travel_mode1="", 
		distance_step2="", duracion_step2="", html_instructions2="",
		transit_details="",  arrival_stop="", departure_stop="", line_name="", line_color="", line_short_name="", num_stops="",
		transit_details1="",  arrival_stop1="", departure_stop1="", line_name1="", line_color1="", line_short_name1="", num_stops1="",
		resultado_tiempos="", resultado_duracion="", resultado_ruta="";
	/**
	 * Key names of the directions JSON that are read below.
	 */
	private static final String TAG_ARRIVAL_STOP = "arrival_stop";
	private static final String TAG_HEADSIGN = "headsign";
	private static final String TAG_ICON = "icon";
	private static final String TAG_LINE = "line";
	private static final String TAG_NAME = "name";
	private static final String TAG_NUM_STOPS = "num_stops";
	private static final String TAG_SHORT_NAME = "short_name";
	private static final String TAG_COLOR = "color";
	private static final String TAG_DEPARTURE_STOP = "departure_stop";
	private static final String TAG_LOCAL_ICON = "local_icon";
	private static final String TAG_TEXT = "text";
	private static final String TAG_VEHICLE = "vehicle";
	private static final String TAG_DURATION = "duration";
	private static final String TAG_TRANSIT_DETAILS = "transit_details";
	private static final String TAG_END_ADDRESS = "end_address";
	private static final String TAG_TRAVEL_MODE = "travel_mode";
	private static final String TAG_STATUS = "status";
	private static final String TAG_DEPARTURE_TIME = "departure_time";
	private static final String TAG_DISTANCE = "distance";
	private static final String TAG_STEPS = "steps";
	private static final String TAG_START_ADDRESS = "start_address";
	private static final String TAG_ARRIVAL_TIME = "arrival_time";
	private static final String TAG_POLYLINE = "polyline";
	private static final String TAG_HTML_INSTRUCTIONS = "html_instructions";
	private static final String TAG_ROUTES = "routes";
	private static final String TAG_LEGS = "legs";
	private static final String TAG_POINTS = "points";
	JSONArray legs = null;
	/**
	 * Replaced with a freshly opened adapter for every step and closed once after all routes, at
	 * 204.
	 */
	DBAdapter_Polyline db_poly;
	String points;

	/**
	 * Built entirely by the constructor and handed out as the same instance by getRuta.
	 */
	private Ruta listaRuta;
	
	/**
	 * Does the network fetch and the whole parse inside the constructor, so the object is complete
	 * when construction returns.
	 */
	public ParserHTMLResultados_total_basica(String google, String resto_url, Context context) {
		mContext = context;
		
		listaRuta = new Ruta();
        ArrayList<Parada> listaParadas = new ArrayList<Parada>(); 

        JSONParser jParser = new JSONParser();
        
         // Getting JSON from URL
         JSONObject json = jParser.getJSONFromUrl(google);

         // Any JSONException, for example from getString or getJSONObject on a key that is absent,
         // jumps to the catch at 219. That skips the remaining steps and the totals at 207-213,
         // leaving only the step texts added so far.
         try {
               String estado = "";
               // With no JSON, estado stays empty, equals("OK") is false, and control reaches the
               // "error" branch at 216.
               if(json != null)
             	  estado = json.getString(TAG_STATUS);

               else
             	  estado = "";
               
               if (estado.equals("OK")){
	               JSONArray routes = json.getJSONArray(TAG_ROUTES);
	               
                   for(int i = 0; i < routes.length(); i++){
                       JSONObject c = routes.getJSONObject(i);
                      
                       // Routes without legs add nothing.
                       if(c.has(TAG_LEGS)){
                    	   JSONArray legs = c.getJSONArray(TAG_LEGS);
	                       for(int ii = 0; ii < legs.length(); ii++){
	                    	   JSONObject c1 = legs.getJSONObject(ii);
	                    	   // These leg-level values are overwritten by each later leg, so with
	                    	   // two legs the totals at 207-213 describe the second.
	                    	   if(c1.has(TAG_ARRIVAL_TIME)){
	                    		   arrival_time = c1.getJSONObject(TAG_ARRIVAL_TIME).getString(TAG_TEXT);
	                    		   Log.i("METRO-JSON", "Hora de llegada: "+arrival_time);
	                    	   }
	                    	   if(c1.has(TAG_DEPARTURE_TIME)){
	                    		   departure_time = c1.getJSONObject(TAG_DEPARTURE_TIME).getString(TAG_TEXT);
	                    		   Log.i("METRO-JSON", "Hora de salida: "+departure_time);
	                    	   }
	                    	   if(c1.has(TAG_DISTANCE)){
	                    		   distance = c1.getJSONObject(TAG_DISTANCE).getString(TAG_TEXT);
	                    		   Log.i("METRO-JSON", "Distancia: "+distance);
	                    	   }
	                    	   if(c1.has(TAG_DURATION)){
	                    		   duration = c1.getJSONObject(TAG_DURATION).getString(TAG_TEXT);
	                    		   Log.i("METRO-JSON", "Duración: "+duration);
	                    	   }
	                    	   if(c1.has(TAG_END_ADDRESS)){
	                    		   end_address = c1.getString(TAG_END_ADDRESS);
	                    		   Log.i("METRO-JSON", "Lugar de llegada: "+end_address);
	                    	   }
	                    	   if(c1.has(TAG_START_ADDRESS)){
	                    		   start_address = c1.getString(TAG_START_ADDRESS);
	                    		   Log.i("METRO-JSON", "Lugar de salida: "+start_address);
	                    	   }

	        	               if(c1.has(TAG_STEPS)){
                	        	   JSONArray stepsJSon = c1.getJSONArray(TAG_STEPS);
                	               // Closing the previous adapter before opening a new one means
                	               // at most one adapter is open at a time. The last one is closed
                	               // at 204.
                	               for(int iii = 0; iii < stepsJSon.length(); iii++){
                                       if(db_poly != null)
                                           db_poly.close();
                                       db_poly = new DBAdapter_Polyline(mContext);
                                       db_poly.open();
                                	   JSONObject c11 = stepsJSon.getJSONObject(iii);
                                	   // Cleared so that each step is added to listaRuta at 196 as
                                	   // its own entry rather than appended to the previous text.
                                	   resultado_ruta = "";
                                	   if(c11.has(TAG_DISTANCE)){
                                		   distance_step1 = c11.getJSONObject(TAG_DISTANCE).getString(TAG_TEXT);
                                		   Log.i("METRO-JSON", "Distancia paso 1: "+distance_step1);
                                	   }
                                       // Stores the step's own polyline, while 157 stores the
                                       // transit polyline as well, so a transit step can insert
                                       // two rows.
                                       if(c11.has(TAG_POLYLINE)){
                                           points = c11.getJSONObject(TAG_POLYLINE).getString(TAG_POINTS);
                                           db_poly.insertTitle(points);
                                       }
                                	   if(c11.has(TAG_DURATION)){
                                		   duracion_step1 = c11.getJSONObject(TAG_DURATION).getString(TAG_TEXT);
                                		   Log.i("METRO-JSON", "Duración paso 1: "+duracion_step1);
                                	   }
                                	   if(c11.has(TAG_HTML_INSTRUCTIONS)){
                                		   // Jsoup keeps only the visible text, e.g. "Walk to
                                		   // <b>Sol</b>" becomes "Walk to Sol".
                                		   html_instructions = Jsoup.parse(c11.getString(TAG_HTML_INSTRUCTIONS)).text();
                                		   Log.i("METRO-JSON", "Indicaciones 1: "+html_instructions);
                                	   }
                                	   if(c11.has(TAG_TRAVEL_MODE)){
                                		   travel_mode = c11.getString(TAG_TRAVEL_MODE);
                                		   Log.i("METRO-JSON", "Mode de viaje: "+travel_mode);
                                	   }

                                	   // Reset so that a walking step following a transit step
                                	   // uses the plain format.
                                	   boolTransit = false;
                                	   if(c11.has(TAG_TRANSIT_DETAILS)){
                                		   boolTransit = true;
                                		   
                                		   // The line object at 177-181 is read without a has()
                                		   // check, unlike the other transit keys here.
                                		   if(c11.getJSONObject(TAG_TRANSIT_DETAILS).has(TAG_POLYLINE)){
                                			   points = c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_POLYLINE).getString(TAG_POINTS);
                                			   db_poly.insertTitle(points);
                                		   }
                                		   if(c11.getJSONObject(TAG_TRANSIT_DETAILS).has(TAG_ARRIVAL_STOP)){
                                			   arrival_stop = c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_ARRIVAL_STOP).getString(TAG_NAME);
                                			   Log.i("METRO-JSON -TEST", "Lugar de llegada: "+arrival_stop);
                                		   }
                                		   if(c11.getJSONObject(TAG_TRANSIT_DETAILS).has(TAG_ARRIVAL_TIME)){
                                			   arrival_time1 = c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_ARRIVAL_TIME).getString(TAG_TEXT);
                                			   Log.i("METRO-JSON", "Hola de llegada a las: "+arrival_time1);
                                		   }
                                		   if(c11.getJSONObject(TAG_TRANSIT_DETAILS).has(TAG_DEPARTURE_STOP)){
                                			   departure_stop = c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_DEPARTURE_STOP).getString(TAG_NAME);
                                			   Log.i("METRO-JSON -TEST", "Lugar de salida: "+departure_stop);
                                		   }
                                		   if(c11.getJSONObject(TAG_TRANSIT_DETAILS).has(TAG_DEPARTURE_TIME)){
                                			   departure_time1 = c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_DEPARTURE_TIME).getString(TAG_TEXT);
                                			   Log.i("METRO-JSON", "Hola de salida a las: "+departure_time1);
                                		   }
                                		   if(c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_LINE).has(TAG_COLOR)) 
                                			   line_color = c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_LINE).getString(TAG_COLOR);
                                		   if(c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_LINE).has(TAG_NAME))   
                                			   line_name = c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_LINE).getString(TAG_NAME);
                                		   if(c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_LINE).has(TAG_SHORT_NAME))   
                                			   line_short_name = c11.getJSONObject(TAG_TRANSIT_DETAILS).getJSONObject(TAG_LINE).getString(TAG_SHORT_NAME);
                                		   num_stops = c11.getJSONObject(TAG_TRANSIT_DETAILS).getString(TAG_NUM_STOPS);
                                	   }
                                	   
                                	   if(boolTransit){
                                           // Uses the singular label only when the stop count
                                           // string is exactly "1"; every other value, including
                                           // "0", gets the plural.
                                           String paradas = mContext.getString(R.string.paradas_total);
                                		   if(num_stops.equals("1"))
                                			   paradas = mContext.getString(R.string.parada_total);
                                		   // Builds "- [departure time] <from> departure stop,
                                		   // <take> instructions, <line> short name, <to> arrival
                                		   // stop." followed by a newline and "(stops <stops
                                		   // label>, distance <in> duration)". The words in angle
                                		   // brackets come from string resources.
                                		   resultado_ruta += "- ["+departure_time1+"] "+mContext.getString(R.string.desde)+" "+departure_stop+", "+mContext.getString(R.string.coge)+" "+html_instructions+", "+
                                		  mContext.getString(R.string.linea_total) +" "+line_short_name+", "+mContext.getString(R.string.hasta_total)+" "+arrival_stop+".\n"+
                                		   "("+num_stops+" "+paradas+", "+distance_step1+" "+mContext.getString(R.string.en_total)+" "+duracion_step1+")";
                                	   	}
                                	   else
                                		   resultado_ruta += "- "+html_instructions+" ("+distance_step1+" - "+duracion_step1+")";
                                	   // Called once per step, so the Ruta gets one metro text per
                                	   // step in the JSON's order.
                                	   listaRuta.anadirTextoMetro(resultado_ruta);
                                	   Log.i("METRO - ARRAY AGREGADA 1: ",resultado_ruta);
                        	       }
	        	               }
	                       }
                       }
                   }

                   // Closes the adapter opened for the final step. When no step was seen, db_poly
                   // is still null and nothing is closed.
                   if(db_poly != null)
                	   db_poly.close();
                   
                   // Takes its duration and distance from the last leg that had them, or the empty
                   // string when none did.
                   listaRuta.anadirDuracionTotal(duration);
                   listaRuta.anadirDistancia(distance);
                   // Joins the address with the leg time and localized labels. The plain addresses
                   // are also stored separately at 211-212.
                   listaRuta.anadirTextoDestino(end_address+" ("+mContext.getString(R.string.llegada_total)+" "+arrival_time+" "+mContext.getString(R.string.hora));
            	   listaRuta.anadirTextoOrigen(start_address+" ("+mContext.getString(R.string.salida_total)+" "+departure_time+" "+mContext.getString(R.string.hora));                   
                   listaRuta.anadirOrigenTotal(start_address);
            	   listaRuta.anadirDestinoTotal(end_address);
                   listaRuta.anadirDepartureTime(departure_time);
               }
               else{
           	      // Marks the failure through the origin field only; no other Ruta value is set on
           	      // this path.
           	      listaRuta.anadirOrigenTotal("error");
               }

         } catch (JSONException e) {
               // The error is only printed, and the partly filled Ruta is still returned by
               // getRuta.
               e.printStackTrace();
         }


  	}

	
	public Ruta getRuta(){
		return listaRuta;
	}
	
}
