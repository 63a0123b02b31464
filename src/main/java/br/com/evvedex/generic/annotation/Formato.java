/*
 * Runtime-visible annotation for methods and fields that holds a format pattern string, which
 * defaults to a day/month/year date pattern.
 */
package br.com.evvedex.generic.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value={ElementType.METHOD,ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Formato {
    String value() default "dd/MM/yyyy";
}
