// Stand-in for the reporting agent's marker annotation, which is not served.
package com.eltaro.agent.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AQATraceIgnore {
}
