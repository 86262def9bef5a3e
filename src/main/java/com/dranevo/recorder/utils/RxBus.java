package com.dranevo.recorder.utils;

/**
 * RxBus
 *
 */
public class RxBus {
    private final c.a.a.j.c_2<Object> subject;
    /**
     * Volatile, so other threads see a fully built instance under the double-checked locking
     * below.
     */
    private static volatile RxBus instance;

    private RxBus() {
        this.subject = c.a.a.j.a_2.F().D();
    }

    /**
     * The second null check inside the lock stops two threads from each creating an instance.
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object obj) {
        subject.onNext(obj);
    }

    public <T> c.a.a.b.e_2<T> toObservable(Class<T> clz) {
        return subject.x(clz);
    }
}
