package com.torreren.rob;

/** LineMap's details tab: the metro's page of the line in the "key" extra, shown as Enlace_Tab shows pages. */
public class LineDetails extends Troubleshooting {

	@Override
	protected String pagina() {
		String linea = getIntent().getStringExtra("key");
		String slug = linea.equals("R") ? "ramal" : linea.startsWith("ML") ? linea.replace(" ", "").toLowerCase()
				: linea.equals("6") ? "linea-6-circular" : linea.equals("12") ? "linea-12-metrosur" : "linea-" + linea;
		return "https://www.metromadrid.es/es/linea/" + slug;
	}
}
