/*
 * Parses a UTF-8 stream of lines into Estacion objects by splitting each line at its last '%' into
 * a name and a code; each call to parseEstaciones appends to the same list that getListaEstaciones
 * returns.
 */
package com.torreren.rob;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/** Reads the station file of the data update (datos.dat, UTF-8 "name%code" lines) into stations in file order. */
public class ParserEstacionMetro {

	private final ArrayList<Estacion> listaEstaciones = new ArrayList<Estacion>();

	public void parseEstaciones(FileInputStream in, Context context) {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			for (String linea; (linea = r.readLine()) != null; ) {
				int i = linea.lastIndexOf('%');
				// A line needs text on both sides of its last '%': "a%b%c" gives name "a%b" and
				// code "c", while "%c" and "a%" are skipped.
				if (i > 0 && i < linea.length() - 1)
					listaEstaciones.add(new Estacion(linea.substring(0, i), linea.substring(i + 1)));
			}
		} catch (IOException e) {
			// A read error ends the parse, and the stations read before it stay in the list.
			e.printStackTrace();
		}
	}

	public ArrayList<Estacion> getListaEstaciones() {
		return listaEstaciones;
	}
}
