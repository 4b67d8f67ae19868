package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

import org.json.JSONArray;

public final class FirebaseConfigApi implements RemoteConfigSource {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getString(final String key) {
		return FirebaseConfig.getString(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONArray getJsonArray(final String key) {
		return FirebaseConfig.getJsonArray(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasValue(final String key) {
		// Only an empty string counts as absent, so the null returned before ready makes this
		// true.
		String value = FirebaseConfig.getString(key);
		// Return true unless the value is an empty string.
		return !TextUtils.equals(value, "");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAvailable() {
		return FirebaseConfig.isReady();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh() {
		FirebaseConfig.refresh();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVersionId() {
		// Gives "0" when no version key holds a value.
		return String.valueOf(FirebaseConfig.getVersionId());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getUnsetValue() {
		// Firebase gives an empty string for a missing key.
		return "";
	}


}
