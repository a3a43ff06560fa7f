/*
 * Shows an XML feed as a two-line list. onCreate sets an empty ListView and starts LlegeixXML with
 * getXmlUrl(). Its background step downloads the feed and builds one map per item element. Its
 * onPostExecute then runs on the main thread and attaches those maps through a SimpleAdapter.
 * Subclasses override only getXmlUrl.
 */
package com.sylavik.campllong;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidXMLParsingActivity extends AppCompatActivity {

	static final String TAG = "XMLParsing";

	private ListView llista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		llista = new ListView(this);
		setContentView(llista);
		new LlegeixXML().execute(getXmlUrl());
	}

	protected String getXmlUrl() {
		return CommonUtilities.XML_URL;
	}

	private static String valor(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		// A missing tag gives an empty string, never null, and only the first match, trimmed, is
		// used.
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	private class LlegeixXML extends AsyncTask<String, Void, List<Map<String, String>>> {

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			try (InputStream in = new URL(params[0]).openStream()) {
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(in).getElementsByTagName("item");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element item = (Element) nodes.item(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("titol", valor(item, "titol"));
					// Date, newline, then text: data D and text T give "D\nT".
					map.put("text", valor(item, "data") + "\n" + valor(item, "text"));
					items.add(map);
				}
			} catch (Exception e) {
				Log.e(TAG, "No s'ha pogut llegir " + params[0], e);
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> items) {
			// Keys titol and text fill text1 and text2 of the platform's two-line row, in that
			// order.
			llista.setAdapter(new SimpleAdapter(AndroidXMLParsingActivity.this, items,
					android.R.layout.simple_list_item_2, new String[] { "titol", "text" },
					new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
