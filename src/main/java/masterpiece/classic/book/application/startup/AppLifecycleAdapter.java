/*
 * No-op base for AppLifecycleCallback, so subclasses override only the steps they need.
 */
package masterpiece.classic.book.application.startup;

import android.app.Application;

public class AppLifecycleAdapter implements AppLifecycleCallback {

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	AppLifecycleAdapter() {
	}

	@Override
	public void onRemoteConfigReady(Application application) {

	}

	@Override
	public void onMainStart(Application application, int versionCode) {

	}

	@Override
	public void onRemoteConfigRefreshed(Application application) {
		
	}

	@Override
	public void onAppCreate(Application application) {
		
	}

	@Override
	public void onAppForeground(Application application) {
		
	}

}
