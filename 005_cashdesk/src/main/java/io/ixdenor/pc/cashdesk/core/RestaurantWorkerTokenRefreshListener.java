package io.ixdenor.pc.cashdesk.core;

/**
 * After a token refresh, fetches the UI SDK URL using the token held in cateSM at callback time.
 */
class RestaurantWorkerTokenRefreshListener implements RestaurantWorker.AccessTokenListener {
	final RestaurantWorkerTokenListener tokenListener;

	RestaurantWorkerTokenRefreshListener(RestaurantWorkerTokenListener listener) {
		tokenListener = listener;
	}

	@Override
	public void accessTokenGetSuccess() {
		tokenListener.worker
				.getUISDKUrl(tokenListener.worker.cateSM.getMtAccessTokenData().getAccessToken());
	}
}
