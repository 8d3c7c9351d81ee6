// Stand-in for the RxPermissions library: asks for Android permissions through a headless fragment and emits each answer on RxJava 2.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
	private static final String TAG = "RxPermissions";

	private final Activity activity;
	private boolean logging;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	/**
	 * One Permission per name: a granted one at once, the others once the user has answered the
	 * request.
	 */
	public Observable<Permission> requestEach(final String... permissions) {
		return Observable.create(new ObservableOnSubscribe<Permission>() {
			@Override
			public void subscribe(ObservableEmitter<Permission> emitter) {
				List<String> unrequested = new ArrayList<String>();
				for (String permission : permissions) {
					if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
						emitter.onNext(new Permission(permission, true, false));
					} else {
						unrequested.add(permission);
					}
				}
				if (unrequested.isEmpty()) {
					emitter.onComplete();
				} else {
					fragment().request(unrequested.toArray(new String[0]), emitter);
				}
			}
		});
	}

	private RxPermissionsFragment fragment() {
		FragmentManager fragmentManager = activity.getFragmentManager();
		RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RxPermissionsFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
		}
		fragment.logging = logging;
		return fragment;
	}
}
