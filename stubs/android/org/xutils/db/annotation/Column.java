// Stand-in for xUtils3's org.xutils.db.annotation.Column: maps an entity field to a table column.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    boolean isId() default false;

    // Only for an id column: SQLite assigns the id on save.
    boolean autoGen() default true;
}
