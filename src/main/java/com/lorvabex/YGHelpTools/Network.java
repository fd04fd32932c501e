/*
 * Sends one protocol request per call on its own new thread. The XML from protocolPackage is
 * POSTed as UTF-8 to SERVER_URL, and the whole reply body is read into memory. protocolParse then
 * gets that body as a string on the same thread, or an empty string when any step threw.
 */
package com.lorvabex.YGHelpTools;

import com.lorvabex.appProtocol.AppProtocol;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network
 * <p>Description 在自己的线程中把协议的请求POST到服务器，并把整个回复交给protocolParse
 */
public class Network {

	/** 服务器地址，默认指向本机 */
	public static String SERVER_URL = "http://127.0.0.1:8080/";

	/**
	 * SendData
	 * <p>Description 每次调用都以一次protocolParse结束；无法连接服务器时回复为空字符串
	 * @param protocol 要发送的协议
	 */
	public void SendData(final AppProtocol protocol) {
		// Each call starts a fresh thread, so two calls run at once and their replies may arrive
		// in either order.
		new Thread() {
			@Override
			public void run() {
				String reponseXML = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Ten seconds to connect and twenty to read; either timeout throws, and the
					// request ends with the empty reply.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(protocol.protocolPackage().getBytes("UTF-8"));
					os.close();

					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					is.close();
					conn.disconnect();
					reponseXML = bos.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sits outside the try, so the protocol is called back once after success and
				// failure alike.
				protocol.protocolParse(reponseXML);
			}
		}.start();
	}
}
