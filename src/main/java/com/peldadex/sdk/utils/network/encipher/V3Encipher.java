/*
 * Encrypts, decrypts and signs request data, switching on the login flag given at construction.
 * Login requests use RSA public-key encryption and SignUtils.encStr, while other requests use
 * AES-CBC with Base64 output and encStrV3. Decryption is always AES-CBC on Base64 input, and the
 * result is read as UTF-8.
 */
package com.peldadex.sdk.utils.network.encipher;

import com.peldadex.sdk.utils.AESEncryption;
import com.peldadex.sdk.utils.Base64;
import com.peldadex.sdk.utils.RSAEncHelper;
import com.peldadex.sdk.utils.SignUtils;

import org.json.JSONObject;

public class V3Encipher implements RequestEncipher {
	
	private boolean isLoginRequest;
	
	
	public V3Encipher(boolean isLoginRequest) {
		this.isLoginRequest = isLoginRequest;
	}

	@Override
	public String encrypt(String srcData, String enKey) throws Exception {
		
		if(isLoginRequest){
			return RSAEncHelper.encryptByPublicKey(srcData, enKey);
		} else {
			
			// The AES key is the key string's bytes in the platform default charset, so its byte
			// length depends on its characters.
			byte[] encrypted = AESEncryption.Encrypt_CBC(srcData, enKey.getBytes());
			return Base64.encode(encrypted);
		}
	}


	@Override
	public String decrypt(String srcData, String aesKey) throws Exception {

		byte[] decrypted = AESEncryption.Decrypt_CBC(Base64.decode(srcData), aesKey.getBytes());
		return new String(decrypted,"UTF-8");
	}


	@Override
	public String sign(JSONObject object) {
		if(isLoginRequest){
			return SignUtils.encStr(object);
		} else {
			return SignUtils.encStrV3(object);
		}
	}


}
