package com.torreren.rob;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class UpdateTask extends AsyncTask<Void, Void, Integer> {

  static String city;
  Context context;
  ProgressDialog dialog;

  public UpdateTask(Context context) {
    this.context = context;
  }

  @Override
  protected void onPreExecute() {
    String title = context.getString(R.string.parse_title);
    String message = context.getString(R.string.parse_message);

    dialog = ProgressDialog.show(context, title, message, true);
    dialog.show();
    dialog.setCancelable(true);
  }

  @Override
  protected Integer doInBackground(Void... params) {
    try {
      boolean isConnected = ConnectionManager.hayConexion(context);
      if (!isConnected) return 0;
      ParserHTMLEstacion_umts_fix.parse(context.openFileOutput("datos.dat", Context.MODE_PRIVATE));
      FileOutputStream foe = context.openFileOutput("datos_emt.dat", Context.MODE_PRIVATE);
      FileOutputStream fos = context.openFileOutput("datos_blasa.dat", Context.MODE_PRIVATE);
      if (ConnectionManager_umts.hayUMTS(context)){
    	  Log.i("METRITO - ESTACIONES", "Red Movil");
      ParserHTMLParadaEMT_umts_fix.parse(foe);
      ParserHTMLParadaBlasa_umts.parse(fos);
      }
      else {
    	  Log.i("METRITO - ESTACIONES", "Red WiFi");
       	  ParserHTMLParadaEMT_umts_fix.parse(foe);
       	  ParserHTMLParadaBlasa_umts.parse(fos);
         }
      downloadDatabase(context);
      if (downloadDatabase(context)) {
        copyServerDatabase();
      }
      downloadDatabase1(context);
      if (downloadDatabase1(context)) {
        copyServerDatabase1();
      }
      downloadDatabase_stops(context);
      if (downloadDatabase_stops(context)) {
        copyServerDatabase_stops();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }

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
   * Descarga la base de datos del servidor y la guarda en la memoria interna
   * del terminal
   */
  static private boolean downloadDatabase(Context ctx) {
    try {
      URL myFileUrl = new URL("https://metro-data.example/metro/estaciones");
      URLConnection conn = myFileUrl.openConnection();
      InputStream is = conn.getInputStream();

      BufferedInputStream bis = new BufferedInputStream(is);
      ByteArrayBuffer baf = new ByteArrayBuffer(50);

      int current = 0;
      while ((current = bis.read()) != -1) {
	baf.append((byte) current);
      }

      FileOutputStream fos = ctx.openFileOutput("estaciones",
	  Context.MODE_PRIVATE);
      fos.write(baf.toByteArray());
      fos.close();

      return true;
    } catch (IOException e) {
      Log.e("Metro", "downloadDatabase Error: ", e);
      return false;
    } catch (NullPointerException e) {
      Log.e("Metro", "downloadDatabase Error: ", e);
      return false;
    } catch (Exception e) {
      Log.e("Metro", "downloadDatabase Error: ", e);
      return false;
    }
  }

  /**
   * Copia la base de datos recien descargada del servidor a la carpeta donde se
   * encuentra la actual BBDD de Metro.
   */
  private void copyServerDatabase() {
    DBAdapter_Estaciones myDB;

    // crea una instancia de un adaptador de BBDD para crear la carpeta
    // databases
    // en caso de que acabe de instalar la aplicacion y no se encuentre creada.
    myDB = DBAdapter_Estaciones.getDBAdapterInstance(context);
      
    try {
      myDB.createDataBase();
    } catch (IOException e) {
      Log.i("*** select ", e.getMessage());
    }

    myDB.close();

    // Obtenemos ruta donde esta la BBDD de Metro instalada en el
    // dispositivo
    String destPath = context.getDatabasePath("estaciones").getParent();

    InputStream is = null;
    OutputStream os = null;

    // Abrimos la base de datos recien descargada para lectura y el archivo de
    // la BBDD actual para escritura.
    try {
      is = context.openFileInput("estaciones");
      os = new FileOutputStream(destPath + "/estaciones");

      // Realizamos la copia
      copyFile(os, is);
      Log.e("Metro", "OK");
      Log.e("Metro", destPath);
    } catch (Exception e) {
      Log.e("Metro", "Server Database was not found - did it download correctly?", e);
    } finally {
      try {
	if (os != null) os.close();
	if (is != null) is.close();
      } catch (IOException e) {
	Log.e("Metro", "failed to close databases");
      }
    }
  }
  
  /**
   * Descarga la base de datos del servidor y la guarda en la memoria interna
   * del terminal
   */
  static private boolean downloadDatabase_stops(Context ctx) {
    try {
      URL myFileUrl = new URL("https://metro-data.example/metro/paradas");
      URLConnection conn = myFileUrl.openConnection();
      InputStream is = conn.getInputStream();

      BufferedInputStream bis = new BufferedInputStream(is);
      ByteArrayBuffer baf = new ByteArrayBuffer(50);

      int current = 0;
      while ((current = bis.read()) != -1) {
	baf.append((byte) current);
      }

      FileOutputStream fos = ctx.openFileOutput("paradas",
	  Context.MODE_PRIVATE);
      fos.write(baf.toByteArray());
      fos.close();

      return true;
    } catch (IOException e) {
      Log.e("Metro-Paradas", "downloadDatabase Error: ", e);
      return false;
    } catch (NullPointerException e) {
      Log.e("Metro-Paradas", "downloadDatabase Error: ", e);
      return false;
    } catch (Exception e) {
      Log.e("Metro-Paradas", "downloadDatabase Error: ", e);
      return false;
    }
  }

  /**
   * Copia la base de datos recien descargada del servidor a la carpeta donde se
   * encuentra la actual BBDD de Metro.
   */
  private void copyServerDatabase_stops() {
    DBAdapter_Paradas myDB;

    // crea una instancia de un adaptador de BBDD para crear la carpeta
    // databases
    // en caso de que acabe de instalar la aplicacion y no se encuentre creada.
    myDB = DBAdapter_Paradas.getDBAdapterInstance(context);
    try {
      myDB.createDataBase();
    } catch (IOException e) {
      Log.i("*** select ", e.getMessage());
    }

    myDB.close();

    // Obtenemos ruta donde esta la BBDD de Metro instalada en el
    // dispositivo
    String destPath = context.getDatabasePath("estaciones").getParent();

    InputStream is = null;
    OutputStream os = null;

    // Abrimos la base de datos recien descargada para lectura y el archivo de
    // la BBDD actual para escritura.
    try {
      is = context.openFileInput("paradas");
      os = new FileOutputStream(destPath + "/paradas");

      // Realizamos la copia
      copyFile(os, is);
      Log.e("Metro", "OK");
      Log.e("Metro", destPath);
    } catch (Exception e) {
      Log.e("Metro", "Server Database was not found - did it download correctly?", e);
    } finally {
      try {
	if (os != null) os.close();
	if (is != null) is.close();
      } catch (IOException e) {
	Log.e("Metro", "failed to close databases");
      }
    }
  }
    
  
  /**
   * Descarga la base de datos del servidor y la guarda en la memoria interna
   * del terminal
   */
  static private boolean downloadDatabase1(Context ctx) {
    try {
      URL myFileUrl = new URL("https://metro-data.example/metro/estaciones1");
      URLConnection conn = myFileUrl.openConnection();
      InputStream is = conn.getInputStream();

      BufferedInputStream bis = new BufferedInputStream(is);
      ByteArrayBuffer baf = new ByteArrayBuffer(50);

      int current = 0;
      while ((current = bis.read()) != -1) {
	baf.append((byte) current);
      }

      FileOutputStream fos = ctx.openFileOutput("estaciones1",
	  Context.MODE_PRIVATE);
      fos.write(baf.toByteArray());
      fos.close();

      return true;
    } catch (IOException e) {
      Log.e("Metro", "downloadDatabase Error: ", e);
      return false;
    } catch (NullPointerException e) {
      Log.e("Metro", "downloadDatabase Error: ", e);
      return false;
    } catch (Exception e) {
      Log.e("Metro", "downloadDatabase Error: ", e);
      return false;
    }
  }

  /**
   * Copia la base de datos recien descargada del servidor a la carpeta donde se
   * encuentra la actual BBDD de Metro.
   */
  private void copyServerDatabase1() {
    DBAdapter_Estaciones1 myDB;

    // crea una instancia de un adaptador de BBDD para crear la carpeta
    // databases
    // en caso de que acabe de instalar la aplicacion y no se encuentre creada.
    myDB = DBAdapter_Estaciones1.getDBAdapterInstance(context);
    try {
      myDB.createDataBase();
    } catch (IOException e) {
      Log.i("*** select ", e.getMessage());
    }

    myDB.close();

    // Obtenemos ruta donde esta la BBDD de Metro instalada en el
    // dispositivo
    String destPath = context.getDatabasePath("estaciones").getParent();

    InputStream is = null;
    OutputStream os = null;

    // Abrimos la base de datos recien descargada para lectura y el archivo de
    // la BBDD actual para escritura.
    try {
      is = context.openFileInput("estaciones1");
      os = new FileOutputStream(destPath + "/estaciones1");

      // Realizamos la copia
      copyFile(os, is);
      Log.e("Metro", "OK");
      Log.e("Metro", destPath);
    } catch (Exception e) {
      Log.e("Metro", "Server Database was not found - did it download correctly?", e);
    } finally {
      try {
	if (os != null) os.close();
	if (is != null) is.close();
      } catch (IOException e) {
	Log.e("Metro", "failed to close databases");
      }
    }
  }

  /**
   * Copia el contenido de un archivo a otro
   */
  private void copyFile(OutputStream os, InputStream is) throws IOException {
    int length = 0;
    byte[] buffer = new byte[1024];
    while ((length = is.read(buffer)) > 0)
      os.write(buffer, 0, length);
    os.flush();
  }
}
