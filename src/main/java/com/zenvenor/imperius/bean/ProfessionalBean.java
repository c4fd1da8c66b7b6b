/*
 * Holds a single name, with a getter and a setter.
 */
package com.zenvenor.imperius.bean;

public class ProfessionalBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
