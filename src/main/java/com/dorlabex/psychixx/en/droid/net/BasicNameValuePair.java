package com.dorlabex.psychixx.en.droid.net;

import java.io.Serializable;

/**
 * A simple class encapsulating an attribute/value pair.
 */
public class BasicNameValuePair implements NameValuePair,
        Cloneable, Serializable {

    private static int hashOf(String s) {
        return s == null ? 0 : s.hashCode();
    }

    /**
     * The name.
     */
    private final String name;

    /**
     * The value.
     */
    private final String value;

    /**
     * Constructor taking a name and a value. The value may be null.
     *
     * @param name The name.
     * @param value The value.
     */
    public BasicNameValuePair(final String name, final String value) {
        super();
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the name.
     *
     * @return String name The name
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Returns the value.
     *
     * @return String value The current value.
     */
    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NameValuePair)) {
            return false;
        }
        NameValuePair that = (NameValuePair) o;
        return name.equals(that.getName())
                && (value == null ? that.getValue() == null : value.equals(that.getValue()));
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 19 * result + hashOf(name);
        result = 19 * result + hashOf(value);
        return result;
    }

    @Override
    public String toString() {
        if (value == null) {
            return name;
        }
        return name + "=" + value;
    }
}
