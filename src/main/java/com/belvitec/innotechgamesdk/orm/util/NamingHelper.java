/*
 * Turns Java class and field names into SQL table and column names. A @Table or @Column
 * annotation's name is used when it applies, and otherwise the name is built from the camel-cased
 * Java name by toSQLNameDefault.
 */
package com.belvitec.innotechgamesdk.orm.util;

import com.belvitec.innotechgamesdk.orm.dsl.Column;
import com.belvitec.innotechgamesdk.orm.dsl.Table;

import java.lang.reflect.Field;

public class NamingHelper {

    /**
     * Upper-cases every letter and puts an underscore before an upper-case letter that follows a
     * lower-case one, or that starts a new word after a run of capitals. For example, "userName"
     * becomes "USER_NAME", "HTMLParser" becomes "HTML_PARSER" and "page2Count" becomes
     * "PAGE2_COUNT". An empty input gives "".
     */
    public static String toSQLNameDefault(String camelCased) {
        // "_id" in any letter case is returned as lower-case "_id" and is not converted.
        if(camelCased.equalsIgnoreCase("_id")){
            return "_id";
        }
        StringBuilder sb = new StringBuilder();
        char[] buf = camelCased.toCharArray();

        for (int i = 0; i < buf.length; i++) {
            char prevChar = (i > 0) ? buf[i - 1] : 0;
            char c = buf[i];
            char nextChar = (i < buf.length - 1) ? buf[i + 1] : 0;
            boolean firstCharacter = (i == 0);

            if (firstCharacter) {
                sb.append(Character.toUpperCase(c));

                continue;
            } else if (Character.isLowerCase(c) || Character.isDigit(c)) {
                sb.append(Character.toUpperCase(c));

                continue;
            } else if (Character.isUpperCase(c)) {
                if (Character.isLetterOrDigit(prevChar)) {
                    if (Character.isLowerCase(prevChar)) {
                        sb.append('_').append(c);

                        continue;
                    } else if ((nextChar > 0) && (Character.isLowerCase(nextChar))) {
                        sb.append('_').append(c);

                        continue;
                    } else {
                        sb.append(c);

                        continue;
                    }
                } else {
                    sb.append(c);

                    continue;
                }
            }
        }

        return sb.toString();
    }

    public static String toSQLName(Field field) {
        String name = "";
        if (field.isAnnotationPresent(Column.class)) {
            Column column = field.getAnnotation(Column.class);
            name = column.name();
        } else {
            name = NamingHelper.toSQLNameDefault(field.getName());
        }
        return name;
    }

    public static String toSQLName(Class<?> table) {
        String name = "";
        if (table.isAnnotationPresent(Table.class)) {
            Table tableAnnotation = table.getAnnotation(Table.class);
            // An empty name in @Table falls back to the converted simple class name, the same as
            // having no annotation.
            name = "".equals(tableAnnotation.name()) ? NamingHelper.toSQLNameDefault(table.getSimpleName()) : tableAnnotation.name();
        } else {
            name = NamingHelper.toSQLNameDefault(table.getSimpleName());
        }
        return name;
    }
}
