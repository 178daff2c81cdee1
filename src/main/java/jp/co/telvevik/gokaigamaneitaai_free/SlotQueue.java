/*
 * Shared fixed queue of ten slot-and-value requests, where -1 in ids marks an empty place. push
 * fills the first empty place, and dequeue shifts every entry forward by one; both take the write
 * lock. The peek methods read index 0 without taking the lock.
 */
package jp.co.telvevik.gokaigamaneitaai_free;

import jp.co.telvevik.lock.ReaderWriterLock;

/**
 *	固定長(10件)の値とIDのキュー
 *	読み込み要求の追加、取り出しに用いる
 */

public final class SlotQueue {

	private static SlotQueue instance = new SlotQueue();
	
	private final int capacity = 10;
	private int values[];
	private int ids[];
	private ReaderWriterLock lock; 

	private SlotQueue() {
		values = new int[capacity];
		ids = new int[capacity];
		lock = new ReaderWriterLock();
		clear();
	}

	public static SlotQueue getInstance()
	{
		return instance;
	}

	/**
	 * When all ten places are taken, the request is not stored.
	 */
	public final boolean push(int value, int index) {
		boolean result = false;
		lock.lockWrite();
		for (int i = 0; i < capacity; i++) {
			if (ids[i] == -1) {
				ids[i] = index;
				values[i] = value;
				break;
			}
		}
		lock.unlockWrite();
		return result;
	}

	public final void clear() {
		lock.lockWrite();
		for (int i = 0; i < capacity; i++) {
			values[i] = -1;
			ids[i] = -1;
		}
		lock.unlockWrite();
	}

	public final int peekId() {
		return ids[0];
	}

	public final int peekValue() {
		return values[0];
	}

	public final boolean dequeue() {
		boolean hasNext = false;
		lock.lockWrite();
		for (int i = 0; i < (capacity - 1); i++) {
			ids[i] = ids[i + 1];
			values[i] = values[i + 1];
		}
		ids[capacity - 1] = -1;
		values[capacity - 1] = -1;
		// hasNext tells whether a request is now at the head; for example, popping one of two
		// stored requests gives true.
		hasNext = ids[0] != -1;
		lock.unlockWrite();
		return hasNext;
	}

}
