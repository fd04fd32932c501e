/*
 * Builds the XML request for a page of news entries and stores the reply in the local news table.
 * setRequestParam must run first, because protocolPackage uses its context, type, city and paging
 * values, and protocolParse uses the context to open the database. protocolParse reads the
 * response head through parseReponseHead, then walks the body with a pull parser, turning each
 * info element into one row with category "S" and each zlm element inside it into one row with
 * category "D". It reports to the listener with PROTOCOL_NEWS, true on success and "-70000" on a
 * rejected head or any exception.
 */
package com.lorvabex.appProtocol;

import android.content.ContentValues;
import android.content.Context;

import com.lorvabex.DataBase.DataBase;
import com.lorvabex.DataManager.DataManagerApp;
import com.lorvabex.DataManager.YGReponseHead;
import com.lorvabex.YGHelpTools.RequestHead;

import java.io.StringReader;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * DailyNewsProtocol
 * <p>Description
 * <p>Dictionary Request Item SVC text
 * 上位机文档 协议9
 */
public class DailyNewsProtocol extends YGReponseHead implements AppProtocol {

	/** 接收CallBack的listener */
	ProtocolListener appProtocolParse;

	/** 请求param1，类型参数（1：每日精选 2：养生专题） */
	private String type;

	/** 请求param2，地区ID */
	private String cityId;

	/** 请求param3，起始查询位置 */
	private int sNum;

	/** 请求param4，显示条数 */
	private int rNum;

	/**
	 * Needed to open DataBase inside protocolParse; it is set only through setRequestParam.
	 */
	Context context;

	/**
	 * setRequestParam
	 * <p>Description 设置请求参数
	 * @param type 
	 * @param cityId, 
	 * @param startNum, 
	 * @param resultNum void
	 */
	public void setRequestParam(Context context, String type, String cityId,
			int startNum, int resultNum) {
		this.context = context;
		this.type = type;
		this.cityId = cityId;
		sNum = startNum;
		rNum = resultNum;

	}

	/**
	 * protocolPackage
	 * <p>Description 数据打包
	 * @return String 打包成XML数据String
	 */
	public String protocolPackage() {

		// reqt is fixed at 1, and the paging values are written as decimal text: startNum 0 with
		// resultNum 10 gives <snum>0</snum><mrow>10</mrow>.
		String packageXml = "<hog><ac>0011</ac><pti>"
				+ RequestHead.PTI + "</pti><tid>" + RequestHead.TID
				+ "</tid><vt>" + RequestHead.VT + "</vt><pt>01"
				+ "</pt><imsi>" + RequestHead.IMSI + "</imsi><pid>"
				+ RequestHead.PID + "</pid><cid>" + RequestHead.CID
				+ "</cid><jx>" + RequestHead.PHONE_MODEL + "</jx><pcc>"
				+ RequestHead.PHONE_METRICS + "</pcc><area>"
				+ RequestHead.AREA_ID + "</area>"
				+ "<acc>0</acc><svcc><info><ty>" + type + "</ty>"
				+ "<cityid>" + cityId + "</cityid>"
				+ "<reqt>1</reqt><snum>" + String.valueOf(sNum)
				+ "</snum><mrow>" + String.valueOf(rNum) + "</mrow>"
				+ "</info></svcc></hog>";

		return packageXml;
	}

	/**
	 * protocolParse
	 * <p>Description 解析返回的新闻列表并保存到数据库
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
		XmlPullParser parse = null;
		try {
			parse = pullFactory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		// Opened before parsing, then closed on each exit path: the rejected head, normal
		// completion and the catch.
		DataBase dao = new DataBase(context);
		dao.open();
		try {
			parse.setInput(new StringReader(reponseXML));
			parseReponseHead(parse);
			// Rows are written only when parseReponseHead has set reponseType to "00"; any other
			// head closes the database and reports failure without storing anything.
			if (reponseType.equals("00")) {
				ContentValues values = null;
				ContentValues valuesSub = null;
				String newsItemAuthor = "";
				String newsItemDate = "";
				String newsItemTitle = "";
				String newsSubItemId = "";
				String newsSubItemTitle = "";
				String newsSubItemImageSmall = "";
				String newsSubItemOutline = "";
				String newsItemOutline = "";
				String newsItemImageSmall = "";
				String newsItemImageBig = "";
				String newsItemTags = "";

				// The static flag is set to -1 before the cleanup, so deleteHistoryNews runs at
				// most once until something sets IS_FIRST back to 1.
				if (RequestHead.IS_FIRST == 1) {
					RequestHead.IS_FIRST = -1;
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR);
					if (cal.get(Calendar.AM_PM) == Calendar.PM) {
						hour = hour + 12;
					}
					// Builds a zero-padded year-month-day string; the month is increased by one
					// because Calendar months start at zero.
					String systemTime = String.format("%1$04d-%2$02d-%3$02d", cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
					dao.deleteHistoryNews(systemTime);
				}
				
				dao.beginTransaction();
				int eventType = parse.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG: {
						String flagStart = parse.getName();
						if (!flagStart.equalsIgnoreCase("svcc")) {

							if (flagStart.equalsIgnoreCase("count")) {
								// The total count is kept only for type "2" requests; the count
								// tag is ignored for other types.
								if (type.equals("2")) {
									DataManagerApp.newsAllCount = Integer
											.parseInt(parse.nextText());
								}
							} else if (flagStart.equalsIgnoreCase("info")) {
								values = new ContentValues();
							}
						}
						// values is non-null only between an info start tag and its end tag, so
						// the field tags below are read only inside an entry.
						if (null != values) {
							if (flagStart.equalsIgnoreCase("bt")) {
								newsItemTitle = parse.nextText();
								values.put("news_title",
										newsItemTitle);
							} else if (flagStart.equalsIgnoreCase("zz")) {
								newsItemAuthor = parse.nextText();
								values.put("news_author",
										newsItemAuthor);
							} else if (flagStart.equalsIgnoreCase("rq")) {
								newsItemDate = parse.nextText();
								values.put("news_date",
										newsItemDate);
							} else if (flagStart.equalsIgnoreCase("gy")) {
								newsItemOutline = parse.nextText();
								values
										.put("news_outline",
												newsItemOutline);
							} else if (flagStart.equalsIgnoreCase("zxp1")) {
								newsItemImageSmall = parse.nextText();
								values.put(
										"news_image_small",
										newsItemImageSmall);
							} else if (flagStart.equalsIgnoreCase("zxp2")) {
								newsItemImageBig = parse.nextText();
								values.put("news_image_big",
										newsItemImageBig);
							} else if (flagStart.equalsIgnoreCase("kzbq")) {
								newsItemTags = parse.nextText();
								values.put("news_tags",
										newsItemTags);
							} else if (flagStart.equalsIgnoreCase("zlm")) {
								valuesSub = new ContentValues();
							}

							// valuesSub exists only between a zlm start tag and its end tag, so
							// the zlm field tags count only inside a sub-item.
							if (null != valuesSub) {
								if (flagStart.equalsIgnoreCase("zlmid")) {
									newsSubItemId = parse.nextText();
									valuesSub.put("news_id",
											newsSubItemId);
								} else if (flagStart
										.equalsIgnoreCase("zlmbt")) {
									newsSubItemTitle = parse.nextText();
									valuesSub.put("news_title",
											newsSubItemTitle);
								} else if (flagStart
										.equalsIgnoreCase("zlmp1")) {
									newsSubItemImageSmall = parse
											.nextText();
									valuesSub.put(
											"news_image_small",
											newsSubItemImageSmall);
								} else if (flagStart
										.equalsIgnoreCase("zlmgy")) {
									newsSubItemOutline = parse.nextText();
									valuesSub.put(
											"news_outline",
											newsSubItemOutline);
								}
							}
						}
						break;
					}
					case XmlPullParser.END_TAG:
						String flagEnd = parse.getName();
						if (flagEnd.equalsIgnoreCase("info")) {
							// The entry id is the rq date without its separators, taken from
							// characters 0–3, 5–6 and 8–9; a date shorter than ten characters
							// throws, and the catch below reports "-70000".
							String subString = newsItemDate.substring(0, 4)
									+ newsItemDate.substring(5, 7)
									+ newsItemDate.substring(8, 10);
							values.put("news_id", subString);
							values.put("news_category", "S");
							
							// The fields are joined with ',' in this order: id, title, author,
							// date, outline, small image, big image, category "S", an empty field,
							// tags; quoteText doubles the quotes in each field so that no field
							// ends its literal early.
							subString = quoteText(subString) + "','"
							+ quoteText(newsItemTitle) + "','"
							+ quoteText(newsItemAuthor) + "','"
							+ quoteText(newsItemDate) + "','"
							+ quoteText(newsItemOutline) + "','"
							+ quoteText(newsItemImageSmall) + "','"
							+ quoteText(newsItemImageBig) + "','S','','"
							+ quoteText(newsItemTags);
							dao.saveNews(subString);
							values = null;
						} else if (flagEnd.equalsIgnoreCase("zlm")) {
							
							// A sub-item takes its author, date and tags from the enclosing entry
							// as read so far, and leaves the big-image field empty before category
							// "D".
							String newsSubItem = quoteText(newsSubItemId) + "','"
									+ quoteText(newsSubItemTitle) + "','"
									+ quoteText(newsItemAuthor) + "','"
									+ quoteText(newsItemDate) + "','"
									+ quoteText(newsSubItemOutline) + "','"
									+ quoteText(newsSubItemImageSmall) + "','"
									+ "','D','','" + quoteText(newsItemTags);
							
							valuesSub.put("news_category", "D");
							valuesSub.put("news_author",
									newsItemAuthor);
							valuesSub.put("news_date", newsItemDate);
							valuesSub.put("news_tags",
									newsItemTags);
							
							dao.saveNews(newsSubItem);
							
							valuesSub = null;
						}
						break;
					default:
						break;
					}
					eventType = parse.next();
				}
			} else {
					dao.close();
					appProtocolParse.onProtocolListener(
							RequestHead.PROTOCOL_NEWS, false, "-70000");
					return;
			}
			// The transaction started before the loop is ended here, just before the database is
			// closed and success is reported.
			dao.endTransaction();
			dao.close();
			appProtocolParse.onProtocolListener(RequestHead.PROTOCOL_NEWS,
					true, "");
		} catch (Exception ex) {
			// Every exception, including failed number parsing or a short date, ends here with the
			// database closed and "-70000" reported.
			ex.printStackTrace();
			dao.close();
			appProtocolParse.onProtocolListener(RequestHead.PROTOCOL_NEWS,
					false, "-70000");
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

	/**
	 * 将字段中的单引号转义为SQL字符串字面量中的形式
	 */
	private static String quoteText(String value) {
		// null becomes an empty string, and each single quote is doubled, so it's turns into
		// it''s.
		return value == null ? "" : value.replace("'", "''");
	}

}
