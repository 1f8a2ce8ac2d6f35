/*
 * Tests the incident and news screens: the three tabs of Metro_NewsIncidencias (line-status grid,
 * tweets and news), EMT_Incidencias, and the two tabs of Blasa_Incidentes. The screens load in
 * background tasks, so loaded and tap poll for an adapter or a dialog before anything is asserted.
 * route replaces the default ProxySelector, either to record which threads fetch or to aim every
 * fetch at a socket that never answers or at a closed port. normalRoute restores the selector
 * after each test. Some tests also check that leaving a screen mid-load dismisses its progress
 * dialog.
 */
package com.torreren.rob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Metro line status, tweets and news; EMT and interurban notices, read from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class IncidentsTest {

    static TabHost hub() {
        return ((Metro_NewsIncidencias) WebPagesTest.open(Metro_NewsIncidencias.class)).getTabHost();
    }

    /** The screen's list or grid once its task has given it an adapter. */
    static AdapterView<?> loaded(Activity a, int id) throws Exception {
        AdapterView<?> list = a.findViewById(id);
        // The adapter is set only when the loading task finishes, so null means the screen is
        // still loading.
        DataUpdateTest.await(() -> list.getAdapter() != null);
        return list;
    }

    /** The adapter's items, as the type the caller expects of them. */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(AdapterView<?> list) {
        List<T> rows = new ArrayList<T>();
        // getItem returns Object, and erasure turns the cast into a no-op. A wrong T therefore
        // fails only where the caller uses an element.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((T) list.getAdapter().getItem(i));
        return rows;
    }

    /** Taps the row and waits for the dialog that follows the progress dialog, if any. */
    static Dialog tap(AdapterView<?> list, int row) throws Exception {
        // No child view is passed; the position and the id are both the row index.
        list.performItemClick(null, row, row);
        // The wait ends when the latest dialog is not a ProgressDialog, or when that progress
        // dialog has closed. If the tap opens nothing, the earlier, now closed, loading dialog is
        // what comes back.
        DataUpdateTest.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Captured when the class loads, before any test swaps the selector, so that normalRoute can
     * put it back.
     */
    private static final ProxySelector NORMAL = ProxySelector.getDefault();

    /** Sends every fetch through that proxy and notes the thread that asks for it; the normal route comes back after the test. */
    static List<Thread> route(Proxy proxy) {
        // Synchronized because fetching threads add to the list while the test thread reads it.
        List<Thread> askers = Collections.synchronizedList(new ArrayList<Thread>());
        ProxySelector.setDefault(new ProxySelector() {
            // Every URI gets the same single proxy, and connectFailed does nothing.
            @Override public List<Proxy> select(URI uri) { askers.add(Thread.currentThread()); return Collections.singletonList(proxy); }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        return askers;
    }

    @After
    public void normalRoute() {
        // Without this, a proxy set by one test would carry over into later tests in the same JVM.
        ProxySelector.setDefault(NORMAL);
    }

    static int image(GridView grid, int cell, int id) {
        // Builds a fresh cell from the adapter instead of reading a shown child, then reports the
        // resource the image was created from.
        View v = grid.getAdapter().getView(cell, null, grid);
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lineStatusGridShowsEachLightAndTheTappedLinesIncident() throws Exception {
        Activity status = HomeTest.child(hub(), "disruptions");
        GridView grid = (GridView) loaded(status, R.id.gridView1);
        // There are sixteen cells: twelve numbered lines, Ramal and three ML lines. Cell 11 is
        // therefore L12 and cell 12 is Ramal.
        assertEquals(Arrays.asList("L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8", "L9", "L10", "L11", "L12", "Ramal", "ML1", "ML2", "ML3"), rows(grid));
        // imageView2 is each cell's status light: green for L1, an alert for L2 and amber for L5.
        // imageView1 is the line badge.
        assertEquals(R.drawable.sem_verde, image(grid, 0, R.id.imageView2));
        assertEquals(R.drawable.alerta, image(grid, 1, R.id.imageView2));
        assertEquals(R.drawable.sem_amarillo, image(grid, 4, R.id.imageView2));
        assertEquals(R.drawable.l12, image(grid, 11, R.id.imageView1));
        assertEquals(R.drawable.lramal, image(grid, 12, R.id.imageView1));
        // A tap shows the line's incident as a toast. L3, which has no incident, shows
        // sin_incidencias instead.
        grid.performItemClick(null, 1, 1);
        assertEquals("Service suspended between Sol and Cuatro Caminos due to works", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 2, 2);
        assertEquals(status.getString(R.string.sin_incidencias), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 4, 4);
        assertEquals("Slow service between Alonso Mart\u00ednez and Callao", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tweetsListTheOfficialRowFirstAndDropRepliesWithoutTheHashtag() throws Exception {
        // NO_PROXY keeps connections direct; the selector only records which threads ask for a
        // route.
        List<Thread> fetchers = route(Proxy.NO_PROXY);
        Activity tweets = HomeTest.child(hub(), "schema");
        List<Object> rows = rows(loaded(tweets, android.R.id.list));
        assertFalse(fetchers.isEmpty());
        assertFalse(fetchers.contains(Looper.getMainLooper().getThread()));
        // Row 0 is the fixed header line and three tweets follow. The last row is a reply that
        // carries the hashtag.
        assertEquals(tweets.getString(R.string.tweet_oficial) + "\n", rows.get(0));
        assertEquals(4, rows.size());
        assertTrue(((String) rows.get(1)).startsWith("- Circulaci\u00f3n interrumpida en L\u00ednea 2"));
        assertEquals("- @viajera_l10 La L\u00ednea 10 funciona con normalidad #metrodemadrid\n", rows.get(3));
    }

    @Test
    public void newsListsDatedItemsShowsEachArticleAloneAndRefreshReloads() throws Exception {
        Metro_Incidencias news = (Metro_Incidencias) HomeTest.child(hub(), "carto");
        ListView list = (ListView) loaded(news, android.R.id.list);
        List<Object> items = rows(list);
        // Each item is the date, a colon, the title and a trailing newline, listed in the order
        // they were fetched.
        assertEquals(Arrays.asList("12/03/2024: Metro closes line 2 between Sol and Cuatro Caminos this summer.\n",
                "05/03/2024: New lifts at Callao station.\n"), items);

        // The article body is shown in an AlertDialog, with each paragraph followed by a blank
        // line and a tab.
        AlertDialog article = (AlertDialog) tap(list, 0);
        assertEquals("The works improve access to six stations.\n\n\tA special bus service links the closed stations.\n\n\t",
                shadowOf(article).getMessage().toString());
        // The first article is closed before the second is tapped, so that the latest dialog is
        // the new one.
        MetroRouteTest.press(article, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Callao station opens four new lifts.\n\n\t", shadowOf((AlertDialog) tap(list, 1)).getMessage().toString());

        Adapter before = list.getAdapter();
        assertEquals(2, list.getChildCount());
        // Menu item 1 clears the list's shown rows at once. Comparing with the saved adapter tells
        // the reloaded list apart from the old one.
        shadowOf(news).clickMenuItem(1);
        assertEquals(0, list.getChildCount());
        DataUpdateTest.await(() -> list.getAdapter() != null && list.getAdapter() != before);
        assertEquals(items, rows(list));
    }

    @Test
    public void leavingAStatusOrNewsScreenWhileItLoadsClosesItsProgressDialog() throws Exception {
        // Port 0 picks a free port. Connections queue in the backlog but are never accepted, so
        // each screen is still loading when it is left.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        route(new Proxy(Proxy.Type.HTTP, silent.getLocalSocketAddress()));
        List<Activity> left = new ArrayList<Activity>();
        try {
            for (Class<? extends Activity> screen : Arrays.asList(Metro_Incidencias_Lineas.class, Metro_Incidencias_Widget.class, Metro_Incidencias.class)) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
                // Right after setup, the latest dialog is the screen's loading dialog.
                Dialog loading = ShadowDialog.getLatestDialog();
                left.add(c.pause().stop().destroy().get());
                assertFalse(loading.isShowing());
            }
        } finally {
            // Closing the socket ends the pending fetches. The loop then waits until each screen
            // that was left has set an adapter, so no task keeps running into the next test.
            silent.close();
            for (Activity a : left) loaded(a, a instanceof Metro_Incidencias ? android.R.id.list : R.id.gridView1);
        }
    }

    @Test
    public void emtNoticesShowTheirAffectedLinesAndOfferThePdf() throws Exception {
        Activity emt = WebPagesTest.open(EMT_Incidencias.class);
        ListView list = (ListView) loaded(emt, android.R.id.list);
        // Row 0 is a section header, and each notice follows with a dash prefix.
        assertEquals(Arrays.asList("Incidencias de Servicio", "- Corte de la Gran V\u00eda por la Cabalgata de Reyes",
                "- Desv\u00edo por obras en la glorieta de Atocha", "- Horario de verano en las l\u00edneas universitarias"), rows(list));

        AlertDialog notice = (AlertDialog) tap(list, 1);
        // The notice dialog lists the affected lines after the affected_lines label. Its neutral
        // button then opens the notice's PDF through ACTION_VIEW.
        assertTrue(shadowOf(notice).getMessage().toString().contains(
                emt.getString(R.string.affected_lines) + ":\nL\u00ednea 1 L\u00ednea 2 L\u00ednea 46 L\u00ednea 74 L\u00ednea 133\n"));
        assertTrue(notice.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        MetroRouteTest.press(notice, AlertDialog.BUTTON_NEUTRAL);
        Intent view = shadowOf(emt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.emtmadrid.es/Documentos/Incidencias/corte-gran-via.pdf", view.getDataString());
    }

    @Test
    public void emtHeaderRowOpensNothingAndANoticeWithoutLinesOrPdfSaysSo() throws Exception {
        Activity emt = WebPagesTest.open(EMT_Incidencias.class);
        ListView list = (ListView) loaded(emt, android.R.id.list);
        // Tapping the header opens no dialog, so tap returns the earlier loading ProgressDialog.
        assertTrue(tap(list, 0) instanceof ProgressDialog);
        AlertDialog notice = (AlertDialog) tap(list, 3);
        String message = shadowOf(notice).getMessage().toString();
        // The last notice has no lines and no PDF. Its message is the title with a full stop, then
        // mas_info, and the neutral button is disabled.
        assertTrue(message.startsWith("- Horario de verano en las l\u00edneas universitarias.\n\n" + emt.getString(R.string.mas_info)));
        assertFalse(notice.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
    }

    @Test
    public void leavingTheEmtNoticesWhileTheirListLoadsClosesItsProgressDialog() {
        // The paused executor never runs the AsyncTask, so the loading dialog is still showing
        // when the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<EMT_Incidencias> emt = Robolectric.buildActivity(EMT_Incidencias.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        emt.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    /** Taps the row of the notice list and opens the screen it starts, checking it shows that notice. */
    static String opened(Activity screen, int row) throws Exception {
        ListView list = (ListView) loaded(screen, android.R.id.list);
        list.performItemClick(null, row, row);
        // A tap starts Blasa_Incidencias_WV with the notice address in the "key" extra. The page
        // built from that intent must load exactly that address.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Blasa_Incidencias_WV.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(Blasa_Incidencias_WV.class, intent).setup().get();
        assertEquals(intent.getStringExtra("key"), WebPagesTest.loaded(page));
        return intent.getStringExtra("key");
    }

    @Test
    public void interurbanTabsListTheirNoticesAndOpenTheTappedOne() throws Exception {
        TabHost tabs = ((Blasa_Incidentes) WebPagesTest.open(Blasa_Incidentes.class)).getTabHost();
        // The tabs are reached by the tags "schema" and "carto", the same tags the hub uses.
        Activity arriva = HomeTest.child(tabs, "schema");
        assertEquals("https://arrivamadrid.es/en/news/alerts/timetable-fuenlabrada", opened(arriva, 1));
        assertEquals(Arrays.asList("-> Line 531 diverted in Navalcarnero due to works", "-> New timetable for line 496 in Fuenlabrada"),
                rows((ListView) arriva.findViewById(android.R.id.list)));

        Activity interbus = HomeTest.child(tabs, "carto");
        assertEquals("https://madrid.interbus.es/web/guest/detalle-contenido/-/cortes-arganda", opened(interbus, 0));
        // Rows from this tab carry the list_linea_blasa label between the dash and the title.
        String prefix = "- " + interbus.getString(R.string.list_linea_blasa) + " ";
        assertEquals(Arrays.asList(prefix + "Cortes de tr\u00e1fico en Arganda del Rey por fiestas",
                prefix + "Parada provisional de la l\u00ednea 337 en Rivas-Vaciamadrid"), rows((ListView) interbus.findViewById(android.R.id.list)));
    }

    @Test
    public void withTheSitesDownEachScreenShowsItsNoDataView() throws Exception {
        // The socket is closed right after the proxy is aimed at its port, so every fetch is
        // refused at once.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        route(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closed.getLocalPort())));
        closed.close();
        for (Class<? extends Activity> screen : Arrays.asList(Metro_Incidencias_Lineas.class, Metro_Incidencias.class,
                Metro_Incidencias_Tweet.class, EMT_Incidencias.class, Blasa_Arriva.class, Blasa_Interbus.class)) {
            // Each screen must show its emptyElement view once its fetch fails.
            View empty = WebPagesTest.open(screen).findViewById(R.id.emptyElement);
            DataUpdateTest.await(() -> empty.getVisibility() == View.VISIBLE);
        }
    }
}
