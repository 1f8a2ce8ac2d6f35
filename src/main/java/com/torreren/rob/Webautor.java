package com.torreren.rob;

/** The author's web page, opened from Main's menu after its probe. */
public class Webautor extends Troubleshooting {

	@Override
	protected String pagina() {
		return "http://author-web.example/";
	}
}
