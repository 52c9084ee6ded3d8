/*
 * Runtime-retained class annotation holding a table name, with an empty string as the default.
 */
package com.belvitec.innotechgamesdk.orm.dsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定类对应的表名，为空时由类名生成
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";
}
