/*
 * Sends name/value pairs to a plain HTTP endpoint and parses an XML reply into name/value pairs.
 * Callers store pairs with setRequestVar, call process, then read results with getResponseVar.
 * process joins the pairs as key=value with &, appends them to the URL for GET or writes them as a
 * form body for POST. unpackResponse then refills responseVars from the child elements of the
 * reply's root. Request pairs stay on the object across calls.
 */
package com.pax.poslink;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebService {

	public enum METHOD {
		GET, POST
	}

	private String url = "";
	private METHOD method = METHOD.GET;
	private Map<String, String> requestVars = new HashMap<String, String>();
	private Map<String, String> responseVars = new HashMap<String, String>();

	public WebService(String url) {
		this.url = url;
	}

	public WebService(String url, METHOD method) {
		this.url = url;
		this.method = method;
	}

	public boolean setRequestVar(String key, String value) {
		try {
			requestVars.put(key, value);
		} catch (Exception e) {
			Log.exceptionLog(e);
			return false;
		}
		return true;
	}

	/**
	 * Returns null for a key the last reply did not contain, since HashMap.get gives null.
	 */
	public String getResponseVar(String key) {
		String ret = "";
		try {
			ret = responseVars.get(key);
		} catch (Exception e) {
			Log.exceptionLog(e);
		}
		return ret;
	}

	public int process() throws Exception {

		URL url;
		String theUrl = "http://" + this.url;
		// For GET with pairs a=1 and b=2 the query becomes "?a=1&b=2" in map order; with no pairs
		// the URL ends in a bare "?".
		theUrl = method == METHOD.GET ? theUrl + "?" + packRequest() : theUrl;
		HttpURLConnection conn;
		url = new URL(theUrl);
		conn = (HttpURLConnection) url.openConnection();
		
		if(method == METHOD.POST){
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			PrintWriter out = new PrintWriter(conn.getOutputStream());
			out.print(packRequest());
			out.flush();
		}
		
		// Any status of 300 or above, redirects included, is raised as an exception carrying the
		// code.
		if (conn.getResponseCode() >= 300) {
			int code = conn.getResponseCode();
			conn.disconnect();
			throw new Exception("HTTP Request is not success, Response code is "
					+ code);
			}
			StringBuffer html = new StringBuffer();
			BufferedReader in = null;

			try {
				in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} catch (IOException ex) {
				Log.exceptionLog(ex);
				conn.disconnect();
				throw new Exception("system error: BufferedReader");
			}
			
			String inputLine="";
			try {
				// readLine drops line breaks, so the reply is parsed as one joined string.
				while ((inputLine = in.readLine()) != null)
				{
					html.append(inputLine);
				}
			} finally {
				conn.disconnect();
				in.close();
			}
			
			if (!unpackResponse(html.toString()))
				throw new Exception("Response could not be parsed");

		return 0;
	}

	private String packRequest() {
		String req = new String("");

		for (Map.Entry<String, String> entry : requestVars.entrySet()) {
			req += entry.getKey() + "=" + entry.getValue() + "&";
		}

		// Drops the trailing & left by the loop; an empty map gives an empty string.
		if (req.length() > 0 && req.charAt(req.length() - 1) == '&')
			req = req.substring(0, req.length() - 1);

		return req;
	}

	private boolean unpackResponse(String resp) {
		InputStream is = new ByteArrayInputStream(resp.getBytes());

		// Cleared first, so a reply that fails to parse leaves no stale values from an earlier
		// call.
		responseVars.clear();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse DTDs so the response cannot pull in external entities
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				Log.exceptionLog(pce);
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			org.w3c.dom.Document doc;
			doc = db.parse(is);

			NodeList nl;
			nl = doc.getDocumentElement().getChildNodes();

			// Only direct children of the root become entries; deeper elements are folded into the
			// parent's text, and a repeated name keeps its last value.
			for (int i = 0; i < nl.getLength(); i++) {
				Node child = nl.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					responseVars.put(child.getNodeName(), child.getTextContent());
				}
			}
		} catch (Exception e) {
			Log.exceptionLog(e);
			return false;
		}

		return true;
	}
}
