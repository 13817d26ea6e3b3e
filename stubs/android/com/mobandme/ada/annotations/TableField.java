// Replacement for the Ada framework's @TableField: the column a field is stored in, with its
// datatype (2 integer, 4 real, 7 text).
package com.mobandme.ada.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableField {
    String name();

    int datatype();
}
