package com.lorvabex.appProtocol;

/**
 * ProtocolListener
 * <p>Description 协议解析结果的CallBack，在Network的线程中调用
 */
public interface ProtocolListener {

	/**
	 * @param type 协议类型 RequestHead.PROTOCOL_*
	 * @param flag 是否成功
	 * @param err 错误码，成功时为空
	 */
	public void onProtocolListener(int type, boolean flag, String err);
}
