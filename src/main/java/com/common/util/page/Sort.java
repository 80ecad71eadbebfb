package com.common.util.page;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 排序条件, 按给定的顺序排列
 */
public class Sort implements Iterable<Sort.Order> {

	public enum Direction {
		ASC, DESC
	}

	public static class Order {

		private Direction direction;

		private String property;

		public Order(Direction direction, String property) {
			this.direction = direction;
			this.property = property;
		}

		public Direction getDirection() {
			return direction;
		}

		public String getProperty() {
			return property;
		}
	}

	private List<Order> orders;

	public Sort(Order... orders) {
		this.orders = Arrays.asList(orders);
	}

	public Iterator<Order> iterator() {
		return orders.iterator();
	}
}
