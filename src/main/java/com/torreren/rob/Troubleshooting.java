package com.torreren.rob;

import android.os.Bundle;

/**
 * The troubleshooting page of the site that Main's menu probes first, shown as Enlace_Tab shows
 * the page of its "key5" extra. Its subclasses (Privacy, Webautor, ObjetosPerdidos_Metro_WV, Prices,
 * LineDetails) show their own pages, from pagina(), the same way.
 */
public class Troubleshooting extends Enlace_Tab {

	protected String pagina() {
		return "http://troubleshooting.example/";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("key5", pagina());
		super.onCreate(savedInstanceState);
	}
}
