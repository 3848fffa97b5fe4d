/*
 * Checks the reflection data built by MXClassParser. Field names list superclass fields first, and
 * @MXInjectField renames a field in the Inject variant. @MXNotReflection leaves a field out, and
 * @MXIgnoreName keeps a field out of the name string while get and set still work on it. The copy
 * test shows that an ignored field is not copied between beans.
 */
package com.drasatro.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drasatro.frame.annotations.MXIgnoreName;
import com.drasatro.frame.annotations.MXInjectField;
import com.drasatro.frame.annotations.MXNotReflection;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.reflection.MXClassReflection;
import com.drasatro.frame.reflection.MXClassReflectionable;

import org.junit.Test;

public class ReflectionTest {

    public static class Base implements MXClassReflectionable {
        private long id;
        @MXNotReflection
        private String cache;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public MXClassReflection getReflection() {
            // Uses the runtime class, so a Dish yields Dish's data rather than Base's.
            return MXClassParser.getClassReflectionInject(getClass());
        }
    }

    public static class Dish extends Base {
        @MXInjectField("dish_name")
        private String name;
        @MXIgnoreName
        private boolean sold;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSold() {
            return sold;
        }

        public void setSold(boolean sold) {
            this.sold = sold;
        }
    }

    @Test
    public void reflectionNamesFieldsSuperclassFirst() {
        MXClassReflection reflection = MXClassParser.getClassReflectionInject(Dish.class);
        // cache is dropped by @MXNotReflection, name appears as dish_name, and sold is left out
        // because of @MXIgnoreName.
        assertEquals("id,dish_name", reflection.getFieldNameString());
        // The array of all names does include sold, after the other two names.
        assertArrayEquals(new String[]{"id", "dish_name", "sold"}, reflection.getAllFieldNameArr());
        // Without the Inject variant the Java field name stays, so index 1 holds name, after id.
        assertEquals("name", MXClassParser.getClassReflection(Dish.class).getFieldNameArr()[1]);
        Dish dish = new Dish();
        // The value is set by the injected name, not by the Java field name.
        reflection.setValue(dish, "dish_name", "tea");
        reflection.setValue(dish, "sold", true);
        assertEquals("tea", reflection.getValue(dish, "dish_name"));
        // Reading through the getter shows the boxed true reached the primitive field.
        assertEquals(true, dish.isSold());
    }

    @Test
    public void convertBean2BeanCopiesNotIgnoredFields() {
        Dish source = new Dish();
        source.setId(7);
        source.setName("rice");
        source.setSold(true);
        Dish dest = new Dish();
        MXClassParser.convertBean2Bean(source, dest);
        assertEquals(7, dest.getId());
        assertEquals("rice", dest.getName());
        // sold is ignored by the copy, so dest keeps its default false.
        assertEquals(false, dest.isSold());
    }
}
