/*
 * Normalizes user field names and prefixes them with "reserved_" when they match a reserved name.
 * Reserved names are the values of static String fields marked with @ReservedField, found by
 * reflection on this class. An empty logTypes reserves a name for every log type; otherwise the
 * name is reserved only for the listed types.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public class ReservedFieldNames {

    private static @NonNull String replaceSpaces(@NonNull String original) {
        return original.replace(' ', '_');
    }

    /**
     * Matching is case-insensitive on both the name and the log type; when logTypes is non-empty,
     * a null logType never matches.
     */
    private static boolean isReservedField(@NonNull Class<?> source, @NonNull String name, @Nullable String logType) {
        boolean isReserved = false;
        for (Field f : source.getDeclaredFields()) {
            ReservedField reservedField = f.getAnnotation(ReservedField.class);
            if (reservedField == null) {
                continue;
            }

            try {
                String field = (String) f.get(null);

                if (name.equalsIgnoreCase(field)) {
                    String[] types = reservedField.logTypes();
                    if (types.length == 0) {
                        isReserved = true;
                        break;
                    } else if (logType != null) {
                        for (String type : types) {
                            if (type.equalsIgnoreCase(logType)) {
                                LogHelper.log("LogField", "\"" + name + "\" is a reserved field.");
                                return true;
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return isReserved;
    }

    /**
     * Runtime retention is required because getAnnotation reads the annotation by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface ReservedField {
        String[] logTypes() default {};
    }

    static boolean isReserved(@NonNull String name, @Nullable String logType) {
        return ReservedFieldNames.isReservedField(ReservedFieldNames.class, name, logType);
    }

    /**
     * Example: "  user id " becomes "user_id", and then "reserved_user_id" if that name is
     * reserved.
     */
    static String sanitizeFieldName(@NonNull String name, @Nullable String logType) {
        name = ReservedFieldNames.replaceSpaces(name.trim());

        if (!ReservedFieldNames.isReserved(name, logType)) {
            return name;
        }

        // Prepend a prefix to the field name if it is a reserved one.
        return "reserved_" + name;
    }
}
