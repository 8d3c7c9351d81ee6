/*
 * Checks AccountUtil's account, email and password rules and ThreadHelper's pool. Each check
 * returns true on good input and throws a separate exception type for each kind of bad input, so a
 * caller tells a wrong length from a wrong character by the type it catches. The pool is started
 * before work is queued and shut down after, and three tasks must run off the calling thread in
 * the order they were queued.
 */
package com.pelmelio.tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class AccountAndThreadTest {

	@Test
	public void accountChecksAcceptGoodInputAndRefuseBad() throws Exception {
		// 6 to 16 letters and digits, both bounds included
		assertTrue(AccountUtil.checkAccount("abc123", 6, 16));
		// Sixteen characters, the upper bound, passes, while seventeen throws.
		assertTrue(AccountUtil.checkAccount("abcdefgh12345678", 6, 16));
		assertThrows(AccountUtil.IllegalAccountLengthExpression.class, () -> AccountUtil.checkAccount("abc12", 6, 16));
		assertThrows(AccountUtil.IllegalAccountLengthExpression.class, () -> AccountUtil.checkAccount("abcdefgh123456789", 6, 16));
		// An underscore is neither letter nor digit, so a right length does not help.
		assertThrows(AccountUtil.IllegalAccountCharExpression.class, () -> AccountUtil.checkAccount("abc_123", 6, 16));

		assertTrue(AccountUtil.checkEmail("li.ming-01@mail.example.cn"));
		// An address with no dot after the at sign is refused, and so is one containing a space.
		assertThrows(AccountUtil.IllegalEmailExpression.class, () -> AccountUtil.checkEmail("li.ming@example"));
		assertThrows(AccountUtil.IllegalEmailExpression.class, () -> AccountUtil.checkEmail("li ming@example.cn"));

		assertTrue(AccountUtil.checkPassword("secret99", 6, 16));
		assertThrows(AccountUtil.IllegalPasswordCharExpression.class, () -> AccountUtil.checkPassword("secret 99", 6, 16));
		// the two entries are compared before their length
		assertTrue(AccountUtil.checkPassword("secret99", "secret99", 6, 16));
		// abc and abd are both too short, yet the mismatch is what gets thrown.
		assertThrows(AccountUtil.PasswordNotEqualExpression.class, () -> AccountUtil.checkPassword("abc", "abd", 6, 16));
		// The pair is equal but only three characters long, so it fails on length.
		assertThrows(AccountUtil.IllegalPasswordLengthExpression.class, () -> AccountUtil.checkPassword("abc", "abc", 6, 16));
	}

	@Test
	public void threadHelperRunsWorkInOrderOnItsPool() throws Exception {
		final Thread caller = Thread.currentThread();
		// Synchronized because the tasks add to it from pool threads.
		final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(3);
		ThreadHelper.startPool();
		for (final String work : new String[] { "a", "b", "c" }) {
			ThreadHelper.runInPool(() -> {
				// Work run on the caller's own thread is not recorded, so each entry shows that a
				// task ran elsewhere.
				if (Thread.currentThread() != caller) {
					ran.add(work);
				}
				done.countDown();
			});
		}
		// Waits at most five seconds for all three countdowns.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		ThreadHelper.shutdownPool();
		// The order a, b, c shows that the pool ran the tasks in the order they were queued.
		assertEquals(Arrays.asList("a", "b", "c"), ran);
	}
}
