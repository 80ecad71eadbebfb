/*
 * Holds one page of query results together with its page number, page size, total row count and
 * ordering. A static check finds whether PageHelper's Page class can be loaded; if so, the row
 * list is a Page built reflectively and given the order clause and total, otherwise it is a plain
 * ArrayList. The order clause comes from an explicit orderBy string or is built from a Sort.
 */
package com.common.util.page;

import com.common.util.ReflectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分页显示实体类
 */

public class Pager<T> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Rows of this page; a reflectively built PageHelper Page when pageFlag is set, else an
	 * ArrayList.
	 */
	private List<T> content;

	// 总条数
	private long total;

	// 当前页数
	private int pageNum;

	// 每页条数
	private int pageSize;

	// 排序
	private Sort sort;
	
	private String orderBy;
	
	// PageHelper 是否在类路径上
	private static boolean pageFlag;
	static{
		// Runs once per class load; any failure to load the class leaves reflective paging off.
		try{
			Class.forName("com.github.pagehelper.Page");
			pageFlag = true;
		}catch(Exception e){
			pageFlag = false;
		}
	}
	public Pager(int page, int size, Sort sort){
		if (page < 0) {
			throw new IllegalArgumentException("Page index must not be less than zero!");
		}

		if (size <= 0) {
			throw new IllegalArgumentException("Page size must not be less than or equal to zero!");
		}
		
		this.pageNum = page;
		this.pageSize = size;
		this.sort = sort;
		if(pageFlag){
			// orderBy is still null here, so getOrderString builds the clause from sort.
			content = (ArrayList<T>) ReflectUtil.newInstance("com.github.pagehelper.Page", pageNum, pageSize);
			ReflectUtil.func(content, "setOrderBy", getOrderString());
		}else{
			content = new ArrayList<T>();
		}
	}

	public Pager(int page, int size, String orderby) {
		if (page < 0) {
			throw new IllegalArgumentException("Page index must not be less than zero!");
		}

		if (size <= 0) {
			throw new IllegalArgumentException("Page size must not be less than or equal to zero!");
		}
		this.pageNum = page;
		this.pageSize = size;
		this.orderBy = orderby;
		if(pageFlag){
			content = (ArrayList<T>) ReflectUtil.newInstance("com.github.pagehelper.Page", pageNum, pageSize);
			ReflectUtil.func(content, "setOrderBy", getOrderString());
		}else{
			content = new ArrayList<T>();
		}
	}
	
	public Pager(int page, int size) {
		// A non-null empty orderBy makes getOrderString return it and skip sort.
		this(page, size, "");
	}
	 
	/**
	 * Copies total, page number, size and sort from pager, but not its orderBy, so the clause is
	 * rebuilt from sort.
	 */
	public Pager(List<T> content, Pager pager){
		this.total = pager.getTotalElements();
		this.pageNum = pager.getPageNum();
		this.pageSize = pager.getPageSize();
		this.sort = pager.getSort();
		if(pageFlag){
			this.content = (ArrayList<T>) ReflectUtil.newInstance("com.github.pagehelper.Page", pageNum, pageSize);
			ReflectUtil.func(this.content, "setOrderBy", getOrderString());
			ReflectUtil.func(this.content, "setTotal", total);
		}else{
			this.content = new ArrayList<T>();
		}
		// Null or empty input leaves only the empty row list.
		if(content != null && content.size()>0){
			this.content.addAll(content);
		}
	}
	
	public void addContent(List<T> content){
		if(content != null && content.size()>0){
			this.content.addAll(content);
			if(pageFlag){
				ReflectUtil.func(this.content, "setTotal", total);
			}
		}
	}
	
	public List<T> getContent() {
		return content;
	}

	public int getTotalPages() {
		// Rounds up: total 25 with size 10 gives 3 pages.
		return getPageSize() == 0 ? 0 : (int) Math.ceil((double) total / getPageSize());
	}

	public long getTotalElements() {
		return total;
	}

	public void setTotalElements(long totalElements) {
		this.total = totalElements;
	}
	
	public void setOrderBy(String orderBy){
		this.orderBy = orderBy;
	}
	
	/**
	 * A non-null orderBy wins; otherwise the clause joins each sort order as property and
	 * direction, separated by commas.
	 */
	public String getOrderString(){
		if(orderBy != null){
			return orderBy;
		}
		if (getSort() == null)
			return "";
		Iterator<Sort.Order> orderIterator = getSort().iterator();
		StringBuffer sb = new StringBuffer(" order by ");
		while (orderIterator.hasNext()) {
			Sort.Order order = orderIterator.next();
			sb.append(order.getProperty());
			sb.append(" ");
			sb.append(order.getDirection());
			if (orderIterator.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public Sort getSort() {
		return sort;
	}

	/**
	 * Treats pageNum as zero-based: page 2, size 10 gives 20.
	 */
	public int getOffset() {
		return pageNum * pageSize;
	}
	
	/**
	 * Treats pageNum as one-based: page 2, size 10 gives 10.
	 */
	public int getStart(){		
		return (pageNum - 1) * pageSize;
	}

}
