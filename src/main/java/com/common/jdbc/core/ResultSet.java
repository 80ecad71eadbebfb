/*
 * Wraps a JDBC result set so each call through its proxy first marks the lock alive while results
 * pass through unchanged. It registers under the invoker that produced it, normally a Statement,
 * with the creation-site Throwable and a period from schedule_period, and closing it closes only
 * the raw result set.
 */
package com.common.jdbc.core;

import com.common.util.AutoGCInvoker;

import java.lang.reflect.Method;

public class ResultSet extends AutoGCInvoker<java.sql.ResultSet>{
    public ResultSet(java.sql.ResultSet resultSet, AutoGCInvoker ac, Throwable tro) {
        this.resultSet = resultSet;
        Class[] extInterfaces = {java.sql.ResultSet.class};
        this.setPeriod(Integer.parseInt(System.getProperty("schedule_period", "60000")));
        this.setExtInterfaces(extInterfaces);
        this.addScheduleListener("ResultSet", ac, tro);
    }

    @Override
    public void closeSelf() throws Exception {
        this.resultSet.close();
    }

    @Override
    public java.sql.ResultSet getTarget() {
        return this.resultSet;
    }

    private java.sql.ResultSet resultSet;
    @Override
    public boolean before(Method method, Object[] args) {
        getLock().alive();
        return true;
    }

    @Override
    public Object after(Object ret, Method method, Object[] args) {
        return ret;
    }
}
