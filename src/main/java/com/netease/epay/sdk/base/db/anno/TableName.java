/*
 * Runtime-retained class annotation; DbTable.nameOf uses its value as the table name instead of
 * the class's simple name.
 */
package com.netease.epay.sdk.base.db.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The SDK's small ORM: the name a class or field takes in its table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableName {
    String value();
}
