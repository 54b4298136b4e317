/*
 * Field annotation kept at runtime; its value gives the parameter name under which the annotated
 * field is reported.
 */
package com.peldadex.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 埋点字段上报时使用的参数名；BaseEntity.toMap 通过反射读取。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ParamsName {
    String value();
}
