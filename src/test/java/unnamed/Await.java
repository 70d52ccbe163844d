/*
 * Polls the condition every 20 ms until it holds, and fails the test through assertTrue once the
 * limit passes; the two-argument form allows 15 seconds.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

/**
 * Waits for what another thread of the program does.
 */
final class Await {
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		waitFor(what, condition, 15000);
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
