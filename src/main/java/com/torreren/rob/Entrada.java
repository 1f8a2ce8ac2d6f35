/*
 * Plain holder for three text values, a text, a duration and a route, each set and read through
 * its own accessor pair.
 */
package com.torreren.rob;

public class Entrada {
	 
  private String texto;
  private String duracion;
  private String ruta;
 
  public void setTexto(String texto) {
    this.texto = texto;
  }
 
  public String getTexto() {
    return texto;
  }
    
  public void setDuracion(String duracion) {
        this.duracion = duracion;
      }
     
      public String getDuracion() {
        return duracion;
      }
      
    /**
     * Unlike the other setters, this one returns the value it just stored.
     */
    public String setRuta(String ruta) {
      this.ruta = ruta;
      return ruta;
    }
     
    public String getRuta() {
        return ruta;
      }
 
}
