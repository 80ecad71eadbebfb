/*
 * Wraps an invoked object and closes it automatically once it is idle. addScheduleListener starts
 * a Timer. On each tick, the Timer clears the inner Lock's activity flag if it is set. If the flag
 * is already clear and all children are closed, it calls gc instead, which runs closeSelf and
 * stops the schedule. Instances form a tree: a registering child marks its parent active. When the
 * parent holds 20 or more children, the least recently active half of them is closed. A
 * no-argument close call through the proxy closes the whole subtree.
 */
package com.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AutoGCInvoker<T> extends Invoker<T> {
	private Timer timer = null;
	private long period = 0;
	protected AutoGCInvoker parent = null;
	protected List<AutoGCInvoker> childs = Collections.synchronizedList(new ArrayList<AutoGCInvoker>());
	private Lock lock = new Lock();
	private boolean warnMsg = true;
	private long previousTime = System.currentTimeMillis();
	protected String className;

	public Lock getLock() {
		return lock;
	}

	public long getPeriod() {
		return period;
	}


	public void setPeriod(long period) {
		this.period = period;
	}

	public boolean isWarnMsg() {
		return warnMsg;
	}

	public void setWarnMsg(boolean warnMsg) {
		this.warnMsg = warnMsg;
	}

	public AutoGCInvoker() {
		// Period in milliseconds from the system property schedule_period, default 60000; zero or
		// less makes addScheduleListener skip the timer, and a non-numeric value throws
		// NumberFormatException.
		String period = System.getProperty("schedule_period", "60000");
		this.period = Long.parseLong(period);
	}

	/**
	 * lock is true while activity has been seen since the last tick; isClosed is set by
	 * scheduleStop and then keeps gc and closeTree from closing again.
	 */
	public class Lock {
		private boolean lock = true;
		private boolean isClosed = false;

		public boolean isClosed() {
			return isClosed;
		}

		public void setClosed(boolean isClosed) {
			this.isClosed = isClosed;
		}

		public boolean getLock() {
			return lock;
		}

		public void setLock(boolean lock) {
			this.lock = lock;
		}

		public void alive() {
			if (lock == false) {
				lock = true;
			}
		}
	}

	public AutoGCInvoker getParent() {
		return parent;
	}

	public void addScheduleListener(final String className, final AutoGCInvoker parentScheduleGC,
			final Throwable throwable) {
		this.className = className;
		if (period <= 0) {
			return;
		}
		if (parentScheduleGC != null) {
			parentScheduleGC.lock.alive();
			parent = parentScheduleGC;
			parentScheduleGC.childs.add(this);
			warnMsg = parent.warnMsg;
			// A child's period is 10 ms shorter than its own setting when that stays above 1000,
			// e.g. the default 60000 becomes 59990.
			if (period - 10 > 1000) {
				period -= 10;
			}
			abortChild();
		}
		if (timer == null) {
			timer = new Timer();
		}
		// The first tick comes one period after scheduling; lock starts true, so that tick only
		// clears it, and the object is closed at the first tick that finds no activity since the
		// previous one.
		timer.schedule(new TimerTask() {
			public void run() {
				if (period <= 0) {
					timer.cancel();
					timer = null;
				}
				if (getLock().lock) {
					getLock().lock = false;
					previousTime = System.currentTimeMillis();
					return;
				} else if (!isAllChildClosed()) { // 检测子链接如果没有全部被关闭，则不执行关闭动作
					previousTime = System.currentTimeMillis();
					return;
				}
				try {
					// gc is skipped when the parent or this object is already closed, but the
					// finally block still stops the timer and detaches from the parent.
					if ((parent == null || !parent.lock.isClosed) && !lock.isClosed) {
						if (warnMsg) {
							System.out.println(
									getStackTrace("警告：" + className + "未关闭的连接超时,目前已自动关闭! ",
											throwable));
						}
						gc();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					scheduleStop();
				}
			}
		}, period, period);
	}

	/**
	 * The finally block marks the object closed and removes it from its parent even if cancelling
	 * the timer throws.
	 */
	public void scheduleStop() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} finally {
			lock.isClosed = true;
			if (parent != null) {
				parent.childs.remove(this);
			}
		}
	}

	/**
	 * 获得本节点的子连接是否全部被关闭
	 * 
	 * @return 全部被关闭返回true，否则为false
	 */
	private boolean isAllChildClosed() {
		// Closed children are removed from the front; the scan stops at the first open child, so
		// closed children behind it stay until a later call.
		synchronized (childs) {
			while (childs.size() > 0) {
				AutoGCInvoker child = childs.get(0);
				if (!child.lock.isClosed) {
					return false;
				} else {
					childs.remove(child);
				}
			}
		}
		return true;
	}

	/**
	 * 父节点的子连接达到20个时：<br>
	 * 过滤掉已经关闭的链接后，按最近活动时间排序关闭最早的一半(含中间一个)链接
	 */
	@SuppressWarnings("unchecked")
	private void abortChild() {
		// With 20 or more children, the open ones are sorted oldest previousTime first and indexes
		// 0 through size/2 are closed, e.g. 20 open children close 11. The comparator returns the
		// sign of the long difference and never casts it to int.
		List<AutoGCInvoker> childs = parent.childs;
		if (childs.size() < 20) {
			return;
		}
		List<AutoGCInvoker> dest = new ArrayList<>();// 排除已关闭的连接后的有效链接
		synchronized (childs) {
			for (int i = 0; i < childs.size(); i++) {
				AutoGCInvoker child = childs.get(i);
				if (!child.lock.isClosed) {
					dest.add(child);
				}
			}
		}
		if (dest.size() == 0) {
			return;
		}
		Collections.sort(dest, new Comparator<AutoGCInvoker>() {
			@Override
			public int compare(AutoGCInvoker o1, AutoGCInvoker o2) {
				long result = o1.previousTime - o2.previousTime;
				if (result > 0) {
					return 1;
				} else if (result == 0) {
					return 0;
				}
				return -1;
			}
		});

		for (int i = 0; i <= dest.size() / 2; i++) {
			AutoGCInvoker child = dest.get(i);
			try {
				child.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps at most the first 10 frames, drops any containing java.util in any letter case, and
	 * joins the rest with " | "; a null throwable gives an empty string, so the warning prints as
	 * an empty line.
	 */
	private String getStackTrace(String errMsg, Throwable e) {
		if (e != null) {
			StackTraceElement[] stack = e.getStackTrace();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 10 && i < stack.length; i++) {
				String word = stack[i].toString();
				if (!word.toLowerCase().contains("java.util")) {
					if (sb.length() != 0) {
						sb.append(" | ");
					}
					sb.append(stack[i].toString());
				}
			}
			return (errMsg + sb.toString());
		} else {
			return "";
		}
	}

	/**
	 * Depth first: each child is removed from the list, its own subtree is closed and then gc is
	 * called on it, so children close before their parent.
	 */
	private void closeTree() {
		if (lock.isClosed) {
			return;
		}
		synchronized (childs) {
			while (childs.size() > 0) {
				AutoGCInvoker child = childs.get(0);
				childs.remove(child);
				child.closeTree();
				try {
					child.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		closeTree();
	}

	/**
	 * closeSelf runs only while not yet closed; scheduleStop runs even when closeSelf throws.
	 */
	public void gc() throws Exception {
		try {
			if (!lock.isClosed) {
				closeSelf();
			}
		} finally {
			scheduleStop();
		}
	}

	public abstract void closeSelf() throws Exception;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = super.invoke(proxy, method, args);
		if (args == null && "close".equals(method.getName())) {
			close();
		}
		return result;
	}
}
