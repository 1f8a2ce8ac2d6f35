/*
 * Downloads a map file for each configured city on a background thread and copies it from internal
 * storage to a folder on external storage, while a progress dialog is shown. doInBackground loops
 * over the city list and stores each name in the static city field. downloadMapsGraphics and
 * copyMapsGraphics both read that field to build the URL and file names, so city must be set
 * before either is called. A missing connection yields 0, which onPostExecute turns into an alert;
 * otherwise the result is 1.
 */
package com.torreren.rob;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class UpdateTaskMaps extends AsyncTask<Void, Void, Integer> {

  static String city;
  Context context;
  ProgressDialog dialog;

  public UpdateTaskMaps(Context context) {
    this.context = context;
  }

  @Override
  protected void onPreExecute() {
    String title = context.getString(R.string.parse_title);
    String message = context.getString(R.string.parse_message_maps);

    dialog = ProgressDialog.show(context, title, message, true);
    dialog.show();
    dialog.setCancelable(true);
  }

  @Override
  protected Integer doInBackground(Void... params) {
	  // Returning 0 here skips every download, and only this case makes onPostExecute show the
	  // no-internet alert.
	  boolean isConnected = ConnectionManager.hayConexion(context);
      if (!isConnected) return 0;
      
       String[] locations = context.getResources().getStringArray(
	  R.array.metroLocationValues);
       
      for (int i = 0; i < locations.length; i++) {
	// The helpers read this static field instead of taking a parameter, so it has to be assigned
	// before they run.
	city = locations[i];
	downloadMapsGraphics(context);
	if (downloadMapsGraphics(context)) {
	  try {
	    copyMapsGraphics();
	  } catch (IOException e) {
	    e.printStackTrace();
	  }
	}
      }

    // This is returned however the individual downloads went, because per-city failures are only
    // logged.
    return 1;
  }

  @Override
  protected void onPostExecute(Integer result) {
    dialog.dismiss();

    if (result == 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder
	.setMessage(context.getString(R.string.no_internet_db_message))
	.setTitle(context.getString(R.string.no_internet_title))
	.setCancelable(false)
	.setNegativeButton("Cerrar",
	    new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	      }
	    });
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  /**
   * Reads the whole response into memory one byte at a time, with the buffer growing from its
   * initial capacity of 50, then writes it to a private internal file named after city plus
   * ".pmz.ametro". Returns true only after that file is written; any exception is logged and gives
   * false.
   */
  static private boolean downloadMapsGraphics(Context ctx) {
    try {
      URL myFileUrl = new URL("https://metro-data.example/metro/planos/" + city + ".pmz.ametro");
      URLConnection conn = myFileUrl.openConnection();
      InputStream is = conn.getInputStream();

      BufferedInputStream bis = new BufferedInputStream(is);
      ByteArrayBuffer baf = new ByteArrayBuffer(50);

      int current = 0;
      while ((current = bis.read()) != -1) {
	baf.append((byte) current);
      }

      FileOutputStream fos = ctx.openFileOutput(city + ".pmz.ametro", Context.MODE_PRIVATE);
      fos.write(baf.toByteArray());
      fos.close();

      return true;
    } catch (IOException e) {
      Log.e("Metro+", "downloadMapsGraphic Error: ", e);
      return false;
    } catch (NullPointerException e) {
      Log.e("Metro+", "downloadMapsGraphic Error: ", e);
      return false;
    } catch (Exception e) {
      Log.e("Metro+", "downloadMapsGraphic Error: ", e);
      return false;
    }
  }

  private void copyMapsGraphics() throws IOException {
    // Copia el plano de la memoria interna a la memoria externa
    // Obtenemos ruta donde se guardará el mapa
    String destPath =
    Environment.getExternalStorageDirectory() + File.separator + "metro/mapa";
  
    InputStream inMaps = null;
    OutputStream outMaps = null;

    try {
      // Apertura ficheros
      inMaps = context.openFileInput(city + ".pmz.ametro");
      File directorybbdd =
	  new File(Environment.getExternalStorageDirectory(), "/metro/mapa/");
      // mkdirs also creates the parent metro folder when neither folder exists yet.
      if (!directorybbdd.exists()) directorybbdd.mkdirs();
      outMaps =
	  new FileOutputStream(destPath + "/" + city + ".pmz.ametro");

      // Realizamos la copia del plano
      copyFile(outMaps, inMaps);

      Log.e("Metro+", "OK");
      Log.e("Metro+", destPath);
    } catch (Exception e) {
      // Failures while opening or copying are logged here instead of being thrown to the caller.
      Log.e("Metro+", "Server Database was not found - did it download correctly?", e);
    } finally {
      try {
	if (outMaps != null) outMaps.close();
	if (inMaps != null) inMaps.close();
      } catch (IOException e) {
	Log.e("Metro+", "failed to close databases");
      }
    }
  }

  /**
   * Copia el contenido de un fichero a otro
   */
  private void copyFile(OutputStream os, InputStream is) throws IOException {
    int length = 0;
    byte[] buffer = new byte[1024];
    // Stops when read returns -1 at the end of the stream; for example, a 2500-byte file is copied
    // in chunks of 1024, 1024 and 452 bytes.
    while ((length = is.read(buffer)) > 0)
      os.write(buffer, 0, length);
    os.flush();
  }
}
