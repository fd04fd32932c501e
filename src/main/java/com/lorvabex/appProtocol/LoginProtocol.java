/*
 * Builds an XML login request and interprets the server's reply to it. A caller sets the
 * credentials with setUserInfo and the listener with setCallback first. protocolPackage then puts
 * the shared RequestHead values and the escaped credentials into one hog document. protocolParse
 * reads the reply header through the inherited parseReponseHead and reports the outcome to the
 * listener under RequestHead.PROTOCOL_LOGIN.
 */
package com.lorvabex.appProtocol;

import com.lorvabex.DataManager.YGReponseHead;
import com.lorvabex.YGHelpTools.RequestHead;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginProtocol extends YGReponseHead implements AppProtocol {

	private String name;
	private String password;
	/**
	 * Sent in the ty element of every login request; nothing in this class changes it.
	 */
	private String requestType = "2";
	ProtocolListener appProtocolParse;
	
	public void setUserInfo(String name, String password) {
		this.name = name;
		this.password = password;
	}
	
	@Override
	public String protocolPackage() {
		// Only name and password pass through escapeXml; a null one returns null there and appears
		// as the text null, since string concatenation renders null that way.
		String request = 
				"<hog><ac>0001</ac><pti>"+RequestHead.PTI+"</pti><tid>"+RequestHead.TID+"</tid><vt>"+RequestHead.VT+"</vt><pt>01</pt><imsi>"+RequestHead.IMSI+"</imsi><pid>"+RequestHead.PID+"</pid><cid>"+RequestHead.CID+"</cid><jx>"+RequestHead.PHONE_MODEL+"</jx><pcc>"+RequestHead.PHONE_METRICS+"</pcc><area>"+RequestHead.AREA_ID+"</area><acc>0</acc>" +
					"<svcc><info><ty>"+ requestType +"</ty><uname>"+escapeXml(name)+"</uname><pwd>"+escapeXml(password)+"</pwd></info></svcc></hog>";
		return request;
	}

	// Escapes user-supplied text so it cannot alter the request's XML structure
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The '&' must be replaced first; otherwise entities added by later steps would be escaped
		// again, so "<" would become "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	public void protocolParse(String reponseXML) {
		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		factory.setNamespaceAware(true);
		XmlPullParser parser = null;
		try {
			parser = factory.newPullParser();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		try {
			parser.setInput(new StringReader(reponseXML));
			parseReponseHead(parser);
			// Only a reponseType of "00" after the header parse reports success. Any other value,
			// or an exception while parsing, falls through to the failure report below.
			if (reponseType.equals("00")) {
				appProtocolParse.onProtocolListener(RequestHead.PROTOCOL_LOGIN, true, "");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		appProtocolParse.onProtocolListener(RequestHead.PROTOCOL_LOGIN, false, "");
	}

	/**
	 * protocolParse reports its result through this listener, so set it before parsing.
	 */
	public void setCallback(ProtocolListener callback) {
		appProtocolParse = callback;
	}
}
