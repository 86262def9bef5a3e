/*
 * Checks that RxBus delivers each posted value to every subscriber of that value's type and to no
 * other, and that a disposed subscriber receives nothing more.
 */
package com.dranevo.recorder.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job: the app's event bus (RxBus). */
public class RxBusTest {
    @Test
    public void aPostedValueReachesOnlyTheSubscribersOfItsType() {
        List<Integer> codes = new ArrayList<>();
        List<Integer> moreCodes = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        // All three subscriptions go in one container, so a single dispose ends them all.
        CompositeDisposable subscriptions = new CompositeDisposable(
                RxBus.getInstance().toObservable(Integer.class).subscribe(codes::add),
                RxBus.getInstance().toObservable(Integer.class).subscribe(moreCodes::add),
                RxBus.getInstance().toObservable(String.class).subscribe(texts::add));
        try {
            RxBus.getInstance().post(100);
            RxBus.getInstance().post("saved");
            RxBus.getInstance().post(102);
        } finally {
            // Disposed in finally because the bus instance outlives this test; a failure mid-post
            // would otherwise leave subscribers attached for later tests.
            subscriptions.dispose();
        }
        // Posted after disposal, so 103 must reach none of the lists.
        RxBus.getInstance().post(103);

        assertEquals(asList(100, 102), codes);
        assertEquals(asList(100, 102), moreCodes);
        assertEquals(asList("saved"), texts);
    }
}
