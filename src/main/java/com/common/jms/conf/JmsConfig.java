/*
 * Holds one messaging group's settings, all as strings: name, broker URL, subject, destination
 * kind, producer and consumer counts, and listener class name. JmsFactory fills one per configured
 * group and keys it by subject; JmsServer reads the broker URL to decide whether to start a local
 * broker.
 */
package com.common.jms.conf;

public class JmsConfig {
    private String name;
    private String borkerUrl;
    private String subject;
    private String dest;
    /**
     * Kept as text, for example "10" by default, so callers must parse it.
     */
    private String producerSize;
    private String consumerSize;
    private String listener;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBorkerUrl() {
        return borkerUrl;
    }

    public void setBorkerUrl(String borkerUrl) {
        this.borkerUrl = borkerUrl;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getProducerSize() {
        return producerSize;
    }

    public void setProducerSize(String producerSize) {
        this.producerSize = producerSize;
    }

    public String getConsumerSize() {
        return consumerSize;
    }

    public void setConsumerSize(String consumerSize) {
        this.consumerSize = consumerSize;
    }

    public String getListener() {
        return listener;
    }

    public void setListener(String listener) {
        this.listener = listener;
    }
}
