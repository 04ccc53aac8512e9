package app.map.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One registry of the app's shared services, keyed by class name. A service that nobody registered is
 * made on first use from its class name (public no-argument constructor) and kept.
 */
public class ServiceLocator {

    public static final ServiceLocator INSTANCE = new ServiceLocator();
    public static final ServiceLocator instance = INSTANCE;

    /**
     * The map is static, so INSTANCE, instance and the static methods all share one registry.
     * Every access goes through the synchronized methods, which lock on the class.
     */
    private static final Map<String, Object> services = new HashMap<>();

    public static synchronized void registerService(String name, Object service) {
        services.put(name, service);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(String name) {
        Object service = services.get(name);
        if (service == null) {
            try {
                // The check and the creation happen under one lock, so two threads never create
                // two objects for one name.
                service = Class.forName(name).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing class, no public no-argument constructor, or a throwing constructor
                // all end up here.
                throw new IllegalStateException("No service " + name, e);
            }
            // Later calls return this same object until registerService replaces it.
            services.put(name, service);
        }
        // The cast is unchecked; a wrong T fails with ClassCastException at the caller's
        // assignment.
        return (T) service;
    }

    public static Object get(String name) {
        return getService(name);
    }

    public static Object locate(String name) {
        return getService(name);
    }

    public static Object lookup(String name) {
        return getService(name);
    }
}
