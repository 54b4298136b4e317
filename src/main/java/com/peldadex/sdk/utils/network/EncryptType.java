/*
 * Names two encryption kinds: RSA and AESCBC.
 */
package com.peldadex.sdk.utils.network;

public enum EncryptType {
	RSA, AESCBC
}
