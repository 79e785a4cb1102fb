/*
 * One step of the service's check loop, run on its worker handler. Each run ends by reposting
 * service.checkTask with a delay chosen from the wallpaper state and the upload result, so the
 * loop keeps itself going until its callbacks are removed.
 */
package com.example.livewallpapersetting.service;

import android.content.Context;
import android.util.Log;

import com.example.livewallpapersetting.AppConfig;

class WallUsedCheckTask implements Runnable {
		final WallUsedService service;
		private final Context context;

		WallUsedCheckTask(WallUsedService service, Context context) {
			this.service = service;
			this.context = context;
		}

		@Override
		public void run() {

			Log.d("setting", "---->time" + System.currentTimeMillis());

			if (!this.service.isWallpaperInUse()) {

				// After 20 unused checks, 5-second polling drops to the half-hour retry delay, and
				// the counter stops rising.
				if (this.service.unusedCount >= 20) {

					this.service.handler.postDelayed(this.service.checkTask, WallUsedService.failRetryMs);

					Log.i("setting", "wall::over 10 time::1000*60*30");

					return;
				}

				this.service.unusedCount++;

				this.service.handler.postDelayed(this.service.checkTask, WallUsedService.pollIntervalMs);

				Log.i("setting", "wall::not used::" + this.service.unusedCount + "::1000*10");


			} else {

				Log.i("setting", "wall::used success::" + this.service.unusedCount + "::1000*10");

				// A false result comes from a non-"ok" reply or an exception and leads to the
				// half-hour retry below.
				if (this.service.uploadAppList(this.context, AppConfig.appId)) { // 成功

					Log.i("setting", "wall::post success::delay 12 hour");

					// The saved time lets onCreate wait out the rest of the 12 hours after a
					// restart.
					this.service.setLastUsedTime(System.currentTimeMillis());

					this.service.handler.postDelayed(this.service.checkTask, WallUsedService.usedIntervalMs);

				} else {

					Log.i("setting", "wall::fail post::delay 30 minute");

					this.service.handler.postDelayed(this.service.checkTask, WallUsedService.failRetryMs);
				}


			}

		}


	}
