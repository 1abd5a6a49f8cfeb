/*
 * Stand-in for the @Id annotation of the afinal library (net.tsz.afinal.annotation.sqlite).
 * A small stand-in written from the app's callers (MusicResource: @Id(column="...") on fields).
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列名
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	String column();
}
