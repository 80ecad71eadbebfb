/*
 * Wraps a raw JDBC connection in an AutoGCInvoker so each call made through it first marks its
 * lock alive, and any Statement it returns is wrapped in turn with this connection as parent.
 * Wrappers are cached per raw connection in proxyMap, created only through the synchronized
 * getInstance and removed by closeSelf. Each registers a schedule listener with a period from the
 * schedule_period system property (default 60000) and a Throwable marking where it was created.
 */
package com.common.jdbc.core;

import com.common.util.AutoGCInvoker;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class Connection extends AutoGCInvoker<java.sql.Connection> {

    /**
     * Keyed by the raw connection itself so each one gets at most one wrapper; closeSelf removes
     * the entry, and getInstance is synchronized.
     */
    public static Map proxyMap = Collections.synchronizedMap(new IdentityHashMap());
    private java.sql.Connection connection;
    private Connection(java.sql.Connection conn, Throwable tr,long timeout){
        Class[] extInterfaces = {java.sql.Connection.class};
        this.connection = conn;
        this.setPeriod(timeout);
        this.setExtInterfaces(extInterfaces);
        this.addScheduleListener("Connection", null, tr);
    }

    private Connection(java.sql.Connection connection, Throwable tr) {
        // A non-numeric schedule_period makes parseInt throw NumberFormatException here, before
        // any wrapper exists.
        this(connection, tr, Integer.parseInt(System.getProperty("schedule_period", "60000")));
    }

    public static Connection getInstance(java.sql.Connection connection,Throwable tr){
        return Connection.getInstance(connection,tr,Integer.parseInt(System.getProperty("schedule_period", "60000")));
    }
    public synchronized static Connection getInstance(java.sql.Connection connection,Throwable tr,long timeout){
        Connection me = null;
        // Lookup is by identity, so distinct connection objects always get separate wrappers; an
        // existing wrapper keeps its original trace and period and ignores the ones passed now.
        if (proxyMap.containsKey(connection)) {
            me = (Connection) (proxyMap.get(connection));
        } else {
            me       = new Connection(connection, tr, timeout);
            proxyMap.put(connection, me);
        }
        return me;
    }
    @Override
    public void closeSelf() throws Exception {
        proxyMap.remove(connection);
        connection.close();
    }

    @Override
    public java.sql.Connection getTarget() {
        return this.connection;
    }

    @Override
    public boolean before(Method method, Object[] args) {
        getLock().alive();
        return true;
    }

    @Override
    public Object after(Object ret, Method method, Object[] args) {
        if(ret instanceof java.sql.Statement){
            // The new Throwable records this call site as the statement's origin; the caller gets
            // the proxy rather than the raw statement, so its calls go through the Statement
            // wrapper.
            ret = (new Statement((java.sql.Statement)ret,this,new Throwable())).getProxy();
        }
        return ret;
    }
}
