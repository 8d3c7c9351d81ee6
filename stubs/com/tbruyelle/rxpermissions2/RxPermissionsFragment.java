// Stand-in for the RxPermissions library: the headless fragment that asks for permissions and emits the answers.
package com.tbruyelle.rxpermissions2;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;

import io.reactivex.ObservableEmitter;

public class RxPermissionsFragment extends Fragment {
	private static final String TAG = "RxPermissions";

	private final SparseArray<ObservableEmitter<Permission>> pending = new SparseArray<ObservableEmitter<Permission>>();
	private int nextRequestCode = 42;
	boolean logging;

	void request(String[] permissions, ObservableEmitter<Permission> emitter) {
		// Each request gets its own code, counting up from 42, and its own emitter in this stub;
		// the RxPermissions library's fragment uses 42 for every request.
		int requestCode = nextRequestCode++;
		pending.put(requestCode, emitter);
		log("requestPermissions " + String.join(", ", permissions));
		requestPermissions(permissions, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ObservableEmitter<Permission> emitter = pending.get(requestCode);
		if (emitter == null) {
			return;
		}
		pending.remove(requestCode);
		for (int i = 0; i < permissions.length; i++) {
			log("onRequestPermissionsResult " + permissions[i] + " " + grantResults[i]);
			emitter.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
					getActivity().shouldShowRequestPermissionRationale(permissions[i])));
		}
		emitter.onComplete();
	}

	void log(String message) {
		if (logging) {
			Log.d(TAG, message);
		}
	}
}
