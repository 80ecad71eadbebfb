/*
 * Starts embedded ActiveMQ brokers for configured groups whose broker host is local, and starts
 * consumer pools listening on their subjects. The no-argument start covers every group, starting
 * each distinct broker URL at most once and listening for each subject on its own thread; a static
 * flag makes repeat calls return at once. The subject overload only starts that subject's broker,
 * and listen starts its consumers separately.
 */
package com.common.jms.conf;

import com.common.jms.pool.ConsumerPool;
import com.common.util.Common;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.activemq.broker.BrokerFactory;

public class JmsServer {
    private static boolean inited = false;

    public static void start(String subject){
        Map<String,JmsConfig> jmsConfigMap = JmsFactory.getIns().getJmsConfig();

        // An unknown subject gives null here, and the next line throws NullPointerException.
        JmsConfig jmsConfig = jmsConfigMap.get(subject);
        String borkerUrl = jmsConfig.getBorkerUrl();
        String ip = borkerUrl.replaceAll("^.+//([^/:]+):.+$","$1");
        if(Common.isLocal(ip)){
            try {
                // start a broker
                BrokerFactory.createBroker(new URI("broker:"+borkerUrl),true);
                System.out.println("JmsServer "+subject+"启动");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void listen(String subject){
        try {
            ConsumerPool.getIns(subject).startListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void start(){
        if(inited) return;

        Map<String,JmsConfig> jmsConfigMap = JmsFactory.getIns().getJmsConfig();

        Map borkerMap = new HashMap();
        for(Map.Entry<String, JmsConfig> entry : jmsConfigMap.entrySet()){
            JmsConfig jmsConfig = entry.getValue();
            String borkerUrl = jmsConfig.getBorkerUrl();
            if(!borkerMap.containsKey(borkerUrl)){
                String ip = borkerUrl.replaceAll("^.+//([^/:]+):.+$","$1");
                if(Common.isLocal(ip)){
                    try {
                        // start a broker
                        BrokerFactory.createBroker(new URI("broker:"+borkerUrl),true);
                        // Recorded only after a successful start, so a URL whose broker failed is
                        // tried again for later groups sharing it.
                        borkerMap.put(borkerUrl,null);
                        System.out.println("JmsServer 启动");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            final String subject = jmsConfig.getSubject();
            new Thread(){
                public void run(){
                    try {
                        ConsumerPool.getIns(subject).startListening();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        inited=true;
    }

    public static void main(String args[]){
        start();
        Common.pauseKey("Server is started. [pess any key to shutdown it]","server shutdown~");
        // The broker's threads would keep the JVM running; exiting stops it through its shutdown hook.
        System.exit(0);
    }
}
