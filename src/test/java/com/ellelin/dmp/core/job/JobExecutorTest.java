package com.ellelin.dmp.core.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class JobExecutorTest {

	@Test
	public void everyTaskResultIsCollected() throws Exception {
		JobExecutor<Integer> executor = new JobExecutor<>(3);
		for (int i = 1; i <= 5; i++) {
			final int n = i;
			executor.submitCallable(() -> n * n, "square " + n);
		}
		List<Integer> results = new ArrayList<>(executor.getResults(10000));
		results.sort(null);
		assertEquals(java.util.Arrays.asList(1, 4, 9, 16, 25), results);
	}

	@Test
	public void runnableTasksGiveTheirValue() throws Exception {
		JobExecutor<String> executor = new JobExecutor<>();
		List<String> ran = new java.util.concurrent.CopyOnWriteArrayList<>();
		executor.submitRunnable(() -> ran.add("a"), "done-a", "task a");
		executor.submitRunnable(() -> ran.add("b"), "done-b", "task b");
		Collection<String> results = executor.getResults(10000);
		assertEquals(2, ran.size());
		assertTrue(results.contains("done-a") && results.contains("done-b"));
	}

	@Test
	public void timeoutStopsWaitingAndInterruptsTheRest() throws Exception {
		JobExecutor<String> executor = new JobExecutor<>();
		CountDownLatch interrupted = new CountDownLatch(1);
		executor.submitCallable(() -> "quick", "quick");
		executor.submitCallable(() -> {
			try {
				Thread.sleep(60000);
				return "slow";
			} catch (InterruptedException e) {
				interrupted.countDown();
				throw e;
			}
		}, "slow");
		long start = System.currentTimeMillis();
		assertFalse(executor.waitForTaskCompletion(500));
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertTrue(interrupted.await(5, TimeUnit.SECONDS));
	}
}
