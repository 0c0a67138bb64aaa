/*
 * Robolectric tests of MainActivity: the province list, the settings menu, the interstitial ad's
 * lifecycle, and what a tap on a province does. Before each test a local PriceSite is started over
 * a fresh temporary folder, and the JVM proxy is pointed at it, so the app's price requests are
 * answered by pages that page() writes. Tapping a province should fetch its page in the background
 * and start Answer with the prices in the "answer" string-array extra. A missing page or no
 * network should instead give an alert and start nothing. nextStarted() polls the main looper
 * until such an intent appears or time runs out.
 */
package tw.velrorel.gas_pricecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pricesite.PriceSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit gives every test its own empty folder and deletes it afterwards, so a page written by
	 * one test never serves another.
	 */
	@Rule
	public TemporaryFolder pages = new TemporaryFolder();

	private PriceSite site;

	@Before
	public void startSite() throws Exception {
		site = new PriceSite(pages.getRoot().toPath());
		// These are set before any activity starts, so the app's HTTP requests reach this test's
		// server. The server binds a port the OS chooses, so the port is read back from it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.port()));
	}

	@After
	public void stopSite() {
		// Frees this test's server; the next @Before overwrites the proxy properties with the new
		// port.
		site.stop();
	}

	@Test
	public void listsTheProvinces() {
		ListAdapter provinces = listView(start().get()).getAdapter();

		assertEquals(32, provinces.getCount());
		assertEquals("北京", provinces.getItem(0));
		assertEquals("天津", provinces.getItem(2));
		assertEquals("深圳", provinces.getItem(31));
	}

	@Test
	public void optionsMenuHoldsSettings() {
		MainActivity main = start().get();
		Menu menu = new RoboMenu(main);

		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		assertEquals("设置", menu.getItem(0).getTitle());
	}

	@Test
	public void showsTheInterstitialOnlineAndReleasesIt() {
		ActivityController<MainActivity> main = start();

		// The stub interstitial reports a received ad inside loadAd, so this log entry exists as
		// soon as setup returns. After destroy the activity is expected to null its field.
		assertEquals("VpadnReceiveAd", ShadowLog.getLogsForTag("Interstitial").get(0).msg);
		assertNotNull(ReflectionHelpers.getField(main.get(), "interstitialAd"));
		main.destroy();
		assertNull(ReflectionHelpers.getField(main.get(), "interstitialAd"));
	}

	@Test
	public void requestsNoAdOffline() {
		// Offline is set before start(), because the ad request is decided during setup.
		offline();
		MainActivity main = start().get();

		assertEquals(0, ShadowLog.getLogsForTag("Interstitial").size());
		assertNull(ReflectionHelpers.getField(main, "interstitialAd"));
	}

	@Test
	public void showsFourPricesForAProvince() throws Exception {
		// There are five prices but only the first four are expected, paired in order with 90#,
		// 93#, 97# and 0#. The trailing 9.99 must be ignored.
		page("tianjin.htm", "7.01", "7.52", "8.03", "7.14", "9.99");

		assertEquals(Arrays.asList("7.01 90#汽油", "7.52 93#汽油", "8.03 97#汽油", "7.14 0#柴油"), rows(pick(2)));
	}

	@Test
	public void showsThreePricesForBeijing() throws Exception {
		page("beijing.htm", "7.21", "7.67", "7.30", "9.99");

		assertEquals(Arrays.asList("7.21 92#汽油", "7.67 95#汽油", "7.30 0#柴油"), rows(pick(0)));
	}

	@Test
	public void eachQueuedTapFetchesItsOwnProvince() throws Exception {
		page("tianjin.htm", "7.01", "7.52", "8.03", "7.14");
		page("beijing.htm", "7.21", "7.67", "7.30");
		List<Runnable> queued = new ArrayList<Runnable>();
		// Fetch tasks are collected here instead of run, so both taps are queued before either
		// fetch happens; then they run in tap order on this thread.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		MainActivity main = start().get();
		shadowOf(listView(main)).performItemClick(2);
		shadowOf(listView(main)).performItemClick(0);
		for (Runnable task : queued) {
			task.run();
		}

		assertEquals(3, answer(main).length); // the latest started screen comes first: 北京
		assertEquals(4, answer(main).length); // then 天津
	}

	@Test
	public void alertsAndOpensNothingForAMissingPage() {
		MainActivity main = start().get();
		// No page for position 1 is ever written, so the server answers 404.
		shadowOf(listView(main)).performItemClick(1);

		assertNull(nextStarted(main, 2000));
		assertEquals("读取失败，请再试一次!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void alertsAndOpensNothingOffline() throws Exception {
		page("tianjin.htm", "7.01", "7.52", "8.03", "7.14");
		offline();
		MainActivity main = start().get();
		shadowOf(listView(main)).performItemClick(2);

		// The alert is checked right after the tap, without idling, and only afterwards does the
		// test wait for an intent.
		assertEquals("没有网路连线，请再试一次!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(nextStarted(main, 1000));
	}

	private static ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static ListView listView(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	private static void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Writes a page in GBK with one price per line, alternating the plain and the span form. */
	private void page(String name, String... prices) throws Exception {
		StringBuilder html = new StringBuilder("<html><body><table>\n");
		for (int i = 0; i < prices.length; i++) {
			html.append("<tr><td>油价</td>\n").append(i % 2 == 0
					? "<td class=\"jiage\">" + prices[i] + "</td></tr>\n"
					: "<td><span class=\"jiage\">" + prices[i] + "</span></td></tr>\n");
		}
		Files.write(pages.getRoot().toPath().resolve(name), html.append("</table></body></html>\n")
				.toString().getBytes(Charset.forName("GBK")));
	}

	/** Clicks a province and opens the Answer screen that MainActivity starts. */
	private static Answer pick(int position) {
		MainActivity main = start().get();
		shadowOf(listView(main)).performItemClick(position);
		// Waits up to ten seconds, because the page is fetched off the main thread.
		Intent answer = nextStarted(main, 10000);
		assertEquals(Answer.class.getName(), answer.getComponent().getClassName());
		// Answer is built from the started intent so it reads the extras MainActivity put there.
		return Robolectric.buildActivity(Answer.class, answer).setup().get();
	}

	private static String[] answer(MainActivity main) {
		// Does not idle or wait. If no activity was started, the null intent throws here.
		return shadowOf(main).getNextStartedActivity().getStringArrayExtra("answer");
	}

	private static Intent nextStarted(MainActivity main, long millis) {
		long end = System.currentTimeMillis() + millis;
		Intent intent = null;
		while (intent == null && System.currentTimeMillis() < end) {
			// Idling runs whatever the background fetch has posted to the main thread; yield gives
			// that thread time to proceed. On timeout null is returned, which the failure tests
			// assert.
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(main).getNextStartedActivity();
			Thread.yield();
		}
		return intent;
	}

	private static List<String> rows(Answer answer) {
		ListView list = listView(answer);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh (null convertView) and its two text views are joined with a
			// space, e.g. "7.01 90#汽油".
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return rows;
	}
}
