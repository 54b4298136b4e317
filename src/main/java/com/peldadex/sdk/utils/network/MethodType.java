/*
 * HTTP verbs for executeRequest; name() becomes OkHttp's method string.
 */
package com.peldadex.sdk.utils.network;

public enum MethodType {
	GET, POST, PUT, DELETE;
}
