/*
 * Fetches a route result page with the given cookies and walks its elements in document order,
 * passing durations, the station count and the metro section's texts to a Ruta that getRuta
 * returns. A small state in guarda tracks whether the metro section heading has been seen, and
 * then its first exit line. After that, every new text is collected until an arrival line. Fetch
 * errors are only printed, and the route keeps whatever was added before them.
 */
package com.torreren.rob;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParserHTMLResultados {
	
	String localizacion = "";

	// parametros de la url de resultados
	String resto_url = "&localizador&buscar=Buscar";
	// cookies
	Map<String, String> cookies;
	
	// formulario
	String logCookies = "";
	String url_form = "https://www.metromadrid.es/es/index.html";
	private Ruta listaRuta = new Ruta();
		
	
	/**
	 * The cookie string is split on ";" and then "="; e.g. "a=1; b=2" gives the keys "a" and " b",
	 * with the leading space kept, and parts without "=" are skipped.
	 */
	public ParserHTMLResultados(String url_resultados, String resto_url, String cookiesPHPString) {
		
		try {
			// informacion de la ruta
			this.resto_url = resto_url;

			
			// comprobacion de cookies
			String cookieString = cookiesPHPString;
			if (cookieString==null || cookieString.equals(""))
			    cookieString = "sin=cookie; sin=cookie";
			Map<String, String> cookies2 = null;
			LinkedHashMap<String, String> cookiesMapPHP = new LinkedHashMap<String,String>();
	        String[] valuesPHP = cookieString.split(";");
	        for(int p = 0; p<valuesPHP.length; p++)
	        {
	        	String[] values2 = valuesPHP[p].split("=");
	        	if (values2.length > 1)
	        		cookiesMapPHP.put(values2[0], values2[1]);
	        }
	        cookies2= cookiesMapPHP;
	       
	        
	        // conexion
	        Document doc = Jsoup.connect(url_resultados + this.resto_url).timeout(150000).referrer(url_form).cookies(cookies2).get();
			 
			// select("*") returns body first and then every descendant, and each element's text
			// includes its children's text, so labels appear in several enclosing elements. The
			// length limits below keep only the short ones.
			Elements todos = doc.body().select("*");
			

				String guarda = "no";

				String antiguo = "";
				for (Element todo : todos) {
					String texto = todo.text();

					// si no se encontraron rutas se termina sin anadir nada
					if (texto.contains("No se encontraron rutas"))
					{
						// Because body comes first, this phrase anywhere on the page ends the walk
						// before anything is added.
						break;
					}

					// orden en el que se imprimen los datos
					if (texto.contains("Tiempo Estimado:") || texto.contains("Estimated Time:"))
					{
						// e.g. "Tiempo Estimado: 25 min" gives ": 25 min" (8 chars, within 7 to
						// 25), passed on as " 25 min" for both the total and the metro duration.
						String duracionTotal =  texto.substring(texto.indexOf(":"));
						// borrar los dos puntos
						if(duracionTotal.equals(":")||duracionTotal.length()>25||duracionTotal.length()<7){} // quiere decir que estaba vacio o era erroneo
						else
						{
							duracionTotal=duracionTotal.substring(1);
							listaRuta.anadirDuracionTotal(duracionTotal);
							listaRuta.anadirDuracionMetro(duracionTotal);
						}
						
					}
					else if (texto.contains("estaciones") || texto.contains("Stations")) 
					{
						if(texto.length()<=15 && texto.matches(".*[0-9].*"))
						{
						// quedarse solo con los digitos
						listaRuta.anadirNumeroEstaciones(Integer.parseInt(texto.replaceAll("[^0-9]", "")));
						listaRuta.anadirTextoOrigen("origen");
						listaRuta.anadirDuracionOrigen("duracion");
						listaRuta.anadirTextoDestino("destino");
						listaRuta.anadirDuracionDestino("duracion");
						}
					}
					else if  (texto.equals("TRAMO EN METRO") || texto.equals("Section by Underground"))
					{
						guarda = "si";
					}
					else if(guarda.equals("si"))
					{
						if( (texto.contains("salida") || texto.contains("Salida") || texto.contains("exit") || texto.contains("Exit")) && texto.length()<=115)
						{
							// antiguo skips a text equal to the one just before it, such as when a
							// parent and its only child have the same text.
							if(!antiguo.equals(texto))
							{
								listaRuta.anadirTextoMetro(texto);
							}
							antiguo=texto;
							guarda="sisi";
						}
					}
					else if(guarda.equals("sisi"))
					{
						if(!antiguo.equals(texto)){
							listaRuta.anadirTextoMetro(texto);
						}
						antiguo=texto;
						
						if(texto.contains("llegada") || texto.contains("Llegada") || texto.contains("arrival") || texto.contains("Arrival"))
						{
							//quiere decir que hemos terminado
							break;
						}
					}
				}

				

			
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}

	public Ruta getRuta() {
		return listaRuta;
	}

	
}
