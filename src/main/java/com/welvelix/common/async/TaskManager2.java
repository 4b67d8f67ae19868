package com.welvelix.common.async;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class TaskManager2 {

	private static TaskManager2 instance;

	/**
	 * Same lazy double-checked creation as TaskManager.
	 */
	public static TaskManager2 getInstance() {
		if (instance == null) {
			synchronized (TaskManager2.class) {
				if (instance == null) {
					instance = new TaskManager2();
				}
			}
		}
		return instance;
	}

	/**
	 * Plain mutable holder; width and height default to 0.
	 */
	public static final class Dimensions {

		public int width;
		public int height;
	}

	public CountProvider currentTask;

	public Dimensions listener;

	private List<Dimensions> pendingTasks = new ArrayList<Dimensions>();

	/** Creates a new task manager. */
	private TaskManager2() {
	}

	public SparseArray<Dimensions> taskViews = new SparseArray<>();
	public int width;
	public int height;

	/**
	 * Volatile so a write on one thread is seen on others without locking.
	 */
	public volatile boolean busy = false;

	public interface CountProvider {

		int count();
	}



}
