/*
 * Produces request IDs by appending a wrapping six-digit counter to the current second, all from
 * one shared instance.
 */
package com.melvarix.wasf.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * In-memory request sequence: yyyyMMddHHmmss followed by a 6-digit counter.
 */
public class MemorySequence {
	private static final MemorySequence instance = new MemorySequence();
	private final AtomicLong seq = new AtomicLong();

	public static MemorySequence getInstance() {
		return instance;
	}

	public String getNextVal() {
		// The counter starts at 1 and wraps, so the 1000000th call gives 000000.
		long n = seq.incrementAndGet() % 1000000;
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", n);
	}
}
