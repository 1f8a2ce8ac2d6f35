package com.torreren.rob;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
Esta clase se encarga de parsear el código HTML devuelto por la web.
Se utiliza la librería JSoup que proporciona funcionalidades de Parser,
como lectura, búsqueda y manipulación de datos utilizando la API DOM.

 */

public class ParserHTMLResultados_umts_fix {

    //Ruta asociada al objeto
    private Ruta listaRuta;

    String url_form = "https://www.metromadrid.es/es/index.html";
    String localizacion = "";
    String resto_url = "&localizador&buscar=Buscar";

    // Variable para ver las cookies
    String logCookies="";

    //Cookies en un mapa
    Map<String, String> cookies;

    //Proxy
    static String port="8080";
    static String port2="8080";
    static String proxy="203.0.113.10";
    static String proxy2="203.0.113.11";

    static String ok="ok";

    // URL del JSON
    static String jsonurl="http://primary.example/metro/metroJSON";

    public ParserHTMLResultados_umts_fix(String url,String urlResto,String cookies) {



        listaRuta = new Ruta(); //Construir el ruta

        try {
            resto_url = urlResto;
            //Coger las cookies, si las obtenemos empty, utilizaremos unas genéricas sin=cookie
            if ((cookies==null)||(cookies.equals(""))) {
                cookies = "sin=cookie; sin=cookie";
            }
            //--------------
            Map<String, String> mapCookie = new LinkedHashMap<String, String>();
            String[] cookieArray = cookies.split(";");
                for (int i = 0; i < cookieArray.length; i++) {
                        String[] keyValue = cookieArray[i].split("=");
                        if (keyValue.length > 1)
                            mapCookie.put(keyValue[0],keyValue[1]);
                    }
            //------------------

            //Devuelde todo el contenido del elemento body, que es donde están los resltados
            Elements data = Jsoup.connect(url + resto_url) // Conectarse a la web con las coockies reales
                    .timeout(150*1000) //Tiempo de espera 2.5 mins
                    .referrer(url_form)
                    .cookies(mapCookie)
                    .get()
                    .body()
                    .select("*"); //Dentro de ese elemento, quedarnos con todos sus hijos

            //Indicaremos en que TramoMetro, Ruta a pie, etc nos encontramos
            String tipoRuta = "no";
            String antiguo = "";

            //Para cada uno de los datos que hemos seleccionado anteriormente (todos los hijos de body)
            Iterator<Element> iterator = data.iterator();

            while(iterator.hasNext()) {

                //Seleccionamos el objeto
                Element elemento = iterator.next();
                String texto = elemento.text();

                //Parsear ruta con induccion a splits y substring
                if (texto.contains("No se encontraron rutas")) {
                    break;
                    }
                else if(texto.contains("Tiempo Estimado:")||texto.contains("Estimated Time:")) {
                    int inicio = texto.indexOf(":");
                    String hora = texto.substring(inicio);
                    if ((!hora.equals(":"))&&(hora.length()<=25)&&(hora.length()>=7)){
                        hora = hora.substring(1);
                        listaRuta.anadirDuracionTotal(hora); //No es el total, es el de Metro, no hay caminos..
                        listaRuta.anadirDuracionMetro(hora);
                    }

                }

                else if(texto.contains("estaciones")||(texto.contains("Stations"))){

                    int tamaño = texto.length();
                    if ((tamaño<=15)&&(texto.matches(".*[0-9].*"))) {
                        listaRuta.anadirNumeroEstaciones(Integer.parseInt(texto.replaceAll("[^0-9]", ""))); //Mantener solo números
                        listaRuta.anadirTextoOrigen("origen");
                        listaRuta.anadirDuracionOrigen("duracion");
                        listaRuta.anadirTextoDestino("destino");
                        listaRuta.anadirDuracionDestino("duracion");
                        }

                }else if((texto.equals("TRAMO EN METRO"))||(texto.equals("Section by Underground"))){
                    tipoRuta = "si";

                }else if (tipoRuta.equals("si")){
                    if (texto.contains("salida")||(texto.contains("Salida")||(texto.contains("exit")||(texto.contains("Exit"))))){
                        if(texto.length() <= 115) {
                            if (!antiguo.equals(texto)){
                                listaRuta.anadirTextoMetro(texto);
                                antiguo = texto;
                                }
                            tipoRuta = "sisi";
                            }
                        }

                }else if (tipoRuta.equals("sisi")){

                    if (!antiguo.equals(texto)){
                        listaRuta.anadirTextoMetro(texto);
                        antiguo = texto;
                        }

                    if (texto.contains("llegada")||(texto.contains("Llegada")||(texto.contains("arrival")||(texto.contains("Arrival"))))){
                        break;
                    }
                }

                // END PARSER RUTA
            }

        }

        catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public Ruta getRuta() {
        return listaRuta;
    }

    public static void isSiteAvailable()  { // Metodo para comprobar de manera simple si la web contesta, lentitud metro, etc.

        //Local proxy
        System.setProperty("http.proxyHost", proxy);
        System.setProperty("http.proxyPort", port);

        HttpURLConnection con = null;
        int code = 0;

        try {
            URL url = new URL("http://google.com");
            con = (HttpURLConnection) url.openConnection();
            ok = "ok";
        }
        catch ( MalformedURLException e1 ) { e1.printStackTrace(); ok="ko"; } // proxy or web problem, internet error, etc..
        catch ( IOException e1 ) {e1.printStackTrace(); ok="ko";} // proxy or web problem, internet error, etc..

        try {
            con.setConnectTimeout(2500*60);
            code = con.getResponseCode();
            ok = "ok";
            Log.i("METRO_Proxy", " " + code);
        }
        catch (IOException e2) {
            e2.printStackTrace();
            ok="ko";
        } // Network Unreachable or Not Connected to Internet or Connection Timeout or No Route to Host

        //200 can be delivered with other msg
        if (code==200) {ok="ok";}
        else if ((code==400)||(code==401)||(code==403)||(code==404)||(code==408)||(code==504)||(code==500)||(code==502)||(code==503)){ok="ko";} // Bad Request
        else if ( code==501 || code==201 || code==202 || code==203 || code==204 || code==205 || code==206 || code==207 || code==208 || code==226) {ok="ok";}
        else {ok="ko";}

        con.disconnect();
    }
    public static void  isJSONAvailable()  { // Metodo para comprobar de manera simple si, JSON contesta

        int code=0;

        HttpURLConnection con = null;
        try {
            URL url = new URL("http://primary.example/metro/metroJSON");

            con = (HttpURLConnection) url.openConnection();
        }
        catch ( MalformedURLException e1 ) {
            e1.printStackTrace();
            jsonurl="http://fallback.example/metro/metroJSON";
        } // proxy or web problem, internet error, etc..
        catch ( IOException e1 ) {
            e1.printStackTrace();
            jsonurl="http://fallback.example/metro/metroJSON";
            } // proxy or web problem, internet error, etc..

        try {
            con.setRequestMethod("HEAD");
        } catch (ProtocolException e) {
            e.printStackTrace();
            jsonurl="http://fallback.example/metro/metroJSON";
        }

        try {
            con.setConnectTimeout(2500*60);
            code = con.getResponseCode();
            jsonurl="http://primary.example/metro/metroJSON";
            Log.i("METRO_JSON", " " + code);
        }
        catch (IOException e2) {
            e2.printStackTrace();
            jsonurl="http://fallback.example/metro/metroJSON";
        } // Network Unreachable or Not Connected to Internet or Connection Timeout or No Route to Host

        //200 can be delivered with other msg
        if (code==200) {jsonurl="http://primary.example/metro/metroJSON";}
        else if ( code==501 || code==201 || code==202 || code==203 || code==204 || code==205 || code==206 || code==207 || code==208 || code==226) {jsonurl="http://primary.example/metro/metroJSON";}
        else {
           jsonurl="http://fallback.example/metro/metroJSON";
        }
        con.disconnect();
    }

}
