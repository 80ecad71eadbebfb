/*
 * Wraps a JDBC statement behind a proxy exposing Statement, PreparedStatement and
 * CallableStatement, so one wrapper serves whichever kind the connection created. Each call marks
 * the lock alive first, and any ResultSet returned is wrapped with this statement as its parent,
 * completing the connection, statement, result set chain.
 */
package com.common.jdbc.core;

import com.common.util.AutoGCInvoker;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;

public class Statement extends AutoGCInvoker {

    private java.sql.Statement statement;
    public Statement(java.sql.Statement stat,AutoGCInvoker<java.sql.Connection> conn,Throwable th){
        Class[] exts = {java.sql.Statement.class,PreparedStatement.class,CallableStatement.class};
        this.statement = stat;
        this.setPeriod(Integer.parseInt(System.getProperty("schedule_period", "60000")));
        this.setExtInterfaces(exts);
        this.addScheduleListener("Statement", conn, th);
    }

    @Override
    public void closeSelf() throws Exception {
        this.statement.close();
    }

    @Override
    public Object getTarget() {
        return this.statement;
    }

    @Override
    public boolean before(Method method, Object[] args) {
        getLock().alive();
        return true;
    }

    @Override
    public Object after(Object ret, Method method, Object[] args) {
        // Other returns, such as update counts or booleans, pass through untouched.
        if(ret instanceof java.sql.ResultSet){
            ret = (new ResultSet((java.sql.ResultSet)ret,this,new Throwable())).getProxy();
        }
        return ret;
    }
}
