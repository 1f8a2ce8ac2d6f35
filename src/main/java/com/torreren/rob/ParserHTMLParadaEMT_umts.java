/*
 * Does the same line scan and "name%id" output as ParserHTMLParadaEMT, after setting up a proxy
 * first. parse reads a JSON config whose proxy1, port1, proxy2 and port2 keys overwrite the static
 * defaults, then sets the JVM-wide HTTP proxy properties to proxy 1 before downloading the page.
 * isSiteAvailable applies the same proxy and records in ok whether a test request got an accepted
 * status. isJSONAvailable picks between the primary and backup config addresses with a HEAD
 * request. All of them share the static fields, so values set by one call are seen by the next.
 */
package com.torreren.rob;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

//parsea el HTML con las lineas de la EMT y las escribe en el fichero dado
//con el formato nombre%id
public class ParserHTMLParadaEMT_umts {
	
	//podria dar un error en caso de que se cambiase de host, hay que cambiarlo a mano aqui
	//tb dejamos una backup por si acaso
	static String jsonurl = "http://metro-data.example/metro/metroJSON";
	
	
	/**
	 * Result of isSiteAvailable, either "ok" or "ko".
	 */
	static String ok= "ok";	
	
	/**
	 * Proxy 1 host and port defaults, replaced by parse when the config has keys proxy1 and port1.
	 */
	static String proxy="203.0.113.1";
	static String port="3128";
	
	/**
	 * Proxy 2 host and port, filled from config keys proxy2 and port2.
	 */
	static String proxy2="203.0.113.2";
	static String port2="8080";
	
	
	public static void parse(FileOutputStream ruta_paradasEMT) {
	
		try {
			
			//usar proxy
			JSONObject json;
            try {
            	
            	//podria dar un error en caso de que se cambiase de host, hay que cambiarlo a mano aqui
    			//tb dejamos una backup por si acaso
    			jsonurl = "http://metro-data.example/metro/metroJSON";
            	json = JSONfunctions.getJSONfromURL(jsonurl);

           		// Each key is read in its own try, so a missing key keeps only that default and
           		// the other keys are still read.
           		try {
           			proxy = json.getString("proxy1");
           		} catch (JSONException e) {
      				e.printStackTrace();
      			}
           		try {
           			port = json.getString("port1");
           		} catch (JSONException e) {
      				e.printStackTrace();
      			}
           		
           		try {
           			proxy2 = json.getString("proxy2");
           		} catch (JSONException e) {
      				e.printStackTrace();
      			}
           		try {
           			port2 = json.getString("port2");
           		} catch (JSONException e) {
      				e.printStackTrace();
      			}
            	

			} catch (IOException e1) {
				e1.printStackTrace();
			}
        	
        	//intentar usar el proxy 1
        	System.setProperty("http.proxyHost", proxy);
        	System.setProperty("http.proxyPort", port);
        	
        	
			//abrir el fichero en modo escritura
	   		PrintStream s = new PrintStream(ruta_paradasEMT, true, "UTF-8");
	   		

	    	String regexIdEMT = "<option .+>(.+)</option>";
			 
			Pattern patternIdEMT = Pattern.compile(regexIdEMT);
			
			String nombre = "";
			
			String idEMT = "";
					
			URL url = new URL("http://www.crtm.es/tu-transporte-publico/autobuses-emt/lineas.aspx");
			
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream(),"ISO-8859-1"));
			
	        String line;
			while ((line = reader.readLine()) != null) {
				if(line.contains("<option  VALUE=") || line.contains("<option selected=")){
					

					Document linea = Jsoup.parse(line);
					
					Elements elements = linea.select("option"); 
					idEMT = elements.attr("value");
					
					Matcher matcherIdEMT = patternIdEMT.matcher(line);
					if (matcherIdEMT.find())
			        {
						String texto = matcherIdEMT.group(1);

						nombre = texto.substring(0,texto.length()).trim();
			        }
					
					if(nombre.contains("-"))
					{
						nombre = nombre.replace("-", " - ");
					}
					
					// escribir en fichero
			   		s.println(nombre + "%" + idEMT);
			   		s.flush(); 
					
				}
				else if(line.contains("</select>"))
					break;
			}

			reader.close();
			httpcon.disconnect();
			
			//cerrar ficheros
	   		s.close();
	    	ruta_paradasEMT.close();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		}
	
	
	/**
	 * Sets the proxy 1 properties and requests an external site with a 6 second connect timeout,
	 * storing "ok" or "ko" in ok from the status code.
	 */
	public static void isSiteAvailable(){
		
		 //intentar usar el proxy 1
	    	System.setProperty("http.proxyHost", proxy);
	    	System.setProperty("http.proxyPort", port);
	    	
	    	
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("http://google.com").openConnection();
			ok="ok";
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ok="ko";
		} catch (IOException e) {
			e.printStackTrace();
			ok="ko";
		}
		// Stays 0 when getResponseCode throws, and 0 then falls to the final else, so ok ends as
		// "ko".
		int code=0;
		try {
			connection.setConnectTimeout(6000);
			code = connection.getResponseCode();
			ok = "ok";
			Log.i("METRO_Proxy", " "+code);
		} catch (IOException e) {
			e.printStackTrace();
			ok="ko";
		}
		
		
		// 200, 201 to 208, 226 and 501 give "ok"; the listed client and server errors and any
		// other code give "ko", e.g. both 404 and 302 yield "ko".
		if(code==200){
		    ok= "ok";
		}else if( code==400 ||
		code==401 ||
		code==403 ||
		code==404 ||
		code==408 ||
		code==504 ||
		code==500 ||
		code==502 ||
		code==503){
		    ok= "ko";
		}else if( code==501 ||
		code==201 ||
		code==202 ||
		code==203 ||
		code==204 ||
		code==205 ||
		code==206 ||
		code==207 ||
		code==208 ||
		code==226){
		    ok= "ok";
		}else ok= "ko";





		connection.disconnect();
		
		
		
	}
	
	
	
	
	/**
	 * Sends a HEAD request to the primary config address with a 5 second connect timeout and sets
	 * jsonurl to that address on an accepted code, or to the backup on any failure or other code.
	 */
	public static void isJSONAvailable(){
		
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("http://metro-data.example/metro/metroJSON").openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			jsonurl="http://metro-backup.example/metro/metroJSON";
		} catch (IOException e) {
			e.printStackTrace();
			jsonurl="http://metro-backup.example/metro/metroJSON";
		}
		try {
			connection.setRequestMethod("HEAD");
		} catch (ProtocolException e) {
			e.printStackTrace();
			jsonurl="http://metro-backup.example/metro/metroJSON";
		}
		// As in isSiteAvailable, a failed request leaves 0, which selects the backup address.
		int code=0;
		try {
			connection.setConnectTimeout(5000);
			code = connection.getResponseCode();
			jsonurl = "http://metro-data.example/metro/metroJSON";
			Log.i("METRO", " "+code);
		} catch (IOException e) {
			e.printStackTrace();
			jsonurl="http://metro-backup.example/metro/metroJSON";
		}
		if(code==200){
		    jsonurl= "http://metro-data.example/metro/metroJSON";
		}else if( code==400 ||
		code==401 ||
		code==403 ||
		code==404 ||
		code==408 ||
		code==504 ||
		code==500 ||
		code==502 ||
		code==503){
		    jsonurl= "http://metro-backup.example/metro/metroJSON";
		}else if( code==501 ||
		code==201 ||
		code==202 ||
		code==203 ||
		code==204 ||
		code==205 ||
		code==206 ||
		code==207 ||
		code==208 ||
		code==226){
		    jsonurl= "http://metro-data.example/metro/metroJSON";
		}else jsonurl= "http://metro-backup.example/metro/metroJSON";



		//desconectar
		connection.disconnect();
		
		
		
	}
	
	
	

}
