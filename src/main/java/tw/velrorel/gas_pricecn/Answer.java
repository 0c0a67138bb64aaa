/*
 * Shows the fuel prices passed in the "answer" string array of the starting intent as a two-line
 * list, pairing each price with a fuel label by index. The array length picks the label set: more
 * than three entries use the four-label kind array, and three or fewer use the three-label kind2
 * array.
 */
package tw.velrorel.gas_pricecn;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class Answer extends Activity{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);

		Bundle bundle = this.getIntent().getExtras();
		String[] ans= bundle.getStringArray("answer");
			
		String[] kind = { "90#汽油", "93#汽油", "97#汽油", "0#柴油" };
		String[] kind2 = { "92#汽油", "95#汽油", "0#柴油" };
		
		
		ListView listView = findViewById(R.id.listView1);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		if(ans.length>3){
			Log.v("aa", String.valueOf(ans.length));
			for (int i = 0; i < ans.length; i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("kind", kind[i]);
				item.put("answer",ans[i]);
				list.add(item);
			}
		}else{
			for (int i = 0; i < ans.length; i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("kind", kind2[i]);
				item.put("answer",ans[i]);
				list.add(item);
			}
		}

		// The key order puts the price on the first text line and its fuel label on the second
		// line of each row.
		SimpleAdapter adapter = new SimpleAdapter(
				this, 
				list, 
				android.R.layout.simple_list_item_2, 
				new String[] {"answer","kind"},
				new int[] {android.R.id.text1, android.R.id.text2});

		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
	}
}
