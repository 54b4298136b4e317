/*
 * Request body formats; DEFAULT gives an empty media type in doRequest.
 */
package com.peldadex.sdk.utils.network;

public enum ContentType {
	URLENCODED, JSON, DEFAULT
}
