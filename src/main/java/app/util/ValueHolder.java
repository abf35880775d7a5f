/*
 * Holds one untyped result and a finished flag that only subclasses or package classes can set.
 */
package app.util;

public class ValueHolder {
    protected boolean finished = false;
    public Object data;

    public Object getData() {
        return data;
    }

    public boolean getFinished() {
        return finished;
    }
}
