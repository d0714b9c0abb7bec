/*
 * Holds a count and an enabled flag and announces changes to listeners through one shared
 * PropertyChangeSupport. Each setter saves the old value, stores the new one, then fires an event
 * carrying both. Listeners join and leave through addListener and removeListener.
 */
package net.melvivio.d3o.engine;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import net.melvivio.droidx3.common.Util;

public class ObservableState {
    private int count = 0;
    private boolean enabled = true;

    public static final String intPropertyName = StringTable.decodeString("");
    public static final String boolPropertyName = Util.decodeString("");

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public void removeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public void setCount(int value) {
        int oldCount = count;
        count = value;
        // PropertyChangeSupport fires nothing when old and new values are equal, so setting the
        // same count twice notifies only once.
        support.firePropertyChange(StringTable.decodeString(""), oldCount, count);
    }

    public void setEnabled(boolean value) {
        boolean oldEnabled = enabled;
        enabled = value;
        support.firePropertyChange(Util.decodeString(""), oldEnabled, enabled);
    }

    public void addListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
