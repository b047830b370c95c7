/*
 * Checks ReflectUtils against JDK classes and two nested ones: static calls by class name, with
 * and without parameter types, an instance call, and reads of private instance and static fields.
 */
package com.meizu.reflect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reflection library's static method, method and field calls. */
@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {
    static class Base {
        private final String name = "base";
    }

    static class Sub extends Base {
        private static final String LABEL = "sub";
    }

    @Test
    public void staticMethodsMethodsAndFieldsAreReached() throws Exception {
        assertEquals(Boolean.TRUE, ReflectUtils.invokeStaticMethod("java.lang.Boolean", "valueOf", new Object[]{"true"}));
        // The explicit int types pick max(int, int) among Math's overloads.
        assertEquals(3, ReflectUtils.invokeStaticMethodWithTypes("java.lang.Math", "max",
                new Class<?>[]{int.class, int.class}, new Object[]{2, 3}));
        assertEquals("bc", ReflectUtils.invokeMethodWithTypes("abc", "substring", new Class<?>[]{int.class}, new Object[]{1}));
        // name is declared in Base, so Base is passed as the class to look in.
        assertEquals("base", ReflectUtils.getField(new Sub(), Base.class, "name"));
        assertEquals("sub", ReflectUtils.getStaticField(Sub.class.getName(), "LABEL"));
    }
}
