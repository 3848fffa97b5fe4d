package io.ixdenor.pc.cashdesk.core;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.http.listener.MixunWebReadListener;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;

import java.sql.Timestamp;

/**
 * On each result, renews the access token once it is within 10 minutes of expiry or already
 * expired. The result string is ignored.
 */
class RestaurantWorkerTokenListener implements MixunWebReadListener {
	final RestaurantWorker worker;

	RestaurantWorkerTokenListener(RestaurantWorker worker) {
		this.worker = worker;
	}

	@Override
	public void readResult(String paramString) {
		Timestamp sysTime = MXUtilsDateTime.getCurrentTimestamp();
		//token过期前10分钟重新申请token
		if (sysTime.getTime() > worker.cateSM.getMtAccessTokenData().getExpireTime().getTime() - 1000 * 60 * 10) {
			CateAppManager.getInstance().getRestaurantWorker()
					.getAccessToken(new RestaurantWorkerTokenRefreshListener(this));
		}
	}

	@Override
	public void readListen(String paramString1, String paramString2) {
	}
}
