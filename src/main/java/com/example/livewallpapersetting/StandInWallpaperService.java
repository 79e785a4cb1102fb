package com.example.livewallpapersetting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Stand-in for this package's live wallpaper, whose renderer is not part of this project: it fills
 * the surface with one solid colour. WallUsedService reports while it is the active wallpaper.
 */
public class StandInWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new SolidEngine();
	}

	class SolidEngine extends Engine {
		@Override
		public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.rgb(30, 100, 200));
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

}
