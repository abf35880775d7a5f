/*
 * Keeps up to two Listener objects in one process-wide instance, which is created when the class
 * loads. It holds them only through weak references, so a listener registered here can still be
 * garbage collected.
 */
package app.resources;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ListenerHolder {
    private static ListenerHolder instance = new ListenerHolder();
    private WeakReference firstListenerRef;
    private WeakReference secondListenerRef;
    public static ListenerHolder getInstance(){
        return instance;
    }

    /**
     * A null listener is ignored and any earlier reference stays in place; a non-null listener
     * replaces it.
     */
    public void setFirstListener(ListenerHolder.Listener listener){
        if(listener != null) {
            firstListenerRef = new WeakReference(listener);
        }
    }

    public void setSecondListener(ListenerHolder.Listener listener){
        if(listener != null) {
            secondListenerRef = new WeakReference(listener);
        }
    }

    public void clearAll(){
        clearFirst();
        clearSecond();
    }
    public void clearFirst(){
        Reference ref = firstListenerRef;
        if(ref != null){
            ref.clear();
            firstListenerRef = null;
        }
    }
    public void clearSecond(){
        Reference ref = secondListenerRef;
        if(ref != null){
            ref.clear();
            secondListenerRef = null;
        }
    }
    public interface Listener{
    }
}
