// Stand-in for Firebase Realtime Database's MutableData: in-memory, see stubs/README note in the project README.
package com.google.firebase.database;

/** The value a transaction handler reads and replaces. */
public class MutableData {
    Object value; // tree value, or null for none

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return ValueMapper.copy(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.convert(value, valueType);
    }

    public void setValue(Object value) {
        this.value = ValueMapper.toTree(value);
    }
}
