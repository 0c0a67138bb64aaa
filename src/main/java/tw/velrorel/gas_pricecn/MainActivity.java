/*
 * Lists provinces and, when one is tapped, fetches that province's fuel prices from a web page and
 * opens Answer with them. A tap stores the row index and starts a background task, which shows a
 * progress dialog and calls getter off the UI thread. getter fills the shared ans field by
 * scanning the GBK-encoded page line by line for price cells, and the task then starts Answer if
 * ans is non-null. An interstitial ad is requested at startup when a network is up and shown as
 * soon as it arrives.
 */
package tw.velrorel.gas_pricecn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vpadn.ads.VpadnAd;
import com.vpadn.ads.VpadnAdListener;
import com.vpadn.ads.VpadnAdRequest;
import com.vpadn.ads.VpadnInterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity implements VpadnAdListener {

	ListView listView;
	/**
	 * Written by getter on the background thread and read right after it by doInBackground;
	 * alertFailure sets it to null on failure.
	 */
	String[] ans;

	private VpadnInterstitialAd interstitialAd;
	private String interstitialBannerId = "YOUR_VPADN_BANNER_ID";

	String[] mStrings = { "北京", "上海(国IV)", "天津", "重庆", "福建", "甘肃", "广东(III)", "广西",
			"贵州", "海南", "河北", "河南", "湖北", "湖南", "吉林", "江苏", "江西", "辽宁", "内蒙古",
			"安徽", "宁夏", "青海", "山东", "陕西", "山西", "四川", "西藏", "黑龙江", "新疆", "云南",
			"浙江", "深圳" };
	/**
	 * Page names kept in step with mStrings, both 32 entries long, so a list position picks its
	 * page; for example, position 2 selects tianjin.htm.
	 */
	String[] mStrings2 = { "beijing.htm", "shanghai.htm", "tianjin.htm",
			"chongqing.htm", "fujian.htm", "gansu.htm", "guangdong.htm",
			"guangxi.htm", "guizhou.htm", "hainan.htm", "hebei.htm",
			"henan.htm", "hubei.htm", "hunan.htm", "jilin.htm", "jiangsu.htm",
			"jiangxi.htm", "liaoning.htm", "neimenggu.htm", "anhui.htm",
			"ningxia.htm", "qinghai.htm", "shandong.htm", "shanxi-3.htm",
			"shanxi.htm", "sichuan.htm", "xizang.htm", "heilongjiang.htm",
			"xinjiang.htm", "yunnan.htm", "zhejiang.htm", "shenzhen.htm" };

	/**
	 * Last tapped row, copied by each background task when it is constructed.
	 */
	int position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// findviews must run before set, because set attaches the adapter to the view that
		// findviews looks up.
		findviews();
		set();

		// Without a network no ad object is made and interstitialAd stays null, which onDestroy
		// checks for.
		if(haveInternet()){
			interstitialAd = new VpadnInterstitialAd(this,interstitialBannerId,"TW");
			interstitialAd.setAdListener(this);

			VpadnAdRequest request = new VpadnAdRequest();
			interstitialAd.loadAd(request);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onVpadnDismissScreen(VpadnAd ad) {

	}

	@Override
	public void onVpadnFailedToReceiveAd(VpadnAd ad,
			VpadnAdRequest.VpadnErrorCode errorCode) {

	}

	@Override
	public void onVpadnLeaveApplication(VpadnAd ad) {

	}

	@Override
	public void onVpadnPresentScreen(VpadnAd ad) {

	}

	@Override
	public void onVpadnReceiveAd(VpadnAd ad) {
		// Shows the ad only when the callback is for the interstitial created in onCreate.
		if (ad == interstitialAd) {
			Log.d("Interstitial", "VpadnReceiveAd");
			interstitialAd.show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
	}

	class background extends AsyncTask<Void, Void, Void> {

		/**
		 * Built with the task on the UI thread in the click handler; onPostExecute dismisses it
		 * even when it was never shown.
		 */
		private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		/**
		 * Copying the index here means a later tap that starts another task cannot change which
		 * page this task fetches.
		 */
		private int position = MainActivity.this.position;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// With no network the alert replaces the progress dialog, and doInBackground does
			// nothing.
			if (haveInternet()) {
				dialog.setTitle("读取中");
				dialog.setMessage("清稍后...");
				dialog.show();
			} else {
				AlertDialog dialog2 = new AlertDialog.Builder(
						MainActivity.this).setTitle("歐喔！")
						.setMessage("没有网路连线，请再试一次!").create();
				dialog2.show();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (haveInternet()) {
				// getter runs here, off the UI thread. The answer screen then opens with whatever
				// ans holds, even if some entries are still null; a failed read leaves ans null
				// and opens nothing.
				getter(position);
				if (ans != null) {
					Intent intent = new Intent(MainActivity.this,
							Answer.class);
					Bundle bData = new Bundle();
					bData.putStringArray("answer", ans);
					intent.putExtras(bData);
					MainActivity.this.startActivity(intent);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();

		}

	}

	// Province 0 lists three fuel prices, all others list four.
	private void getter(int position) {
		HttpURLConnection urlConnection = null;
		// Both branches run the same scan; they differ only in the array size and the count that
		// stops it.
		if (haveInternet() && position != 0) {

			ans = new String[4];
			Log.v("aa", "有網路");
			try {
				URL url = new URL("http://oil.usd-cny.com/" + mStrings2[position]);
				urlConnection = (HttpURLConnection) url.openConnection();

				// A 5000 ms timeout raises an IOException, caught below, which clears ans.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				urlConnection.connect();
				// If the host of the connection's URL differs from the one requested, nothing is
				// read, and ans keeps its null slots, so Answer still opens.
				if (!url.getHost().equals(urlConnection.getURL().getHost())) {
					Log.v("aa", "位址錯誤");
				} else {

					String line;
					BufferedReader br = new BufferedReader(new InputStreamReader(
							urlConnection.getInputStream(), "GBK"));
					boolean print = false;
					int count = 0;
					while (true) {
						line = br.readLine();
						if (line == null) {
							break;
						}
						Log.v("ab", line);
						// A price line has jiage"> somewhere after its first character and ends
						// the cell with either </span></td> or </td>.
						if (line.indexOf("jiage\">") > 0
								&& (line.indexOf("</span></td>") > 0 || line
										.indexOf("</td>") > 0)) {
							Log.v("aa", "開始下載");
							String string;
							// The </span></td> form is checked first because such a line also
							// contains </td>, and cutting there would leave </span> in the price.
							if (line.indexOf("</span></td>") > 0) {
								// Offset 7 is the length of jiage">, so the cut starts just after
								// the tag; for example, <td class="jiage">7.85</td> gives 7.85.
								string = line.substring(line.indexOf("jiage") + 7,
										line.indexOf("</span></td>"));
								ans[count] = string;
								count++;
							} else {

								string = line.substring(line.indexOf("jiage") + 7,
										line.indexOf("</td>"));
								ans[count] = string;
								count++;
							}
							// The flag is set and checked in the same pass, so the loop ends right
							// after the fourth price and a fifth match never indexes past the
							// array. Fewer matches leave the remaining slots null.
							if (count == 4)
								print = true;
						}
						if (print == true && line != null && line != "") {

							break;
						}

					}
					Log.v("aa", "下載結束");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("aa", e.toString());
				alertFailure("读取失败，请再试一次!");
			} finally {
				// Runs after a successful read, a host mismatch or an IOException.
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}

		else if(haveInternet() && position == 0){
			// Same scan as the branch above, with three slots and a stop at count 3.
			ans = new String[3];
			Log.v("aa", "有網路");
			try {
				URL url = new URL("http://oil.usd-cny.com/" + mStrings2[position]);
				urlConnection = (HttpURLConnection) url.openConnection();

				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				urlConnection.connect();
				if (!url.getHost().equals(urlConnection.getURL().getHost())) {
					Log.v("aa", "位址錯誤");
				} else {

					String line;
					BufferedReader br = new BufferedReader(new InputStreamReader(
							urlConnection.getInputStream(), "GBK"));
					boolean print = false;
					int count = 0;
					while (true) {
						line = br.readLine();
						if (line == null) {
							break;
						}
						if (line.indexOf("jiage\">") > 0
								&& (line.indexOf("</span></td>") > 0 || line
										.indexOf("</td>") > 0)) {
							Log.v("aa", "開始下載");
							String string;
							if (line.indexOf("</span></td>") > 0) {
								string = line.substring(line.indexOf("jiage") + 7,
										line.indexOf("</span></td>"));
								ans[count] = string;
								count++;
							} else {

								string = line.substring(line.indexOf("jiage") + 7,
										line.indexOf("</td>"));
								ans[count] = string;
								count++;
							}
							if (count == 3)
								print = true;
						}
						if (print == true && line != null && line != "") {

							break;
						}

					}
					Log.v("aa", "下載結束");
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("aa", e.toString());
				alertFailure("读取失败，请再试一次!");
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}

		else {
			// Reached when no network is up at the moment of the call; the alert also clears ans.
			alertFailure("沒有網路連線，請再試一次!");
		}

	}

	// Clears ans, so no answer screen opens, and tells the user on the UI thread; getter runs off it.
	private void alertFailure(final String message) {
		ans = null;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(MainActivity.this)
				.setTitle("喔歐!").setMessage(message)
				.show();
			}
		});
	}

	public boolean haveInternet() {

		// True only when an active network exists and reports itself both connected and available.
		// The task calls this again before each step, so a network that drops between steps is
		// caught at the next check.
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			result = false;
		} else {
			if (!info.isAvailable()) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	private void set() {
		// Row positions equal mStrings indexes, which getter then uses to pick the page from
		// mStrings2.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, mStrings);

		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Store the clicked index in the field that each new task copies when it is made.
				MainActivity.this.position = position;
				new background().execute();

			}
		});
	}
	private void findviews() {
		listView = findViewById(R.id.listView1);
	}




}
