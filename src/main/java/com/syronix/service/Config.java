package com.syronix.service;

public class Config {

    private static final Config instance = new Config();

    public static Config getInstance() {
        return instance;
    }

    // the SOAP service of the push topics and their messages
    public String getWebServiceUrl() {
        return "http://ws.shuttle-portal.example/Services/SmartSyncService.svc";
    }
}
