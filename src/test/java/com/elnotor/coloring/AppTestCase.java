package com.elnotor.coloring;

import com.elnotor.coloring.helper.AdManager;
import com.elnotor.coloring.helper.DataManager;
import com.elnotor.coloring.helper.PaymentManager;
import com.elnotor.coloring.helper.Preferences;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test is a fresh start of the app: the runner makes a new Application, and the app's
 * singletons, which would outlive it in this JVM, are dropped after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void dropSingletons() throws Exception {
        drop(Preferences.class, "instance");
        drop(DataManager.class, "manager");
        drop(AdManager.class, "manager");
        // PaymentManager is made once per JVM: its inventory and observers go instead.
        PaymentManager paymentManager = PaymentManager.getManager();
        paymentManager.deleteObservers();
        set(paymentManager, "inventoryProduct", null);
        set(paymentManager, "purchasable", false);
    }

    private static void drop(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void set(Object object, String name, Object value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
