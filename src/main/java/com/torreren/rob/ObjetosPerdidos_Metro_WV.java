package com.torreren.rob;

/** Metro de Madrid's lost-and-found page. */
public class ObjetosPerdidos_Metro_WV extends Troubleshooting {

	@Override
	protected String pagina() {
		return "https://www.metromadrid.es/es/viaja-en-metro/objetos-perdidos";
	}
}
