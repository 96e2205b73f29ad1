/*
 * Runtime-retained method marker with an optional name, empty by default.
 */
package com.melnofen.easytv.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)  
public @interface RemoteCall {
	public String name() default "";
}
