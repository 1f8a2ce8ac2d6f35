package com.torreren.rob;

import android.os.Bundle;

/** The fares of Madrid's public transport, shown as Blasa_Incidencias_WV shows the page of its "key" extra. */
public class PreciosWV extends Blasa_Incidencias_WV {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("key", "https://www.crtm.es/billetes-y-tarifas.aspx");
		super.onCreate(savedInstanceState);
	}
}
