package com.lorvabex.appProtocol;

import android.content.Context;

import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.DataManager.YGReponseHead;
import com.lorvabex.YGHelpTools.RequestHead;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * DailyNewsItemProtocol
 * <p>Description
 * <p>Dictionary Request Item SVC text
 * 上位机文档 协议10
 */
public class DailyNewsItemProtocol extends YGReponseHead implements
		AppProtocol {

	/** 接收CallBack的listener */
	private ProtocolListener appProtocolParse;

	/** 请求param1，类型参数（1：每日精选 2：养生专题） */
	private String ty = "1";

	/** 请求参数，城市ID */
	private String cityId;

	/** 请求参数，请求类型 */
	private String reqt = "2";

	/** 请求参数，新闻ID */
	private String healthNewsId;

	/**
	 * Used to save the detail file, so setRequestParam must run before protocolParse.
	 */
	private Context context;

	/**
	 * setRequestParam
	 * <p>Description 设置请求参数
	 * @param context 
	 * @param cityId 
	 * @param healthNewsId 
	 * @return void
	 */
	public void setRequestParam(Context context, String cityId,
			String healthNewsId) {
		this.cityId = cityId;
		this.healthNewsId = healthNewsId;
		this.context = context;
	}

	/**
	 * protocolPackage
	 * <p>Description 数据打包
	 * @return String 打包成XML数据String
	 */
	public String protocolPackage() {

		// ty is always 1 and reqt always 2. The news id goes into <zlmid>. All values are
		// concatenated as they are.
		String packageXml = "<hog><ac>0011</ac><pti>"
				+ RequestHead.PTI + "</pti><tid>" + RequestHead.TID
				+ "</tid><vt>" + RequestHead.VT + "</vt><pt>01"
				+ "</pt><imsi>" + RequestHead.IMSI + "</imsi><pid>"
				+ RequestHead.PID + "</pid><cid>" + RequestHead.CID
				+ "</cid><jx>" + RequestHead.PHONE_MODEL + "</jx><pcc>"
				+ RequestHead.PHONE_METRICS + "</pcc><area>"
				+ RequestHead.AREA_ID + "</area>"
				+ "<acc>0</acc><svcc><info><ty>" + ty + "</ty>" + "<cityid>"
				+ cityId + "</cityid>" + "<reqt>" + reqt + "</reqt>"
				+ "<zlmid>" + healthNewsId + "</zlmid>"
				+ "</info></svcc></hog>";

		return packageXml;
	}

	/**
	 * protocolParse
	 * <p>Description 解析返回的数据，取出<xx>标签中的详细内容并保存
	 *
	 *            接收到的response信息
	 * @return void
	 */
	public void protocolParse(String reponseXML) {
		XmlPullParserFactory pullFactory = null;
		try {
			pullFactory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		pullFactory.setNamespaceAware(true);
		try {
			pullFactory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		String detail = "";
		boolean detailFound = false;
		try {
			// Takes the text between the first <xx> and the first </xx>; the +4 skips "<xx>". For
			// "<a><xx>hi</xx>", begin is 3 and the result is substring(7, 9) = "hi". Without
			// </xx>, substring throws, the flag stays false and -20014 is reported.
			int detailBegin = reponseXML.indexOf("<xx>");
			if (detailBegin != -1) {
				int detailEnd = reponseXML.indexOf("</xx>");
				detail = reponseXML.substring(detailBegin + 4, detailEnd);
				detailFound = true;
			}

		} catch (Exception e) {
			e.getStackTrace();
		}

		// The file is saved before the callback, so the listener can read it at once. An empty
		// <xx></xx> is saved and reported as success; a detail that cannot be saved reports -20014.
		if (detailFound && DataManagerApp.saveNewsDetailFile(context, healthNewsId, detail)) {
			appProtocolParse.onProtocolListener(
					RequestHead.PROTOCOL_NEWSITEM, true, "");
		} else {
			appProtocolParse.onProtocolListener(
					RequestHead.PROTOCOL_NEWSITEM, false, "-20014");
		}

	}

	/**
	 * setOnParseListener
	 * <p>Description 设置解析结果的CallBack
	 *
	 *            接收ProtocolListener的实例
	 * @return void
	 */
	public void setOnParseListener(ProtocolListener callback) {
		appProtocolParse = callback;
	}
}
