/*
 * Stand-in for the performance agent's marker annotation
 * com.maa.android.agent.instrumentation.Instrumented, which can't be had here. It only marks a
 * class and does nothing.
 */
package com.maa.android.agent.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface Instrumented {
}
