package com.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 对象池: 取出时先用空闲对象, 不可用的对象作废, 没有可用的再新建
 */
public abstract class ObjectPool<T> {

	private List<T> unlocked = new ArrayList<T>();

	protected abstract T create();

	public abstract boolean validate(T o);

	public abstract void expire(T o);

	/**
	 * create()失败时返回null
	 */
	public synchronized T checkOut() {
		while (unlocked.size() > 0) {
			T o = unlocked.remove(unlocked.size() - 1);
			if (validate(o)) {
				return o;
			}
			expire(o);
		}
		return create();
	}

	public synchronized void checkIn(T o) {
		unlocked.add(o);
	}
}
