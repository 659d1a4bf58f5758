/*
 * A lazily created singleton holding one executor for background work; executeTask queues the
 * Runnable and returns at once.
 */
package com.telrevia.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理：后台任务统一交给这里执行
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	/** 单个工作线程，任务按提交顺序依次执行（打印指令不会交错） */
	private ExecutorService pool = Executors.newSingleThreadExecutor();

	private ThreadPoolManager() {
	}

	/**
	 * synchronized so two threads cannot create two instances.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 提交任务
	 */
	public void executeTask(Runnable runnable) {
		pool.execute(runnable);
	}
}
