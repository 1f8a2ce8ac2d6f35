/*
 * Scrapes a route search result page with Jsoup and fills a Ruta with the total duration, the
 * station count and the lines of the metro section. Before the request, the constructor reads
 * proxy hosts and ports from a JSON endpoint at jsonurl, overriding the defaults, and sets the
 * process-wide HTTP proxy properties. Two static probes write shared static fields:
 * isSiteAvailable sets ok to "ok" or "ko", and isJSONAvailable chooses the primary or backup value
 * of jsonurl. Because the constructor reads jsonurl, calling isJSONAvailable first decides which
 * endpoint it uses.
 */
package com.torreren.rob;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParserHTMLResultados_umts {

	String localizacion="";
	String resto_url="&localizador&buscar=Buscar";

	Map<String, String> cookies;
	String logCookies="";
	String url_form = "https://www.metromadrid.es/es/index.html";
	 
	/**
	 * Either "ok" or "ko", written only by isSiteAvailable and shared by all instances.
	 */
	static String ok = "ok";
	/**
	 * Defaults used until the constructor reads replacements from the JSON. They are static, so a
	 * replacement persists for later instances and for isSiteAvailable.
	 */
	static String proxy = "203.0.113.1";
	static String port = "80";
	static String proxy2 = "203.0.113.2";
	static String port2 = "3128";
	/**
	 * Switched between the primary and backup endpoints by isJSONAvailable.
	 */
	static String jsonurl = "https://metrojson-primary.example/metro/metroJSON";

	private Ruta listaRuta = new Ruta();
	
	/**
	 * buscador is the base search URL, resto is appended to it, and cookies has the form "k=v;
	 * k=v".
	 */
	public ParserHTMLResultados_umts(String buscador, String resto, String cookies) {

        JSONObject json1;
		try {
			json1 = JSONfunctions.getJSONfromURL(jsonurl);
	        // Each key is read in its own try, so a missing key keeps its default while the other
	        // keys still apply.
	        try {
	        	 proxy = json1.getString("proxy1");
	        } catch (JSONException e2) {
	            e2.printStackTrace();
	        }
	        try {
	       	 port = json1.getString("port1");
	        } catch (JSONException e2) {
	           e2.printStackTrace();
	        }
	        try {
	       	 proxy2 = json1.getString("proxy2");
	        } catch (JSONException e2) {
	           e2.printStackTrace();
	        }
	        try {
	       	 port2 = json1.getString("port2");
	        } catch (JSONException e2) {
	           e2.printStackTrace();
	        }
		} catch (IOException e1) {
			e1.printStackTrace();
		}
 
		try {

    		// These are JVM system properties, so they affect every later plain-http connection in
    		// the process, not just this request. proxy2 and port2 are not applied here.
    		System.setProperty("http.proxyHost",proxy);
    		System.setProperty("http.proxyPort", port);
    		
			this.resto_url = resto;
			if (cookies==null || cookies.equals(""))
				cookies="sin=cookie; sin=cookie";
			
			Map<String, String> myMap = new LinkedHashMap<String, String>();

	        // Example: "a=1; b=2" splits into "a=1" and " b=2", giving keys "a" and " b" with the
	        // space kept. A piece without "=" is skipped, and "a=b=c" stores "b".
	        String[] pairs = cookies.split(";");
	        for (int i=0;i<pairs.length;i++) {
	            String pair = pairs[i];
	            String[] keyValue = pair.split("=");
	            if (keyValue.length > 1)
	                myMap.put(keyValue[0], keyValue[1]);
	        }
			
			
			// The timeout of 150000 ms is 150 seconds.
			Document d = Jsoup.connect(buscador+resto_url).timeout(150000).referrer(url_form).cookies(myMap).get();
			// Returns every element in document order, nested ones included. A parent's text
			// therefore contains its children's text, which is why the length limits and the
			// antiguo check below exist.
			Elements todos = d.body().select("*");

			// "no" before the metro section, "si" after its header, "sisi" once its exit line was read
			String tipoRuta = "no";
			String antiguo = "";
			
			for (Element todo: todos){
				
				String comp = todo.text();
				if (comp.contains("No se encontraron rutas"))
					break;
				if(comp.contains("Tiempo Estimado:") || comp.contains("Estimated Time:")){
					// Keeps the text from the first colon on. "Tiempo Estimado: 25 min" gives ":
					// 25 min", which has length 8 and is within 7-25, so " 25 min" is stored.
					String duracionTotal = comp.substring(comp.indexOf(":"));
					if(!duracionTotal.equals(":") && duracionTotal.length()<=25 && duracionTotal.length()>=7){
						String tiempo = duracionTotal.substring(1);
						listaRuta.anadirDuracionTotal(tiempo);
						listaRuta.anadirDuracionMetro(tiempo);
					}
				}
				else if(comp.contains("estaciones") || comp.contains("Stations")){
					// "12 estaciones" has length 13 and contains a digit, so 12 is stored. A
					// longer parent text that merely contains the word is ignored.
					if(comp.length()<=15 && comp.matches(".*[0-9].*")){
						listaRuta.anadirNumeroEstaciones(Integer.parseInt(comp.replaceAll("[^0-9]", "")));
						listaRuta.anadirTextoOrigen("origen");
						listaRuta.anadirDuracionOrigen("duracion");
						listaRuta.anadirTextoDestino("destino");
						listaRuta.anadirDuracionDestino("duracion");
					}
				}
				else if(comp.equals("TRAMO EN METRO") || comp.equals("Section by Underground")){
					tipoRuta="si";
					
				}
				else{
					// In state "si", the first short element that mentions an exit is added, and
					// the state moves to "sisi".
					if(tipoRuta.equals("si")){
						if(comp.contains("salida") || comp.contains("Salida") || comp.contains("exit") || comp.contains("Exit")){
							if(comp.length()<=115){
								if(!antiguo.equals(comp)){
									antiguo = comp;
									listaRuta.anadirTextoMetro(comp);
								}
								tipoRuta = "sisi";
								
							}
						}
					 }
					else if(tipoRuta.equals("sisi")){
						// In state "sisi", every element is added unless its text equals the
						// previous one. The element that mentions arrival is added first and then
						// ends the loop.
						if(!antiguo.equals(comp)){
							antiguo = comp;
							listaRuta.anadirTextoMetro(comp);
						}
						if(comp.contains("llegada") || comp.contains("Llegada") || comp.contains("arrival") || comp.contains("Arrival")){
							break;
						}
						
					}
					
				}
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
  	}

	public Ruta getRuta(){
		return listaRuta;
	}
	
    /**
     * Applies the current proxy properties, requests a public site, and maps the response code to
     * ok. Code 200, 201-208, 226 and 501 give "ok". The listed error codes, any other code and 0
     * (when getResponseCode throws) give "ko"; for example, 302 gives "ko".
     */
    public static void isSiteAvailable() {

		System.setProperty("http.proxyHost",proxy);
		System.setProperty("http.proxyPort", port);
		 
		HttpURLConnection connection = null;
		int responseCode = 0;
		try {
			connection = (HttpURLConnection) new URL("http://google.com").openConnection();
			ok = "ok";
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			ok = "ko";
		} catch (IOException e1) {
			e1.printStackTrace();
			ok = "ko";
		}
		
		try {
			connection.setConnectTimeout(150000);
			responseCode = connection.getResponseCode();
			ok = "ok";
			Log.i("METRO_Proxy", " "+responseCode);
		} catch (IOException e) {
			e.printStackTrace();
			ok = "ko";
		}
      
		if(responseCode ==200)
          ok = "ok";
       else if(responseCode==400 || responseCode==401 || responseCode==403 || responseCode==404 || responseCode==408 || responseCode==504 || responseCode==500 || responseCode==502 || responseCode==503 )
    	   ok = "ko";
       else if(responseCode==501 || responseCode==201 || responseCode==202 || responseCode==203 || responseCode==204 || responseCode==205 || responseCode==206 || responseCode==207 || responseCode==208 || responseCode==226 )
    	   ok="ok";
       else
    	   ok = "ko";

		connection.disconnect();
   }
    
    /**
     * Sends a HEAD request to the primary endpoint using whatever proxy properties are already
     * set. The same code table as isSiteAvailable chooses the primary endpoint for "ok" codes and
     * the backup for all others, including 0.
     */
    public static void isJSONAvailable() {

    	HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("https://metrojson-primary.example/metro/metroJSON").openConnection();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			jsonurl="https://metrojson-backup.example/metro/metroJSON";
		} catch (IOException e1) {
			e1.printStackTrace();
			jsonurl="https://metrojson-backup.example/metro/metroJSON";
		}
		
    
        try {
			connection.setRequestMethod("HEAD");
		} catch (ProtocolException e2) {
			e2.printStackTrace();
			jsonurl="https://metrojson-backup.example/metro/metroJSON";
		}
       
        int responseCode= 0;
        
        try {
			connection.setConnectTimeout(150000);
	        responseCode = connection.getResponseCode();
	        // This assignment is provisional; the branch at 463 makes the final choice from the
	        // response code.
	        jsonurl="https://metrojson-primary.example/metro/metroJSON";
	        Log.i("METRO_JSON", " "+responseCode);
		} catch (IOException e) {
			e.printStackTrace();
			jsonurl="https://metrojson-backup.example/metro/metroJSON";
		}
       
        if(responseCode ==200)
           jsonurl="https://metrojson-primary.example/metro/metroJSON";
        else if(responseCode==400 || responseCode==401 || responseCode==403 || responseCode==404 || responseCode==408 || responseCode==504 || responseCode==500 || responseCode==502 || responseCode==503 )
     	   jsonurl="https://metrojson-backup.example/metro/metroJSON";
        else if(responseCode==501 || responseCode==201 || responseCode==202 || responseCode==203 || responseCode==204 || responseCode==205 || responseCode==206 || responseCode==207 || responseCode==208 || responseCode==226 )
     	   jsonurl="https://metrojson-primary.example/metro/metroJSON";
        else
        	jsonurl="https://metrojson-backup.example/metro/metroJSON";

		connection.disconnect();
   }

}
