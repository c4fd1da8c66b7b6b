package com.zenvenor.imperius.bean;

import java.io.Serializable;

/**
 * An express company (code, name); expressNum is the parcel number typed on the client.
 */
public class Express implements Serializable {
    private String code;
    private String name;
    private String expressNum;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }
}
