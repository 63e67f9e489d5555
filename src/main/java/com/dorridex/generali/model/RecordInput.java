/*
 * Name and count pair that can be set but not read back by any method here.
 */
package com.dorridex.generali.model;

public class RecordInput {
    private String name;
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }
}
