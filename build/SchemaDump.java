import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Prints DbSchema's CREATE TABLE strings (its private static ...CreateSql fields), one a line, in
 * declaration order. Used by build/make-schema-db.sh.
 */
public class SchemaDump {
    public static void main(String[] args) throws Exception {
        Class<?> schema = Class.forName("com.dorridex.generali.database.DbSchema");
        for (Field f : schema.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getName().endsWith("CreateSql")) {
                f.setAccessible(true);
                System.out.println(((String) f.get(null)).replace('\n', ' '));
            }
        }
    }
}
