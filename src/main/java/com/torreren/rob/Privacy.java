package com.torreren.rob;

/** The privacy policy page of the site that Main's menu probes first. */
public class Privacy extends Troubleshooting {

	@Override
	protected String pagina() {
		return "http://troubleshooting.example/privacy";
	}
}
