/*
 * Holds one catalogue row as mutable properties that are set and read through accessors, with no
 * validation. The numeric columns are ints and the rest are text.
 */
package com.example.model;

/**
 * One vehicle_master row.
 */
public class CascadeOption {

    private int id;
    /**
     * Text, while id is an int. The two are separate values that are set independently.
     */
    private String itemId;
    /**
     * An int, so any flag meaning is carried as a number, and it reads 0 until set.
     */
    private int validFlag;
    private String shortDesc;
    private String longDesc;
    private String name;
    /**
     * The two capacities are ints. A row whose capacity was never set reads 0.
     */
    private int seatingCapacity;
    private String group;
    private int cubicCapacity;
    private String body;
    private String subModel;
    private String makeModel;
    /**
     * Held as text, not parsed into a date type. It stays null until set.
     */
    private String modifiedDateTime;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setValidFlag(int validFlag) {
        this.validFlag = validFlag;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setLongDesc(String longDesc) {
        this.longDesc = longDesc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeatingCapacity() {
        return seatingCapacity;
    }

    public void setSeatingCapacity(int seatingCapacity) {
        this.seatingCapacity = seatingCapacity;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getCubicCapacity() {
        return cubicCapacity;
    }

    public void setCubicCapacity(int cubicCapacity) {
        this.cubicCapacity = cubicCapacity;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSubModel(String subModel) {
        this.subModel = subModel;
    }

    public void setMakeModel(String makeModel) {
        this.makeModel = makeModel;
    }

    public void setModifiedDateTime(String modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
