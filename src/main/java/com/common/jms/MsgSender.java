/*
 * Sends serializable messages through the producer pool for a subject, printing rather than
 * throwing JMS failures.
 */
package com.common.jms;

import com.common.jms.core.Producer;
import com.common.jms.pool.ProducerPool;

import java.io.Serializable;

import javax.jms.JMSException;

public class MsgSender {
    private ProducerPool pool;
    public MsgSender(String subSubject){
        pool = ProducerPool.getIns(subSubject);
    }
    public void send(Serializable o){
        try {
            pool.send(o);
        } catch (JMSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows both paths: sending through the pool directly, and checking a producer out then back
     * in so the pool can reuse it, before closing the pool.
     */
    public static void main(String args[]) throws JMSException {
        ProducerPool pool = ProducerPool.getIns("agweb.cache");
        pool.send("这是个测试例子一");

        Producer p = pool.checkOut();
        p.send("这是个测试例子二");
        pool.checkIn(p);

        MsgSender msg = new MsgSender("agweb.cache2");
        msg.send("这是个测试例子三");

        pool.close();
    }
}
