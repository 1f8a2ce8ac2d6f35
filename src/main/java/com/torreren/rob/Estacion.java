package com.torreren.rob;

import java.io.Serializable;

/** A station, stop or line as the data files list it: a name and its code. Lists show the name. */
public class Estacion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String nombre;
	private final String codigo;

	public Estacion(String nombre, String codigo) {
		this.nombre = nombre;
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public String getCodigo() {
		return codigo;
	}

	@Override
	public String toString() {
		return nombre;
	}
}
