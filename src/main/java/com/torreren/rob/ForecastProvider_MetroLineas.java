/*
 * Exposes an SQLite database through a ContentProvider under the authority com.torreren.rob.lineas.
 * The database holds one settings row per widget and the forecast rows that belong to it. Every
 * operation first maps the incoming URI to a code with one shared static UriMatcher, then switches
 * on that code to choose the table, the row filter and, for queries, the sort order and limit.
 * DatabaseHelper owns the schema and is created by onCreate, so onCreate must run before any
 * query, insert, update or delete. Forecast rows point back to their widget row through the
 * widgetId column, and deleting a single widget by id also removes its forecasts.
 */
package com.torreren.rob;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Holds one DatabaseHelper per provider instance. The static matcher and the column interfaces are
 * shared by all instances and by client code that builds URIs and column lists.
 */
public class ForecastProvider_MetroLineas extends ContentProvider {
    private static final String TAG = "ForecastProvider_MetroLineas";
    /**
     * When true, delete, insert, query, update and schema creation each write a debug log line
     * with the URI. Because it is a compile-time constant, setting it to false drops those calls
     * entirely.
     */
    private static final boolean LOGD = true;
    
    /**
     * Must equal the authority the provider is registered under, because both the matcher patterns
     * and the CONTENT_URI constants are built from it.
     */
    public static final String AUTHORITY = "com.torreren.rob.lineas";

    /**
     * Table names used in SQL and as the first path segment of URIs. The CREATE TABLE statements
     * spell the same names literally, so changing a constant means changing that statement too.
     */
    private static final String TABLE_APPWIDGETS = "appwidgets";
    private static final String TABLE_FORECASTS = "forecasts";

    /**
     * Match codes returned by sUriMatcher. The 1xx codes address the appwidgets table or rows
     * under one widget, and the 2xx codes address the forecasts table directly.
     */
    private static final int APPWIDGETS = 101;
    private static final int APPWIDGETS_ID = 102;
    private static final int APPWIDGETS_FORECASTS = 103;
    private static final int APPWIDGETS_FORECAST_AT = 104;
    
    private static final int FORECASTS = 201;
    private static final int FORECASTS_ID = 202;

    private static final UriMatcher sUriMatcher;
    static {
        // NO_MATCH sends unknown URIs to the default branch of each switch. In the patterns below,
        // # accepts only digits and * accepts any single segment, which is why id segments can be
        // parsed with Long.parseLong or concatenated into SQL.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_APPWIDGETS, APPWIDGETS);
        sUriMatcher.addURI(AUTHORITY, TABLE_APPWIDGETS + "/#", APPWIDGETS_ID);
        // The text forecasts is both a table name and a twig, but the patterns differ in depth:
        // forecasts matches FORECASTS, while appwidgets/7/forecasts matches APPWIDGETS_FORECASTS
        // for widget 7.
        sUriMatcher.addURI(AUTHORITY, TABLE_APPWIDGETS + "/#/" + AppWidgets.TWIG_FORECASTS, APPWIDGETS_FORECASTS);
        // For appwidgets/7/forecast_at/1700 the path segments are appwidgets, 7, forecast_at and
        // 1700, so index 1 holds the widget id and index 3 holds the requested time that query
        // reads.
        sUriMatcher.addURI(AUTHORITY, TABLE_APPWIDGETS + "/#/" + AppWidgets.TWIG_FORECAST_AT + "/*", APPWIDGETS_FORECAST_AT);

        sUriMatcher.addURI(AUTHORITY, TABLE_FORECASTS, FORECASTS);
        // A single forecast row addressed by _id is handled by query and getType only; delete,
        // insert and update reject this form.
        sUriMatcher.addURI(AUTHORITY, TABLE_FORECASTS + "/#", FORECASTS_ID);
    }

    /**
     * Creates the schema on first open and handles version changes. Opening is deferred until the
     * provider first asks for a readable or writable database.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * SQLiteOpenHelper compares this with the version stored in the database file and calls
         * onUpgrade when the stored one is lower. New columns reach existing databases only
         * through that path.
         */
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "forecasts_metrolineas.db";

        /**
         * Passes a null CursorFactory, so default cursors are used.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (LOGD) Log.d(TAG, "create()");
            
			// Column names come from AppWidgetsColumns, so a constant that callers use must appear
			// here to exist in the table. _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it
			// aliases the SQLite rowid, and an explicit _id given in insert values is stored as
			// given. The tag column is written as literal text rather than through a constant.
			String createCommand = "CREATE TABLE appwidgets ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
					+ AppWidgetsColumns.TITLE + " TEXT,"
					+ AppWidgetsColumns.LAT + " REAL,"
					+ AppWidgetsColumns.LON + " REAL,"
					+ AppWidgetsColumns.LANG + " TEXT,"
					+ AppWidgetsColumns.ENCODING + " TEXT,"
					+ AppWidgetsColumns.UPDATE_FREQ + " INTEGER,"
					+ AppWidgetsColumns.UPDATE_LOCATION + " INTEGER,"
					+ AppWidgetsColumns.UPDATE_STATUS + " INTEGER,"
					+ AppWidgetsColumns.LAST_UPDATED + " INTEGER,"
					+ AppWidgetsColumns.NEXT_UPDATE + " INTEGER,"
					/* widgetclassic */
					+ AppWidgetsColumns.TEMP_UNIT + " STRING,"
					+ AppWidgetsColumns.CURRENT_TEMP + " INTEGER,"
					+ AppWidgetsColumns.SKIN + " STRING,"
					+ AppWidgetsColumns.CURRENT_HUMIDITY + " TEXT,"
					+ AppWidgetsColumns.CURRENT_WIND + " TEXT,"
					+ AppWidgetsColumns.CURRENT_AMANECER + " TEXT,"
					+ AppWidgetsColumns.CURRENT_OCASO + " TEXT,"
					+ AppWidgetsColumns.CURRENT_FECHA_YEAR + " TEXT,"
					+ AppWidgetsColumns.CURRENT_FECHA_MONTH + " TEXT,"
					+ AppWidgetsColumns.CURRENT_FECHA_DAY + " TEXT,"
					+ AppWidgetsColumns.CURRENT_FECHA_TIME + " TEXT,"
					+ AppWidgetsColumns.CURRENT_ELEVACION + " TEXT,"
					/* metro lineas */
					+ AppWidgetsColumns.LINEA1_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA1_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA1_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA2_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA2_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA2_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA3_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA3_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA3_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA4_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA4_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA4_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA5_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA5_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA5_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA6_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA6_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA6_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA7_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA7_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA7_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA8_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA8_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA8_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA9_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA9_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA9_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA10_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA10_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA10_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA11_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA11_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA11_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA12_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEA12_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEA12_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEAR_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEAR_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEAR_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEAML1_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEAML1_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEAML1_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEAML2_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEAML2_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEAML2_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEAML3_ICON + " TEXT,"
					+ AppWidgetsColumns.LINEAML3_SEMAFORO + " TEXT,"
					+ AppWidgetsColumns.LINEAML3_TXT + " TEXT,"
					+ AppWidgetsColumns.LINEA1DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA2DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA3DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA4DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA5DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA6DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA7DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA8DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA9DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA10DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA11DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA12DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEARDISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEAML1DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEAML2DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEAML3DISPONIBLE + " TEXT,"
					+ AppWidgetsColumns.LINEA1ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA2ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA3ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA4ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA5ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA6ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA7ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA8ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA9ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA10ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA11ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEA12ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEARENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEAML1ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEAML2ENLACE + " TEXT,"
					+ AppWidgetsColumns.LINEAML3ENLACE + " TEXT,"
					/* evento */
					+ AppWidgetsColumns.TITULO_EVENTO + " TEXT,"
					+ AppWidgetsColumns.FECHA + " TEXT,"
					+ AppWidgetsColumns.HORA + " TEXT,"
					+ AppWidgetsColumns.DESCRIPCION + " TEXT,"
					+ AppWidgetsColumns.CHK1 + " TEXT,"
					+ AppWidgetsColumns.CHK2 + " TEXT,"
					+ AppWidgetsColumns.CHK3 + " TEXT,"
					+ AppWidgetsColumns.CHK4 + " TEXT,"
					+ AppWidgetsColumns.CHK5 + " TEXT,"
					+ AppWidgetsColumns.CHK6 + " TEXT,"
					+ AppWidgetsColumns.CHK7 + " TEXT,"
					+ AppWidgetsColumns.CHK8 + " TEXT,"
					+ AppWidgetsColumns.CHK9 + " TEXT,"
					+ AppWidgetsColumns.CHK10 + " TEXT,"
					+ " tag INTEGER,"
					+ AppWidgetsColumns.MONAT + " INTEGER,"
					+ AppWidgetsColumns.JAHR + " INTEGER,"
					+ AppWidgetsColumns.STUNDE + " INTEGER,"
					+ AppWidgetsColumns.MINUTE + " INTEGER,"
					+ AppWidgetsColumns.CONFIGURED + " INTEGER,"
					+ AppWidgetsColumns.MMDAY + " INTEGER,"
					+ AppWidgetsColumns.MMMONTH + " INTEGER,"
					+ AppWidgetsColumns.MMYEAR + " INTEGER,"
					+ AppWidgetsColumns.MMHOUR + " INTEGER,"
					+ AppWidgetsColumns.MMMINUTE + " INTEGER,"
					+ AppWidgetsColumns.TACHAR1 + " TEXT,"
					+ AppWidgetsColumns.TACHAR2 + " TEXT,"
					+ AppWidgetsColumns.TACHAR3 + " TEXT,"
					+ AppWidgetsColumns.TACHAR4 + " TEXT,"
					+ AppWidgetsColumns.TACHAR5 + " TEXT,"
					+ AppWidgetsColumns.TACHAR6 + " TEXT,"
					+ AppWidgetsColumns.TACHAR7 + " TEXT,"
					+ AppWidgetsColumns.TACHAR8 + " TEXT,"
					/* ruta */
					+ AppWidgetsColumns.ORIGEN + " TEXT,"
					+ AppWidgetsColumns.DESTINO + " TEXT,"
					+ AppWidgetsColumns.TIEMPOS + " TEXT,"
					+ AppWidgetsColumns.ESTACIONES + " TEXT,"
					+ AppWidgetsColumns.RUTA + " TEXT,"
					+ AppWidgetsColumns.ORIGEN1 + " TEXT,"
					+ AppWidgetsColumns.DESTINO1 + " TEXT,"
					+ AppWidgetsColumns.TIEMPOS1 + " TEXT,"
					+ AppWidgetsColumns.ESTACIONES1 + " TEXT,"
					+ AppWidgetsColumns.RUTA1 + " TEXT,"
					/* evento */
					+ AppWidgetsColumns.LINEA + " TEXT,"
					+ AppWidgetsColumns.STOP + " TEXT,"
					+ AppWidgetsColumns.DESTIN1 + " TEXT,"
					+ AppWidgetsColumns.DESTIN2 + " TEXT,"
					+ AppWidgetsColumns.DESTIN3 + " TEXT,"
					+ AppWidgetsColumns.DESTIN4 + " TEXT,"
					+ AppWidgetsColumns.DESTIN5 + " TEXT,"
					+ AppWidgetsColumns.DESTIN6 + " TEXT,"
					+ AppWidgetsColumns.LINEA1 + " TEXT,"
					+ AppWidgetsColumns.LINEA2 + " TEXT,"
					+ AppWidgetsColumns.LINEA3 + " TEXT,"
					+ AppWidgetsColumns.LINEA4 + " TEXT,"
					+ AppWidgetsColumns.LINEA5 + " TEXT,"
					+ AppWidgetsColumns.LINEA6 + " TEXT,"
					+ AppWidgetsColumns.DISTANCIA_DEF1 + " TEXT,"
					+ AppWidgetsColumns.DISTANCIA_DEF2 + " TEXT,"
					+ AppWidgetsColumns.DISTANCIA_DEF3 + " TEXT,"
					+ AppWidgetsColumns.DISTANCIA_DEF4 + " TEXT,"
					+ AppWidgetsColumns.DISTANCIA_DEF5 + " TEXT,"
					+ AppWidgetsColumns.DISTANCIA_DEF6 + " TEXT,"
					+ AppWidgetsColumns.TIEMPO_DEF1 + " TEXT,"
					+ AppWidgetsColumns.TIEMPO_DEF2 + " TEXT,"
					+ AppWidgetsColumns.TIEMPO_DEF3 + " TEXT,"
					+ AppWidgetsColumns.TIEMPO_DEF4 + " TEXT,"
					+ AppWidgetsColumns.TIEMPO_DEF5 + " TEXT,"
					+ AppWidgetsColumns.TIEMPO_DEF6 + " TEXT,"
					+ /* zusatz */
					AppWidgetsColumns.ELDIA + " TEXT,"
					+ AppWidgetsColumns.ELMES + " TEXT,"
					+ AppWidgetsColumns.ELANO + " TEXT,"
					+ AppWidgetsColumns.LAHORA + " TEXT,"
					+ AppWidgetsColumns.ELMINUTO + " TEXT,"
					+ AppWidgetsColumns.TACHAR9 + " TEXT,"
					+ AppWidgetsColumns.MAL_UPDATE + " TEXT,"
					+ AppWidgetsColumns.TACHAR10 + " TEXT);";
					
            // Executes the appwidgets statement before createCommand is reused for forecasts.
            // TEMP_UNIT and SKIN are declared STRING, which SQLite's affinity rules treat as
            // NUMERIC. A value such as "12" in those columns may therefore be stored as a number,
            // while TEXT columns keep it as text.
            db.execSQL(createCommand);
			// Each forecast row links to a widget through widgetId with no foreign-key constraint,
			// so the provider's APPWIDGETS_ID delete is the only place that removes a widget's
			// forecasts with it. AUTOINCREMENT keeps row ids from being reused after deletes, and
			// alert defaults to 0 when an insert leaves it out.
			createCommand = "CREATE TABLE forecasts ("
					+ BaseColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ ForecastsColumns.APPWIDGET_ID + " INTEGER,"
					+ ForecastsColumns.ALERT + " INTEGER DEFAULT 0,"
					+ ForecastsColumns.VALID_START + " INTEGER,"
					+ ForecastsColumns.TEMP_HIGH + " INTEGER,"
					+ ForecastsColumns.TEMP_LOW + " INTEGER,"
					+ ForecastsColumns.CONDITIONS + " TEXT,"
					+ ForecastsColumns.URL + " TEXT,"
					+ ForecastsColumns.ICON_URL + " TEXT" + ");";
            db.execSQL(createCommand);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A database whose stored version is not 1 is wiped: both tables are dropped and
            // recreated empty, so every widget setting and forecast is lost. A version-1 database
            // is left untouched by this method.
            if (oldVersion != 1) {
                Log.w(TAG, "Destroying old data during upgrade.");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPWIDGETS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORECASTS);
                onCreate(db);
            }
        }
    }
    
    /**
     * Column-name constants for the appwidgets table, shared by the schema, the provider and
     * client code through AppWidgets. The string values, not the constant names, are what SQL
     * sees.
     */
    public interface AppWidgetsColumns {
        public static final String TITLE = "title";
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String LANG = "lang";
        public static final String ENCODING = "encoding";
        public static final String UPDATE_FREQ = "update_freq";
        public static final String UPDATE_LOCATION = "update_location";
        /**
         * Integer values stored in the update_location column, which the schema declares INTEGER.
         */
        public static final int UPDATE_LOCATION_FALSE = 0;
        public static final int UPDATE_LOCATION_TRUE = 1;
        public static final int UPDATE_LOCATION_MANUAL = 2;
        public static final String UPDATE_STATUS = "update_status";
        /**
         * Integer values for the update_status column.
         */
        public static final int UPDATE_STATUS_FAILURE = 0;
        public static final int UPDATE_STATUS_OK = 1;
        /**
         * These column names are camel-cased, and SQLite matches column names case-insensitively,
         * so lastupdated would refer to the same column.
         */
        public static final String LAST_UPDATED = "lastUpdated";
        public static final String NEXT_UPDATE = "nextUpdate";
        //widgetclassic
        public static final String TEMP_UNIT = "temp_unit";
        public static final String CURRENT_TEMP = "current_temp";
        public static final String SKIN = "skin";
        public static final String CURRENT_HUMIDITY = "current_humidity";
        public static final String CURRENT_WIND = "current_wind";
        public static final String CURRENT_AMANECER = "current_amanecer";
        public static final String CURRENT_OCASO = "current_ocaso";
        public static final String CURRENT_FECHA_YEAR = "current_fecha_year";
        public static final String CURRENT_FECHA_MONTH = "current_fecha_month";
        public static final String CURRENT_FECHA_DAY = "current_fecha_day";
        public static final String CURRENT_FECHA_TIME = "current_fecha_time";
        public static final String CURRENT_ELEVACION = "current_elevacion";
        //metro lineas
        public static final String LINEA1_ICON = "linea1_icon";
        public static final String LINEA1_SEMAFORO = "linea1_semaforo";
        public static final String LINEA1_TXT = "linea1_txt";
        public static final String LINEA2_ICON = "linea2_icon";
        public static final String LINEA2_SEMAFORO = "linea2_semaforo";
        public static final String LINEA2_TXT = "linea2_txt";
        public static final String LINEA3_ICON = "linea3_icon";
        public static final String LINEA3_SEMAFORO = "linea3_semaforo";
        public static final String LINEA3_TXT = "linea3_txt";
        public static final String LINEA4_ICON = "linea4_icon";
        public static final String LINEA4_SEMAFORO = "linea4_semaforo";
        public static final String LINEA4_TXT = "linea4_txt";
        public static final String LINEA5_ICON = "linea5_icon";
        public static final String LINEA5_SEMAFORO = "linea5_semaforo";
        public static final String LINEA5_TXT = "linea5_txt";
        public static final String LINEA6_ICON = "linea6_icon";
        public static final String LINEA6_SEMAFORO = "linea6_semaforo";
        public static final String LINEA6_TXT = "linea6_txt";
        public static final String LINEA7_ICON = "linea7_icon";
        public static final String LINEA7_SEMAFORO = "linea7_semaforo";
        public static final String LINEA7_TXT = "linea7_txt";
        public static final String LINEA8_ICON = "linea8_icon";
        public static final String LINEA8_SEMAFORO = "linea8_semaforo";
        public static final String LINEA8_TXT = "linea8_txt";
        public static final String LINEA9_ICON = "linea9_icon";
        public static final String LINEA9_SEMAFORO = "linea9_semaforo";
        public static final String LINEA9_TXT = "linea9_txt";
        public static final String LINEA10_ICON = "linea10_icon";
        public static final String LINEA10_SEMAFORO = "linea10_semaforo";
        public static final String LINEA10_TXT = "linea10_txt";
        public static final String LINEA11_ICON = "linea11_icon";
        public static final String LINEA11_SEMAFORO = "linea11_semaforo";
        public static final String LINEA11_TXT = "linea11_txt";
        public static final String LINEA12_ICON = "linea12_icon";
        public static final String LINEA12_SEMAFORO = "linea12_semaforo";
        public static final String LINEA12_TXT = "linea12_txt";
        public static final String LINEAR_ICON = "linear_icon";
        public static final String LINEAR_SEMAFORO = "linear_semaforo";
        public static final String LINEAR_TXT = "linear_txt";
        public static final String LINEAML1_ICON = "lineaml1_icon";
        public static final String LINEAML1_SEMAFORO = "lineaml1_semaforo";
        public static final String LINEAML1_TXT = "lineaml1_txt";
        public static final String LINEAML2_ICON = "lineaml2_icon";
        public static final String LINEAML2_SEMAFORO = "lineaml2_semaforo";
        public static final String LINEAML2_TXT = "lineaml2_txt";
        public static final String LINEAML3_ICON = "lineaml3_icon";
        public static final String LINEAML3_SEMAFORO = "lineaml3_semaforo";
        public static final String LINEAML3_TXT = "lineaml3_txt";
        public static final String LINEA1DISPONIBLE = "linea1disponible";
        public static final String LINEA2DISPONIBLE = "linea2disponible";
        public static final String LINEA3DISPONIBLE = "linea3disponible";
        public static final String LINEA4DISPONIBLE = "linea4disponible";
        public static final String LINEA5DISPONIBLE = "linea5disponible";
        public static final String LINEA6DISPONIBLE = "line61disponible";
        public static final String LINEA7DISPONIBLE = "linea7disponible";
        public static final String LINEA8DISPONIBLE = "linea8disponible";
        public static final String LINEA9DISPONIBLE = "linea9disponible";
        public static final String LINEA10DISPONIBLE = "linea10disponible";
        public static final String LINEA11DISPONIBLE = "linea11disponible";
        public static final String LINEA12DISPONIBLE = "linea12disponible";
        public static final String LINEARDISPONIBLE = "lineardisponible";
        public static final String LINEAML1DISPONIBLE = "lineaml1disponible";
        public static final String LINEAML2DISPONIBLE = "lineaml2disponible";
        public static final String LINEAML3DISPONIBLE = "lineaml3disponible";
        public static final String LINEA1ENLACE = "linea1enlace";
        public static final String LINEA2ENLACE = "linea2enlace";
        public static final String LINEA3ENLACE = "linea3enlace";
        public static final String LINEA4ENLACE = "linea4enlace";
        public static final String LINEA5ENLACE = "linea5enlace";
        public static final String LINEA6ENLACE = "linea6enlace";
        public static final String LINEA7ENLACE = "linea7enlace";
        public static final String LINEA8ENLACE = "linea8enlace";
        public static final String LINEA9ENLACE = "linea9enlace";
        public static final String LINEA10ENLACE = "linea10enlace";
        public static final String LINEA11ENLACE = "linea11enlace";
        public static final String LINEA12ENLACE = "linea12enlace";
        public static final String LINEARENLACE = "linearenlace";
        public static final String LINEAML1ENLACE = "lineaml1enlace";
        public static final String LINEAML2ENLACE = "lineaml2enlace";
        public static final String LINEAML3ENLACE = "lineaml3enlace";
        //evento
        public static final String TITULO_EVENTO = "titulo_evento";
        public static final String FECHA = "fecha";
        public static final String HORA = "hora";
        public static final String DESCRIPCION = "descripcion";
        public static final String CHK1 = "chk1";
        public static final String CHK2 = "chk2";
        public static final String CHK3 = "chk3";
        public static final String CHK4 = "chk4";
        public static final String CHK5 = "chk5";
        public static final String CHK6 = "chk6";
        public static final String CHK7 = "chk7";
        public static final String CHK8 = "chk8";
        public static final String CHK9 = "chk9";
        public static final String CHK10 = "chk10";
        /**
         * The schema creates this column from the literal text tag rather than from this constant,
         * so the two strings must stay equal for code that uses TAG to reach the column.
         */
        public static final String TAG = "tag";
        public static final String MONAT = "monat";
        public static final String JAHR = "jahr";
        public static final String STUNDE = "stunde";
        public static final String MINUTE = "minute";
        public static final String CONFIGURED = "configured";
        /**
         * The value written to the configured INTEGER column. Nothing in the provider reads it;
         * other code compares against it.
         */
        public static final int CONFIGURED_TRUE = 1;
        public static final String MMDAY = "mmday";
        public static final String MMMONTH = "mmmonth";
        public static final String MMYEAR = "mmyear";
        public static final String MMHOUR = "mmhour";
        public static final String MMMINUTE = "mmminute";
        public static final String TACHAR1 = "tachar1";
        public static final String TACHAR2 = "tachar2";
        public static final String TACHAR3 = "tachar3";
        public static final String TACHAR4 = "tachar4";
        public static final String TACHAR5 = "tachar5";
        public static final String TACHAR6 = "tachar6";
        public static final String TACHAR7 = "tachar7";
        public static final String TACHAR8 = "tachar8";
        //ruta
        public static final String ORIGEN = "origen";
        public static final String DESTINO = "destino";
        public static final String TIEMPOS = "tiempos";
        public static final String ESTACIONES = "estaciones";
        public static final String RUTA = "ruta";
        public static final String ORIGEN1 = "origen1";
        public static final String DESTINO1 = "destino1";
        public static final String TIEMPOS1 = "tiempos1";
        public static final String ESTACIONES1 = "estaciones1";
        public static final String RUTA1 = "ruta1";
        //evento
        public static final String LINEA = "linea";
        public static final String STOP = "stop";
        public static final String DESTIN1 = "destin1";
        public static final String DESTIN2 = "destin2";
        public static final String DESTIN3 = "destin3";
        public static final String DESTIN4 = "destin4";
        public static final String DESTIN5 = "destin5";
        public static final String DESTIN6 = "destin6";
        public static final String LINEA1 = "linea1";
        public static final String LINEA2 = "linea2";
        public static final String LINEA3 = "linea3";
        public static final String LINEA4 = "linea4";
        public static final String LINEA5 = "linea5";
        public static final String LINEA6 = "linea6";
        public static final String DISTANCIA_DEF1 = "distancia_def1";
        public static final String DISTANCIA_DEF2 = "distancia_def2";
        public static final String DISTANCIA_DEF3 = "distancia_def3";
        public static final String DISTANCIA_DEF4 = "distancia_def4";
        public static final String DISTANCIA_DEF5 = "distancia_def5";
        public static final String DISTANCIA_DEF6 = "distancia_def6";
        public static final String TIEMPO_DEF1 = "tiempo_def1";
        public static final String TIEMPO_DEF2 = "tiempo_def2";
        public static final String TIEMPO_DEF3 = "tiempo_def3";
        public static final String TIEMPO_DEF4 = "tiempo_def4";
        public static final String TIEMPO_DEF5 = "tiempo_def5";
        public static final String TIEMPO_DEF6 = "tiempo_def6";
        //extra
        public static final String ELDIA = "eldia";
        public static final String ELMES = "elmes";
        public static final String ELANO = "elano";
        public static final String LAHORA = "lahora";
        public static final String ELMINUTO = "elminuto";
        public static final String TACHAR9 = "tachar9";
        public static final String MAL_UPDATE = "mal_update";
        public static final String TACHAR10 = "tachar10";
    }

    /**
     * Column names for the forecasts table. APPWIDGET_ID holds the _id of the owning appwidgets
     * row.
     */
    public interface ForecastsColumns {
        public static final String APPWIDGET_ID = "widgetId";
        public static final String ALERT = "alert";
        /**
         * Marks an alert row. Queries sort alert DESC, so when two rows have the same validStart,
         * an alert row (1) comes before a normal one (0).
         */
        public static final int ALERT_TRUE = 1;
        public static final String VALID_START = "validStart";
        public static final String TEMP_HIGH = "tempHigh";
        public static final String TEMP_LOW = "tempLow";
        public static final String CONDITIONS = "conditions";
        public static final String URL = "url";
        public static final String ICON_URL = "icon_url";
    }

    /**
     * Client-facing contract for the appwidgets table. It combines _id from BaseColumns with the
     * column names, so AppWidgets._ID and AppWidgets.TITLE resolve to _id and title.
     */
    public static class AppWidgets implements BaseColumns, AppWidgetsColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/" + TABLE_APPWIDGETS);
        /**
         * Twigs are the path segments that follow a widget id. The matcher patterns are built from
         * these same constants, so renaming one changes which URIs are accepted.
         */
        public static final String TWIG_FORECASTS = "forecasts";
        public static final String TWIG_FORECAST_AT = "forecast_at";

        /**
         * MIME types returned by getType: the dir type means many rows, and the item type means
         * one row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/appwidget";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/appwidget";
    }

    public static class Forecasts implements BaseColumns, ForecastsColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/" + TABLE_FORECASTS);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/forecast";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/forecast";
    }

    /**
     * Set once in onCreate and reused by every call. The helper caches the opened database, so
     * repeated getWritableDatabase calls do not reopen the file.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * Returns the number of rows removed. Only the four URI forms below are accepted; any other,
     * including forecasts/#, throws UnsupportedOperationException.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (LOGD) Log.d(TAG, "delete() with uri=" + uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String segment;
        long id;
        switch (sUriMatcher.match(uri)) {
            // Deletes from the whole table using the caller's selection. A null selection removes
            // every widget row but leaves their forecast rows in place.
            case APPWIDGETS:
                count = db.delete(TABLE_APPWIDGETS, selection, selectionArgs);
                break;
            case APPWIDGETS_ID:
                // The id segment matched #, so it always parses. The caller's selection and
                // selectionArgs are ignored in this branch.
                id = Long.parseLong(uri.getPathSegments().get(1));
                count = db.delete(TABLE_APPWIDGETS, BaseColumns._ID + "=" + id, null);
                // Also removes the widget's forecasts and adds both counts, so deleting a widget
                // that has three forecasts returns 4.
                count += db.delete(TABLE_FORECASTS, ForecastsColumns.APPWIDGET_ID + "=" + id, null);
                break;
            case APPWIDGETS_FORECASTS:
                id = Long.parseLong(uri.getPathSegments().get(1));
                // The caller's selection is wrapped in parentheses before the widget filter is
                // ANDed on. A selection like alert=1 OR validStart<5 becomes (alert=1 OR
                // validStart<5) AND widgetId=7, so it cannot reach other widgets' rows. A null
                // selection leaves just widgetId=7.
                segment = selection == null ? "" : "(" + selection + ") AND ";
                count = db.delete(TABLE_FORECASTS, segment + ForecastsColumns.APPWIDGET_ID + "=" + id, selectionArgs);
                break;
            case FORECASTS:
                // Applies across all widgets' forecasts, with no widget filter added.
                count = db.delete(TABLE_FORECASTS, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return count;
    }

    /**
     * Maps a matched URI to one of the MIME constants. APPWIDGETS_FORECAST_AT and unmatched URIs
     * are not listed here and throw IllegalStateException.
     */
    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case APPWIDGETS:
                return AppWidgets.CONTENT_TYPE;
            case APPWIDGETS_ID:
                return AppWidgets.CONTENT_ITEM_TYPE;
            // Forecasts listed under a widget share the directory type of the top-level forecasts
            // table.
            case APPWIDGETS_FORECASTS:
                return Forecasts.CONTENT_TYPE;
            case FORECASTS:
                return Forecasts.CONTENT_TYPE;
            case FORECASTS_ID:
                return Forecasts.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Returns the new row's URI, or null when SQLite reports failure with -1. Single-row URIs and
     * forecast_at are rejected with UnsupportedOperationException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (LOGD) Log.d(TAG, "insert() with uri=" + uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id;
        switch (sUriMatcher.match(uri)) {
            case APPWIDGETS:
                // The second argument names a column that SQLite sets to NULL when values is
                // empty, because an INSERT must list at least one column. When values has content,
                // the argument has no effect.
                id = db.insert(TABLE_APPWIDGETS, AppWidgetsColumns.TITULO_EVENTO, values);
                if (id != -1) {
                    return ContentUris.withAppendedId(AppWidgets.CONTENT_URI, id);
                }
                break;
            case APPWIDGETS_FORECASTS:
                // The widget id from the path overwrites any widgetId already in values. values is
                // modified in place, so the caller sees the added entry afterwards, and a null
                // values throws NullPointerException here.
                values.put(ForecastsColumns.APPWIDGET_ID, Long.parseLong(uri.getPathSegments().get(1)));
                id = db.insert(TABLE_FORECASTS, ForecastsColumns.CONDITIONS, values);
                if (id != -1) {
                    return ContentUris.withAppendedId(Forecasts.CONTENT_URI, id);
                }
                break;
            case FORECASTS:
                // Unlike the nested form, this form requires the caller to supply widgetId.
                // Without it the row gets a NULL widgetId, which no per-widget query or delete
                // will match.
                id = db.insert(TABLE_FORECASTS, ForecastsColumns.CONDITIONS, values);
                if (id != -1) {
                    return ContentUris.withAppendedId(Forecasts.CONTENT_URI, id);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return null;
    }

    /**
     * Only builds the helper. The database file is created or opened on the first read or write
     * call, so provider startup does no disk work. Returning true reports a successful load.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Returns a cursor that the caller must close. Each branch sets the table and a fixed row
     * filter, which SQLiteQueryBuilder ANDs with the caller's selection.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (LOGD) Log.d(TAG, "query() with uri=" + uri);
        // SQLiteOpenHelper normally returns the same writable instance here, falling back to
        // read-only only when the database cannot be opened for writing.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String id;
        // Stays null, meaning no LIMIT, except in the forecast_at branch.
        String limit = null;
        switch (sUriMatcher.match(uri)) {
            case APPWIDGETS:
                qb.setTables(TABLE_APPWIDGETS);
                break;
            case APPWIDGETS_ID:
                id = uri.getPathSegments().get(1);
                qb.setTables(TABLE_APPWIDGETS);
                // id comes straight from the path. The # pattern restricts it to digits, which
                // keeps this concatenated filter purely numeric.
                qb.appendWhere(BaseColumns._ID + "=" + id);
                break;
            case APPWIDGETS_FORECASTS:
                id = uri.getPathSegments().get(1);
                qb.setTables(TABLE_FORECASTS);
                qb.appendWhere(ForecastsColumns.APPWIDGET_ID + "=" + id);
                // The caller's sortOrder is replaced, so a widget's forecasts always come earliest
                // validStart first, with alerts before normal rows at the same start.
                sortOrder = ForecastsColumns.VALID_START + " ASC, " + ForecastsColumns.ALERT + " DESC";
                break;
            case APPWIDGETS_FORECAST_AT:
                id = uri.getPathSegments().get(1);
                // parsed as a number so the free-form path segment cannot inject SQL into the sort order
                long forecastTime = Long.parseLong(uri.getPathSegments().get(3));
                qb.setTables(TABLE_FORECASTS);
                qb.appendWhere(ForecastsColumns.APPWIDGET_ID + "=" + id);
                // Orders rows by their distance from the requested time and keeps only one, which
                // yields the nearest forecast. With validStart values 1000 and 2000 and a request
                // for 1700, the distances are 700 and 300, so the 2000 row is returned. On a tie
                // in distance, the alert row wins through the second sort key.
                sortOrder = "ABS(" + ForecastsColumns.VALID_START + " - " + forecastTime + ") ASC, "
                        + ForecastsColumns.ALERT + " DESC";
                limit = "1";
                break;
            case FORECASTS:
                qb.setTables(TABLE_FORECASTS);
                break;
            case FORECASTS_ID:
                id = uri.getPathSegments().get(1);
                qb.setTables(TABLE_FORECASTS);
                qb.appendWhere(BaseColumns._ID + "=" + id);
                break;
        }
        // groupBy and having are always null here.
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    /**
     * Returns the count of changed rows. Nested forecast URIs and forecasts/# throw
     * UnsupportedOperationException, so a single forecast is changed through FORECASTS with a
     * selection on _id.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (LOGD) Log.d(TAG, "update() with uri=" + uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long appwidgetId;
        switch (sUriMatcher.match(uri)) {
            case APPWIDGETS:
                return db.update(TABLE_APPWIDGETS, values, selection, selectionArgs);
            case APPWIDGETS_ID:
                appwidgetId = Long.parseLong(uri.getPathSegments().get(1));
                // The caller's selection and selectionArgs are dropped, and only the id from the
                // path picks the row, so an update on appwidgets/7 changes at most one row.
                return db.update(TABLE_APPWIDGETS, values, BaseColumns._ID + "=" + appwidgetId, null);
            case FORECASTS:
                return db.update(TABLE_FORECASTS, values, selection, selectionArgs);
            default:
                throw new UnsupportedOperationException();
        }
    }
}
