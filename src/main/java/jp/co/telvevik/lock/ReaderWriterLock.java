/*
 * Thin wrapper over ReentrantReadWriteLock; each lockRead or lockWrite must be matched by an
 * unlock on the same thread, typically in a finally block.
 */
package jp.co.telvevik.lock;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 読み込みは複数、書き込みは一つだけを許すロック
 */
public final class ReaderWriterLock {
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public final void lockRead() {
		lock.readLock().lock();
	}

	public final void unlockRead() {
		lock.readLock().unlock();
	}

	public final void lockWrite() {
		lock.writeLock().lock();
	}

	public final void unlockWrite() {
		lock.writeLock().unlock();
	}
}
