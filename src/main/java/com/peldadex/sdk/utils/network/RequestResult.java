/*
 * Carries the outcome of a network call: a success status, the response code (starting at -1) and
 * the body text.
 */
package com.peldadex.sdk.utils.network;

public class RequestResult {
		NetworkSuccessStatus mStatus;
		int responseCode = -1;
		String mContent;

		public NetworkSuccessStatus getStatus() {
			return mStatus;
		}

		public String getContent() {
			return mContent;
		}

		public int getResponseCode() {
			return responseCode;
		}
	}
