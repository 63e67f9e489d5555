/*
 * Mutable pair of a name and an int count; count defaults to 0 and name to null.
 */
package com.dorridex.generali.model;

public class Record {
    private String name;

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }
}
