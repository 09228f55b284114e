package com.weltelor.app.web.jsbridge;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 给JAVA对象的方法添加注解，使得它可以被JS调用
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JsMethod {

    /**
     * 映射到JS上的名字
     */
    String value() default "none";
}
