package com.peldadex.sdk.utils.network.encipher;

import org.json.JSONObject;

/**
 * Package-private: only implementations in this package, such as V3Encipher, use it.
 */
interface RequestEncipher {
	
	/**
	 * 加密请求数据
	 * @param srcData		源数据
	 * @param enKey		加密key
	 * @return
	 */
	String encrypt(String srcData, String enKey)throws Exception;
	
	/**
	 * 解密远程请求返回的数据
	 * @param srcData		结果的原始字符串
	 * @param deKey		解密所需的key
	 * @return
	 */
	String decrypt(String srcData, String deKey)throws Exception;
	
	/**
	 * 签名
	 * @return
     */
	 String sign(JSONObject object);
}
