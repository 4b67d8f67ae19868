/*
 * Holds one lazily created, shared registry of width and height records: a current Dimensions, a
 * SparseArray of them keyed by int, a pending list, a busy flag and a CountProvider, all read and
 * set directly by callers.
 */
package com.welvelix.common.async;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class DimensionsRegistry {

	private static DimensionsRegistry instance;

	public static DimensionsRegistry getInstance() {
		if (instance == null) {
			synchronized (DimensionsRegistry.class) {
				if (instance == null) {
					instance = new DimensionsRegistry();
				}
			}
		}
		return instance;
	}

	public static final class Dimensions {

		public int width;
		public int height;
	}

	public CountProvider countProvider;

	public Dimensions dimensions;

	private List<Dimensions> pendingDimensions = new ArrayList<Dimensions>();

	/** Creates the registry. */
	private DimensionsRegistry() {
	}

	public SparseArray<Dimensions> dimensionsByKey = new SparseArray<>();
	public int width;
	public int height;

	/**
	 * Volatile, so a write from one thread is seen by reads on other threads.
	 */
	public volatile boolean busy = false;

	public interface CountProvider {

		int count();
	}



}
