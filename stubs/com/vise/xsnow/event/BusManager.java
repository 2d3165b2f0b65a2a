// Stand-in for com.vise.xsnow.event.BusManager (XSnow): the bus hands on to a greenrobot EventBus
// of its own; each registered object gets a relay that calls its @Subscribe methods on the main
// thread (synchronously when posted from it).
package com.vise.xsnow.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class BusManager {
    private static final BusManager BUS = new BusManager();

    private final EventBus eventBus = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .build();
    private final Map<Object, Relay> relays = new IdentityHashMap<>();

    private BusManager() {
    }

    public static BusManager getBus() {
        return BUS;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber != null && !relays.containsKey(subscriber)) {
            Relay relay = new Relay(subscriber);
            relays.put(subscriber, relay);
            eventBus.register(relay);
        }
    }

    public void post(Object event) {
        eventBus.post(event);
    }

    /** Receives every event of the bus and passes it to the matching @Subscribe methods. */
    public static class Relay {
        private final Object target;
        private final List<Method> methods = new ArrayList<>();

        Relay(Object target) {
            this.target = target;
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                        m.setAccessible(true);
                        methods.add(m);
                    }
                }
            }
        }

        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Object event) {
            for (Method m : methods) {
                if (m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
