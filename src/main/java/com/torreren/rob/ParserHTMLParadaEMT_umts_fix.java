/*
 * Writes one "name%id" line per bus line to the given stream in UTF-8, as ParserHTMLParadaEMT
 * does. Here Jsoup downloads and parses the whole page, and the options are read from the line
 * selector element instead of from raw lines. isSiteAvailable and isJSONAvailable work as in
 * ParserHTMLParadaEMT_umts, on this class's own static fields. parse here sets no proxy properties
 * and does not read the JSON config.
 */
package com.torreren.rob;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//parsea el HTML con las lineas de la EMT y las escribe en el fichero dado
//con el formato nombre%id
public class ParserHTMLParadaEMT_umts_fix {
	
	//podria dar un error en caso de que se cambiase de host, hay que cambiarlo a mano aqui
	//tb dejamos una backup por si acaso
	static String jsonurl = "http://metro-data.example/metro/metroJSON";
	
	
	/**
	 * "ok" or "ko" as set by isSiteAvailable.
	 */
	static String ok= "ok";	
	
	/**
	 * Proxy 1 host and port, set as system properties by isSiteAvailable.
	 */
	static String proxy="203.0.113.1";
	static String port="3128";
	
	static String proxy2="203.0.113.2";
	static String port2="8080";
	
	
	public static void parse(FileOutputStream ruta_paradasEMT) {
	
		try {
			
			//abrir el fichero en modo escritura
	   		PrintStream s = new PrintStream(ruta_paradasEMT, true, "UTF-8");
	   		
	   		
	   		// Jsoup fetches and parses the page in one call; failures surface as an IOException
	   		// caught below.
	   		Document doc = Jsoup.connect("http://www.crtm.es/tu-transporte-publico/autobuses-emt/lineas.aspx").get();
	   		// el id del desplegable de lineas cambia segun la version de la pagina
	   		Element celda = doc.getElementById("ContentPlaceHolderDefault_BodyContent_ListadoEMT_17_cmbLineas");
	   		if(celda==null) celda = doc.getElementById("ContentPlaceHolderDefault_BodyContent_ListadoEMT_18_cmbLineas");
	   		if(celda==null) celda = doc.getElementById("ContentPlaceHolderDefault_BodyContent_ListadoEMT_19_cmbLineas");
	   		// With no matching element the loop runs zero times, so nothing is written but the
	   		// streams are still closed.
	   		Elements select = celda == null ? new Elements() : celda.getElementsByTag("option");

	   		for(Element elem : select)
	   		{
	   			String idEntidadEmt = elem.attr("value");
	   			// text() gives the option's text and trim drops surrounding spaces; e.g. value
	   			// "12" with text " A-B " gives the line "A - B%12".
	   			String nombre = elem.text().trim();
	   			
	   			
	   			if(nombre.contains("-"))
				{
					nombre = nombre.replace("-", " - ");
				}
	   			
				// escribir en fichero
		   		s.println(nombre + "%" + idEntidadEmt);
		   		s.flush();
	   		}
			
			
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
	 * Points the JVM-wide HTTP proxy at proxy 1, then requests an external site with a 6 second
	 * connect timeout. Status 200, 201 to 208, 226 or 501 sets ok to "ok"; anything else,
	 * including 0 after a failed request, sets "ko".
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
	 * Chooses jsonurl with a HEAD request to the primary config address and a 5 second connect
	 * timeout. The same accepted codes keep the primary, while a thrown exception or any other
	 * code switches to the backup.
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
		// Code 0 after a failed getResponseCode matches no accepted code, so the backup is chosen.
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
