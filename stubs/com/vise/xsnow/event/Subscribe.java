// Stand-in for com.vise.xsnow.event.Subscribe (XSnow): marks the methods BusManager's bus delivers
// events to; the event type is the method's single parameter.
package com.vise.xsnow.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
