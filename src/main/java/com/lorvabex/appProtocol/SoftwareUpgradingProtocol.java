/*
 * Builds an XML request that sends the current version number and asks for upgrade details, then
 * parses the reply into a flag, a new version and a download path. setSoftUpdate supplies the
 * version plus the pid and cid values, which take the place of RequestHead's PID and CID in the
 * header. protocolParse reads the header through the inherited parseReponseHead and scans the rest
 * of the reply for result elements, storing them in fields. It then notifies the listener under
 * RequestHead.PROTOCOL_SOFTWARE_UPDATE, and the getters return those fields afterwards.
 */
package com.lorvabex.appProtocol;

import com.lorvabex.DataManager.YGReponseHead;
import com.lorvabex.YGHelpTools.RequestHead;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;


public class SoftwareUpgradingProtocol  extends YGReponseHead implements AppProtocol {
	
	private String productId;
	private String channelId;
	private String oldVersionNum;
	/**
	 * The three result fields start empty, so a getter returns "" for any element the reply lacks.
	 * A second protocolParse on the same object keeps earlier values for elements the new reply
	 * omits.
	 */
	private String flag = "";
	private String newVersionNum = "";
	private String downloadPath = "";
	ProtocolListener appProtocolParse;
	
	public void setSoftUpdate(String oldVersionNum,String PID,String CID) {
		this.oldVersionNum = oldVersionNum;
		this.productId = PID;
		this.channelId = CID;
	}
	
	@Override
	public String protocolPackage() {
		String softUpgrading = 
				"<hog><ac>0010</ac><pti>"+RequestHead.PTI+"</pti><tid>"+RequestHead.TID+"</tid><vt>"+RequestHead.VT+"</vt><pt>01</pt>" +
				"<imsi>"+RequestHead.IMSI+"</imsi><pid>"+productId+"</pid><cid>"+channelId+"</cid><jx>"+RequestHead.PHONE_MODEL+"</jx><pcc>"+RequestHead.PHONE_METRICS+"</pcc>" +
						"<area>"+RequestHead.AREA_ID+"</area><acc>0</acc>" +
					 	"<svcc>" +
					 	"<info><editionid>" + oldVersionNum + "</editionid>" +
					 	"</info>" +
					 	"</svcc></hog>"; 
		return softUpgrading;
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
			if (reponseType.equals("00")) {
				int eventType = parser.getEventType();
				// The scan resumes wherever header parsing left the parser.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String startTag = parser.getName();
						// svcc and info are container elements, matched only so they are skipped;
						// the scan still goes on into their children.
						if (startTag.equalsIgnoreCase("svcc")
								|| startTag.equalsIgnoreCase("info")) {
						} else if (startTag.equalsIgnoreCase("flag")) {
							// nextText consumes the element's text and leaves the parser on its
							// end tag, which the next() at the bottom of the loop steps past.
							flag = parser.nextText();
						}else if (startTag.equalsIgnoreCase("editionid")) {
							newVersionNum = parser.nextText();
						} else if (startTag.equalsIgnoreCase("path")) {
							downloadPath = parser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
				// Success is reported once the whole document has been scanned, even if flag,
				// editionid and path never appeared.
				appProtocolParse.onProtocolListener(RequestHead.PROTOCOL_SOFTWARE_UPDATE, true, "");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		appProtocolParse.onProtocolListener(RequestHead.PROTOCOL_SOFTWARE_UPDATE, false, "");
	}

	public void setCallback(ProtocolListener callback) {
		appProtocolParse = callback;
	}

	public String getFalg() {
		return flag;
	}

	public String getVersionNum() {
		return newVersionNum;
	}

	public String getDownloadPath() {
		return downloadPath;
	}
}
