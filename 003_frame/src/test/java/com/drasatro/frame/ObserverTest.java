/*
 * Checks the two observable kinds. MXDataObservable holds added and updated items and hands them
 * to observers only on notifyObservers. MXObservableImpl notifies only after dataChanged has
 * marked a change, and one notify uses up that mark.
 */
package com.drasatro.frame;

import static org.junit.Assert.assertEquals;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.observer.MXDataObserverImpl;
import com.drasatro.frame.observer.MXObservableImpl;
import com.drasatro.frame.observer.MXObserver4Pane;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ObserverTest {

    @Test
    public void dataChangesReachObserversOnlyOnNotify() {
        MXDataObservable<String> observable = new MXDataObservable<>();
        List<String> seen = new ArrayList<>();
        observable.addObserver(new MXDataObserverImpl<String>() {
            @Override
            protected void onChange(List<String> tableDatas) {
                seen.addAll(tableDatas);
            }
        });
        observable.dataAdded("a");
        observable.dataUpdated("b");
        // Changes are held until a notify, so nothing has arrived yet.
        assertEquals(0, seen.size());
        observable.notifyObservers();
        // updates are flushed before additions
        assertEquals(List.of("b", "a"), seen);
        observable.notifyObservers();
        // The second notify adds nothing, which shows the first one emptied the held items.
        assertEquals(2, seen.size());
    }

    @Test
    public void observableNotifiesOnlyAfterDataChanged() {
        MXObservableImpl<MXObserver4Pane> observable = new MXObservableImpl<>();
        int[] count = new int[1];
        observable.addObserver(new MXObserver4Pane() {
            @Override
            public void update(Object... objects) {
                count[0]++;
            }
        });
        // No dataChanged came before this first notify, so it reaches no observer.
        observable.notifyObservers();
        observable.dataChanged();
        observable.notifyObservers();
        // The first notify after dataChanged used up the mark, so this one is skipped and the
        // count stays at one.
        observable.notifyObservers();
        assertEquals(1, count[0]);
    }
}
