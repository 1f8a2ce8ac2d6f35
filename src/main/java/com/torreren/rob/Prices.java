package com.torreren.rob;

/** PricesTimetable's fares tab: the metro fares page, shown as Enlace_Tab shows pages. */
public class Prices extends Troubleshooting {

	@Override
	protected String pagina() {
		return "https://www.crtm.es/billetes-y-tarifas/billetes-y-abonos/metro-de-madrid.aspx";
	}
}
