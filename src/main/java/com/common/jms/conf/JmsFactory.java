/*
 * Parses the jms property into named groups, builds a JmsConfig for each from per-name properties
 * with defaults, and caches one ActiveMQ connection factory per subject. init runs lazily from
 * getJmsConfig and getConnectionFactory and returns at once when any config is loaded, so a
 * successful parse happens once. The shared instance comes from getIns.
 */
package com.common.jms.conf;

import com.common.util.Common;
import com.common.util.ConfigProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.ConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;

public class JmsFactory {

    private static JmsFactory factory = null;
    private Map<String,ConnectionFactory> connectionFactoryMap = new HashMap<String, ConnectionFactory>();
    private Map<String,JmsConfig> jmsConfig = new HashMap<String, JmsConfig>();

    private JmsFactory(){}

    public Map<String, JmsConfig> getJmsConfig() {
        init();
        return jmsConfig;
    }

    public synchronized void init(){
        // A setting that yields no groups leaves the map empty, so the parse is repeated on every
        // later call.
        if(jmsConfig.size()>0) return;

        //按jms分配 [msg,borker]
        String jms = Common.checkNull(ConfigProperties.getByKey("jms"), "[msg,borker]");
        if(Common.isCheckNull(jms)) return;

        // "[name,broker]" pairs become "name@broker", then brackets are dropped
        jms = jms.replaceAll("(\\[[^\\[\\],\\s]*)\\s*,\\s*([^\\[\\],\\s]*\\])","$1@$2").replaceAll("[\\[\\]]","");

        List list = Arrays.asList(jms.split(","));
        // Carries the last broker seen across iterations; until an element names one it is null,
        // making the lookup key "null.url".
        String borker = null;
        for(int ii=0,isize= list.size();ii<isize;ii++){
            String element = (String)list.get(ii);
            if(Common.isCheckNull(element)) continue;

            String[] sp = element.split("@");
            String name = sp[0];
            // Example: "[msg,b1],ord" becomes "msg@b1,ord"; msg gets broker b1, and ord, having no
            // @, reuses b1 from the previous element.
            if(sp.length>1)borker=sp[1];
            JmsConfig config = new JmsConfig();
            config.setName(name);
            config.setSubject(Common.checkNull(ConfigProperties.getByKey(name+".subject"),"agweb"));  //订阅主题
            config.setDest(Common.checkNull(ConfigProperties.getByKey(name+".dest"),"queue"));


            //broker的地址配置
            config.setBorkerUrl(Common.checkNull(ConfigProperties.getByKey(borker+".url"),"tcp://localhost:61616"));
            //消息组配置
            config.setProducerSize(Common.checkNull(ConfigProperties.getByKey(name+".producer.size"),"10"));
            config.setConsumerSize(Common.checkNull(ConfigProperties.getByKey(name+".consumer.size"),"1"));
            config.setListener(Common.checkNull(ConfigProperties.getByKey(name+".listener"),"com.common.jms.MsgListener"));
            // Keyed by subject rather than name, so when two groups share a subject only the later
            // one remains.
            jmsConfig.put(config.getSubject(),config);
        }

    }
    public synchronized ConnectionFactory getConnectionFactory(String subject){
        init();
        if(Common.isCheckNull(subject)) return null;

        if(connectionFactoryMap.containsKey(subject)){
            return connectionFactoryMap.get(subject);
        }

        ActiveMQConnectionFactory result=null;
        JmsConfig config = jmsConfig.get(subject);

        try {
            // An unknown subject leaves config null; the NullPointerException is caught and
            // printed, and null is returned without being cached.
            result = new ActiveMQConnectionFactory("failover://"+config.getBorkerUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(result!=null)connectionFactoryMap.put(subject, result);

        return result;
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public synchronized static JmsFactory getIns(){
        if(factory == null) factory = new JmsFactory();
        return factory;
    }
}
