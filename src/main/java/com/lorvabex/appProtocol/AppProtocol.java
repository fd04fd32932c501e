package com.lorvabex.appProtocol;

/**
 * AppProtocol
 * <p>Description 每个协议都由Network发送：protocolPackage打包请求，protocolParse解析服务器的回复
 */
public interface AppProtocol {

	/** 打包成XML数据String */
	public String protocolPackage();

	/** 解析服务器返回的数据；无法连接服务器时收到空字符串 */
	public void protocolParse(String reponseXML);
}
