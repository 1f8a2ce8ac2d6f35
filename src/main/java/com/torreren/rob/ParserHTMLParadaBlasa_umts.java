/*
 * A jsoup variant of the bus line scraper. It fetches the page, takes the OPTION elements of the
 * first of three candidate ids that exists, and writes "text%VALUE" lines in UTF-8 to fout,
 * spacing hyphens the same way. If none of the ids is present, nothing is written but both streams
 * are still closed.
 */
package com.torreren.rob;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParserHTMLParadaBlasa_umts {

    public static void parse(FileOutputStream fout) {

        try {
        PrintStream myStream = new PrintStream(fout, true, "UTF-8");

        Document doc = Jsoup.connect("http://www.crtm.es/tu-transporte-publico/autobuses-interurbanos/lineas.aspx").get();

        // The element id varies between page versions; try the known ones in turn
        Element content = doc.getElementById("ContentPlaceHolderDefault_BodyContent_ListadoAI_17_cmbLineas");
        if(content == null)
        {
          content = doc.getElementById("ContentPlaceHolderDefault_BodyContent_ListadoAI_18_cmbLineas");
	      } 
	      if(content == null)
        {
          content = doc.getElementById("ContentPlaceHolderDefault_BodyContent_ListadoAI_19_cmbLineas");
	      } 
        // An empty list when no id matched, so the loop is skipped without an exception.
        Elements links = content == null ? new Elements() : content.getElementsByTag("OPTION");
 
        for (Element link : links) {
              
	      String valueOpt = link.attr("VALUE");
	      // text() joins the option's text with whitespace normalised, and trim removes the outer
	      // spaces.
	      String strLineOpt = link.text().trim();
	      
	      if (strLineOpt.contains("-")) {
	        strLineOpt = strLineOpt.replace("-", " - ");
	      }
	      myStream.println(strLineOpt + "%" + valueOpt);
	      myStream.flush();
        }

        // Closes the caller's stream too, so fout cannot be used afterwards.
        myStream.close();
        fout.close();

      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
}
