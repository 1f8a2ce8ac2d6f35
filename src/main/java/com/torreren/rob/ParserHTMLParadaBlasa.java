/*
 * Reads the crtm.es interurban bus lines page line by line as ISO-8859-1 and writes one
 * "text%value" line per option line to fout in UTF-8. jsoup reads the VALUE attribute of each
 * matching source line, and a regex reads its option text. Reading stops at the first "</select>".
 */
package com.torreren.rob;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ParserHTMLParadaBlasa {

    public static void parse(FileOutputStream fout) {

        URL url;
        try {
            PrintStream myStream = new PrintStream(fout, true, "UTF-8");
            url = new URL("http://www.crtm.es/tu-transporte-publico/autobuses-interurbanos/lineas.aspx");

            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            // The page is decoded as ISO-8859-1 and written back out as UTF-8 by myStream.
            BufferedReader b = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "ISO-8859-1"));
            String strLine = "";
            String strLineOpt = "";
            String strLineOptNoEspecial = "";

            Document doc;
            String valueOpt;

            while ((strLine = b.readLine()) != null) {
                // Matches only these exact uppercase spellings, including the two spaces before
                // VALUE; option lines written any other way are skipped.
                if (strLine.contains("<OPTION  VALUE=") || strLine.contains("<OPTION SELECTED=")) {
                    doc = Jsoup.parse(strLine);
                    Elements links = doc.select("OPTION");
                    // Returns the attribute of the first matched element that has it, or "" if
                    // none has it.
                    valueOpt = links.attr("VALUE");

                    Pattern pLine = Pattern.compile("<OPTION .+>(.+)</OPTION>");
                    Matcher mLine = pLine.matcher(strLine);
                    if (mLine.find()) {
                        Log.i("METRITOxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx", "pilla mat");
                        strLineOpt = mLine.group(1);
                        // The substring covers the whole string, so only the trim changes the
                        // text.
                        strLineOptNoEspecial = strLineOpt.substring(0, strLineOpt.length()).trim();
                    }

                    // Spaces out every hyphen; for example, "A-B" becomes "A - B". If the regex
                    // missed, the previous line's text is reused.
                    if (strLineOptNoEspecial.contains("-")) {
                        strLineOptNoEspecial = strLineOptNoEspecial.replace("-", " - ");
                    }
                    myStream.println(strLineOptNoEspecial + "%" + valueOpt);
                    myStream.flush();
                } else if (strLine.contains("</select>")) {
                    break;
                }
            }
            b.close();

            urlConn.disconnect();
            myStream.close();
            fout.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
