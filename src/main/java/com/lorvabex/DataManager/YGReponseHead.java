/*
 * Reads the head of a protocol reply. It walks parser events from wherever the parser stands and
 * keeps the text of the last <result> tag in reponseType. It returns with the parser on the <svcc>
 * start tag, or reads to the end of the document when there is none.
 */
package com.lorvabex.DataManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * YGReponseHead
 * <p>Description 各协议回复的报头：与请求相同的hog头，加上结果码<result>
 */
public class YGReponseHead {

	/** 结果码，"00"为成功；没有读到时为空 */
	protected String reponseType = "";

	/**
	 * parseReponseHead
	 * <p>Description 从回复的开头读到<svcc>开始标签为止，解析器停在该标签上，协议从那里继续读
	 * @param parser 已设置输入的解析器
	 */
	public void parseReponseHead(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equalsIgnoreCase("svcc")) {
					return;
				} else if (tag.equalsIgnoreCase("result")) {
					// nextText leaves the parser on the result end tag, and the next() below moves
					// past it.
					reponseType = parser.nextText();
				}
			}
			eventType = parser.next();
		}
	}
}
