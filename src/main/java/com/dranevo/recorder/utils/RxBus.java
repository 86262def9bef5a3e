/*
 * A process-wide event bus. post pushes any object into one shared subject, and toObservable
 * passes each subscriber only the objects of the requested type.
 */
package com.dranevo.recorder.utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * RxBus
 *
 */
public class RxBus {
    private final Subject<Object> subject;
    private static volatile RxBus instance;

    private RxBus() {
        // Posts from several threads are delivered one at a time, and subscribers see only events
        // posted after they subscribe.
        this.subject = PublishSubject.create().toSerialized();
    }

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

    public <T> Observable<T> toObservable(Class<T> clz) {
        return subject.ofType(clz);
    }
}
