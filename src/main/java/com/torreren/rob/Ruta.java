/*
 * Holds a computed route split into three legs (walk to the origin station, metro, walk from the
 * destination station) plus whole-route totals such as duration, origin, destination, departure
 * time, distance and station count. Callers append each leg's lines with the anadir methods, then
 * read them back as lists of Entrada objects with one entry per text line. getEntradasMetro also
 * stores the values that Entrada.setRuta returns for the last six metro lines. The getRutaMetro
 * getters therefore only return those values after getEntradasMetro has run.
 */
package com.torreren.rob;

import java.util.ArrayList;

public class Ruta {
	private ArrayList<String> texto_origen = new ArrayList<String>();
	private ArrayList<String> duracion_origen = new ArrayList<String>();
	private ArrayList<String> texto_metro = new ArrayList<String>();
	/**
	 * The metro leg keeps a single duration string, so anadirDuracionMetro overwrites it, while
	 * the other legs append to a list.
	 */
	private String duracion_metro = "";
	private ArrayList<String> texto_destino = new ArrayList<String>();
	private ArrayList<String> duracion_destino = new ArrayList<String>();
	/**
	 * Whole-route totals start as null and stay null until their anadir setter is called.
	 */
	private String anadir_destino_total;
	private String duracionTotal;
	private String anadir_origen_total;
	private String anadir_departure_time;
	private String distancia;
	/**
	 * Stays 0 until anadirNumeroEstaciones sets it.
	 */
	private int numeroEstaciones = 0;
	/**
	 * These fields start empty, so a getter returns "" for any slot the metro loop never reaches.
	 * For example, with three metro lines, rutaMetro4 to rutaMetro6 stay "".
	 */
	private String rutaMetro = "";
	private String rutaMetro1 = "";
	private String rutaMetro2 = "";
	private String rutaMetro3 = "";
	private String rutaMetro4 = "";
	private String rutaMetro5 = "";
	private String rutaMetro6 = "";
	
	
	/*
	 * Anadir datos a estructuras locales
	 * 
	 * */
	public void anadirTextoOrigen(String texto) {
		this.texto_origen.add(texto);
	}
	
	public void anadirTextoMetro(String texto) {
		this.texto_metro.add(texto);
	}
	
	public void anadirTextoDestino(String texto) {
		this.texto_destino.add(texto);
	}
	
	public void anadirDuracionOrigen(String duracion) {
		this.duracion_origen.add(duracion);
	}
	
	public void anadirDuracionMetro(String duracion) {
		this.duracion_metro = duracion;
	}
	
	public void anadirDuracionDestino(String duracion) {
		this.duracion_destino.add(duracion);
	}
	
	/*
	 * Obtener arrays para rellenar
	 * 
	 * */
	public ArrayList<Entrada> getEntradasOrigen() {
		// Builds a new list on every call, and each Entrada carries only its text. Durations are
		// not copied into it.
		ArrayList<Entrada> entradas = new ArrayList<Entrada>();

		for (int i = 0; i < this.texto_origen.size(); i++) {
			Entrada elemento = new Entrada();
			elemento.setTexto(this.texto_origen.get(i));
			entradas.add(elemento);
		}

		return entradas;

	}
	
	public ArrayList<Entrada> getEntradasMetro() {
		ArrayList<Entrada> entradas = new ArrayList<Entrada>();
		

		// Each metro line becomes one Entrada, and the checks below also pick out the last lines
		// by their distance from the end.
		for (int j = 0; j < texto_metro.size(); j++) {			
			Entrada elemento = new Entrada();
			elemento.setTexto(this.texto_metro.get(j));
			
			if (j == texto_metro.size()){
				this.rutaMetro = elemento.setRuta(this.texto_metro.get(j));			
				
			}
			// rutaMetroN receives the line N places from the end. For example, with 4 lines, j=3
			// fills rutaMetro1, j=2 fills rutaMetro2, j=1 fills rutaMetro3 and j=0 fills
			// rutaMetro4, while rutaMetro5 and rutaMetro6 keep their earlier values.
			if (j == texto_metro.size()-1){
				
				this.rutaMetro1 = elemento.setRuta(this.texto_metro.get(j));				
			}
			if (j == texto_metro.size()-2){
			
				this.rutaMetro2 = elemento.setRuta(this.texto_metro.get(j));				
			}
			if (j == texto_metro.size()-3){

				this.rutaMetro3 = elemento.setRuta(this.texto_metro.get(j));
			}
			if (j == texto_metro.size()-4){
			
				this.rutaMetro4 = elemento.setRuta(this.texto_metro.get(j));
			}
			if (j == texto_metro.size()-5){

				this.rutaMetro5 = elemento.setRuta(this.texto_metro.get(j));
			}
			if (j == texto_metro.size()-6){
				
				this.rutaMetro6 = elemento.setRuta(this.texto_metro.get(j));
			}
			
			entradas.add(elemento);
		};

		return entradas;
	}

	public ArrayList<Entrada> getEntradasDestino() {
		ArrayList<Entrada> entradas = new ArrayList<Entrada>();

		for (int i = 0; i < this.texto_destino.size(); i++) {
			Entrada elemento = new Entrada();
			elemento.setTexto(this.texto_destino.get(i));
			entradas.add(elemento);
		}

		return entradas;

	}
	
	/**
	 * Counts text lines, not durations, so it equals the size of the list that getEntradasOrigen
	 * returns.
	 */
	public int getNumEntradasOrigen() {
		return texto_origen.size();
	}
	
	public int getNumEntradasMetro() {
		return texto_metro.size();
	}
	
	public int getNumEntradasDestino() {
		return texto_destino.size();
	}
	
	public void anadirDuracionTotal(String duracion) {
		this.duracionTotal = duracion;
	}
	
	public String getDuracionTotal() {		
		return this.duracionTotal;
	}
	
	public void anadirOrigenTotal(String origen) {
		this.anadir_origen_total = origen;
	}
	
	public String getOrigenTotal() {		
		return this.anadir_origen_total;
	}
	
	public void anadirDepartureTime(String departure_time) {
		this.anadir_departure_time = departure_time;
	}
	
	public String getDepartureTime() {	
		return this.anadir_departure_time;
	}
	
	public void anadirDestinoTotal(String destino) {
		this.anadir_destino_total = destino;
	}
	
	public String getDestinoTotal() {		
		return this.anadir_destino_total;
	}
	
	public void anadirDistancia(String anadir_distancia) {
		this.distancia = anadir_distancia;
	}
	
	public String getDistancia() {		
		return this.distancia;
	}
	
	public String getRutaMetro() {
		return rutaMetro;
	}
	public String getRutaMetro1() {
		return rutaMetro1;
	}
	public String getRutaMetro2() {
		return rutaMetro2;
	}
	public String getRutaMetro3() {
		return rutaMetro3;
	}
	public String getRutaMetro4() {
		return rutaMetro4;
	}
	
	public String getRutaMetro5() {
		return rutaMetro5;
	}
	
	public String getRutaMetro6() {
		return rutaMetro6;
	}
	public void anadirNumeroEstaciones(int numero) {
		this.numeroEstaciones = numero;
	}
	
	public int getNumeroEstaciones() {
		return numeroEstaciones;
	}
		
	
}
