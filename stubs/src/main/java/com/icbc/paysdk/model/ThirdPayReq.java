// Plain stand-in for the ICBC pay SDK's WeChat/Alipay order request (payment service): the order fields and the channel.
package com.icbc.paysdk.model;

public class ThirdPayReq extends PayReq {

    private String clientType;

    public String getClientType() { return clientType; }

    public void setClientType(String clientType) { this.clientType = clientType; }
}
