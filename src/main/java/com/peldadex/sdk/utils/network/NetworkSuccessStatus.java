/*
 * Request outcomes; Connection sets only OK and IO_ERROR, retrying IO_ERROR.
 */
package com.peldadex.sdk.utils.network;

public enum NetworkSuccessStatus {
	FIRST_REQUEST, OK, NOT_OK, RESULT_EMPTY_ERROR, NO_ANYMORE, IO_ERROR, URL_NONE
}
