/*
 * Plain holder for one settings row, which DatabaseHelper returns from its reads and takes in its
 * add, update and delete calls.
 */
package com.talmelor.livewallpaper.halloween;

/**
 * One row of the settings table: a named value.
 */
public class Setting {

    /**
     * addSetting writes the new row's id here; the tests expect a positive id, or -1 when the name
     * is already stored.
     */
    int _id;
    String _name;
    String _value;

    // Empty constructor
    public Setting() {

    }

    // constructor
    public Setting(int id, String name, String value) {
        _id = id;
        _name = name;
        _value = value;
    }

    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }

    // getting name
    public String getName() {
        return this._name;
    }

    // setting name
    public void setName(String name) {
        this._name = name;
    }

    // getting value
    public String getValue() {
        return this._value;
    }

    // setting value
    public void setValue(String value) {
        this._value = value;
    }
}
