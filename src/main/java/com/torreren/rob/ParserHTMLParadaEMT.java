/*
 * Downloads the bus line page and writes one "name%id" line per option of its line selector to the
 * given stream in UTF-8. Each option is read from a single raw HTML line: Jsoup gives the value
 * attribute and a regex gives the text between the tags. Reading stops at the first closing select
 * tag, and the passed stream is closed at the end.
 */
package com.torreren.rob;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

//parsea el HTML con las lineas de la EMT y las escribe en el fichero dado
//con el formato nombre%id
public class ParserHTMLParadaEMT {
	 
	public static void parse(FileOutputStream ruta_paradasEMT) {
	
	try {
		//abrir el fichero en modo escritura
   		PrintStream s = new PrintStream(ruta_paradasEMT, true, "UTF-8");
   		

    	String regexIdEMT = "<option .+>(.+)</option>";
		 
		Pattern patternIdEMT = Pattern.compile(regexIdEMT);
		
		String nombre = "";
		
		String idEMT = "";
				
		URL url = new URL("http://www.crtm.es/tu-transporte-publico/autobuses-emt/lineas.aspx");
		
		HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
		
		// The page is decoded as ISO-8859-1, while the output is written as UTF-8.
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpcon.getInputStream(),"ISO-8859-1"));
		
        String line;
		while ((line = reader.readLine()) != null) {
			// Matches the raw markup literally, including the two spaces before VALUE, so any
			// other spacing or letter case makes the line be skipped.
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
					// Pads hyphens with spaces, e.g. "A-B" becomes "A - B".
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


}
