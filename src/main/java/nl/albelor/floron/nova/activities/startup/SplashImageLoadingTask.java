/*
 * Fades in the splash GIF over five seconds and fills a progress bar with simulated steps, then
 * tells a listener that loading is done. doInBackground runs the step loop, each publishProgress
 * value reaches onProgressUpdate on the UI thread where it sets the bar, and onPostExecute calls
 * the listener once the loop has returned.
 */
package nl.albelor.floron.nova.activities.startup;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;

import nl.albelor.floron.nova.R;

import pl.droidsonroids.gif.GifImageView;

class SplashImageLoadingTask extends AsyncTask<Object,Integer,Integer> {

	private Activity activity;
	private final ProgressBar progressBar;
	private final SplashImageLoadingTaskFinishedListener finishedListener;

	public SplashImageLoadingTask(Activity activity, ProgressBar progressBar, SplashImageLoadingTaskFinishedListener finishedListener) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.finishedListener = finishedListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// The listener always receives true, and the background result 0 is not passed on.
		finishedListener.onSplashImageLoadingTaskFinished(true);
	}
	
	@Override
	protected Integer doInBackground(Object... arg0) {
		downloadResourcesDummy();

		return 0;
	}

	// Fades in the splash image and reports simulated progress
	private void downloadResourcesDummy() {
		int currentProgress = 0;
		int maxProgress = 20;

		GifImageView animatedSplash = activity.findViewById(R.id.animated_splash);

		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setStartOffset(0);
		animation.setDuration(5000);
		animatedSplash.setAnimation(animation);

		for (int i = 0; i < maxProgress; i++) {
			// With maxProgress 20, i runs from 0 to 19, so the bar gets 0, 5, 10 up to 95 and
			// never 100; the float cast keeps i / 20 from truncating to 0.
			currentProgress = (int) (((float) i / maxProgress) * 100);

			publishProgress(currentProgress);
			try {
				// Twenty pauses of 200 ms make the loop last about four seconds; an interrupt only
				// cuts one pause short and the loop carries on.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressBar.setProgress(values[0]);
	}

	public interface SplashImageLoadingTaskFinishedListener {
		void onSplashImageLoadingTaskFinished(boolean success);
	}
}
