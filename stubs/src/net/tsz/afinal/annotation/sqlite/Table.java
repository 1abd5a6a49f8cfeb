/*
 * Stand-in for the @Table annotation of the afinal library (net.tsz.afinal.annotation.sqlite).
 * A small stand-in written from the app's callers (MusicResource: @Table(name="collection_down")).
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类对应的表名
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name();
}
