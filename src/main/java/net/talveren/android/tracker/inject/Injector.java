/*
 * Builds objects by reflection from two maps: bindings from a type to its implementation class,
 * and instances from a type to a ready object. resolveAll walks the bindings and creates each
 * missing instance. An @Inject constructor's parameters are looked up in instances first;
 * otherwise they are created recursively from bindings and cached under the parameter type. The
 * creating list tracks classes under construction, so a cycle fails instead of recursing forever.
 * Each key holds one shared instance, and no method is synchronized.
 */
package net.talveren.android.tracker.inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talveren.android.tracker.util.Preconditions;

public final class Injector {

    private Map bindings = new HashMap();
    private Map instances = new HashMap();
    private List creating = new ArrayList();

    private Injector() {
    }

    private Object createInstance(Class clz) {
        Constructor constructor = findConstructor(clz);

        Object instance;
        // Without @Inject this is the zero-argument constructor from findConstructor, so it is
        // called with no arguments and needs no cycle check.
        if (!constructor.isAnnotationPresent(Inject.class)) {
            instance = instantiate(constructor);
        } else {
            // Example: A's constructor needs B, which is bound to BImpl, and BImpl's constructor
            // needs A, which is bound to A. When A is requested again, creating holds [A, BImpl],
            // and the message lists both.
            if (creating.contains(clz)) {
                StringBuilder stringBuilder = new StringBuilder();
                for (Iterator iter = creating.iterator(); iter.hasNext();) {
                    Class c = (Class) iter.next();
                    stringBuilder.append(c.getCanonicalName()).append(" ");
                }
                throw new RuntimeException("Could not create instance of "+ clz.getCanonicalName() +
                        ", cause there're circle dependencies: " + stringBuilder.toString());
            }

            creating.add(clz);
            try {
                Class[] parameterTypes = constructor.getParameterTypes();
                Object[] initargs = new Object[parameterTypes.length];
                for (int i = 0; i < parameterTypes.length; i++) {
                    Class paramType = parameterTypes[i];
                    Object paramInstance = instances.get(paramType);
                    if (paramInstance == null) {
                        Class impl = (Class) bindings.get(paramType);
                        if (impl == null) {
                            throw new RuntimeException("Could not find implementation class for "+paramType.getCanonicalName());
                        }
                        paramInstance = createInstance(impl);
                        // Cached under the parameter type, not the implementation class, so later
                        // lookups of that type reuse this object.
                        instances.put(paramType, paramInstance);
                    }
                    initargs[i] = paramInstance;
                }
                instance = instantiate(constructor, initargs);
            }finally{
                // Removing the class in finally keeps the list correct after a failure, so a later
                // request is not mistaken for a cycle.
                creating.remove(clz);
            }
        }

        return instance;
    }

    private static Object instantiate(Constructor constructor, Object ... initargs) {
        Object obj;
        // Access is enabled only for the call and restored afterwards, so the Constructor object
        // is left as it was found.
        boolean originalAccessible = constructor.isAccessible();
        try {
            if (!originalAccessible) {
                constructor.setAccessible(true);
            }
            obj = constructor.newInstance(initargs);
        } catch (InvocationTargetException cause) {
            throw new RuntimeException("Create new instance of " + constructor.getDeclaringClass().getCanonicalName() + " error", cause);
        } catch (InstantiationException cause) {
            throw new RuntimeException("Create new instance of " + constructor.getDeclaringClass().getCanonicalName() + " error", cause);
        } catch (IllegalAccessException cause) {
        	throw new RuntimeException("Create new instance of " + constructor.getDeclaringClass().getCanonicalName() + " error", cause);
        } finally {
        	if (!originalAccessible) {
        		constructor.setAccessible(false);
        	}
        }

        return obj;
    }

    public static Injector create() {
        return new Injector();
    }

    private static Constructor findConstructor(Class clz) {
        Constructor c0 = null;
        Constructor[] constructors = clz.getDeclaredConstructors();
        for (int i = 0; i < constructors.length; i++) {
            Constructor c = constructors[i];
            // Scans every declared constructor; a second @Inject constructor is an error, not a
            // choice.
            if (c.isAnnotationPresent(Inject.class)) {
                if (c0 != null) {
                    throw new RuntimeException("More than one constructor annotated with @Inject in " + clz.getCanonicalName()
                            + ". Classes must have either one (and only one) constructor annotated with @Inject or a zero-argument constructor that is not private.");
                } else {
                    c0 = c;
                }
            }
        }

        // Falls back to the declared no-argument constructor. It is rejected when it is private
        // while the class is not private, and a missing one raises the same message.
        if (c0 == null) {
            try {
                c0 = clz.getDeclaredConstructor();
                if (Modifier.isPrivate(c0.getModifiers()) && !Modifier.isPrivate(clz.getModifiers())) {
                    throw new RuntimeException("Could not find a suitable constructor in " + clz.getCanonicalName()
                            + ". Classes must have either one (and only one) constructor annotated with @Inject or a zero-argument constructor that is not private.");
                }
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Could not find a suitable constructor in " + clz.getCanonicalName()
                        + ". Classes must have either one (and only one) constructor annotated with @Inject or a zero-argument constructor that is not private.");
            }
        }

        return c0;
    }

    public final void bind(Class clz, Object instance){
        Preconditions.checkNotNull(clz, "clz is required");
        Preconditions.checkNotNull(instance, "instance is required");
        // The instance's runtime class must be clz or a subtype; for example, binding
        // Context.class to an Application instance passes.
        if (!clz.isAssignableFrom(instance.getClass())) {
            throw new IllegalArgumentException(instance+"is not a instance of "+clz.getCanonicalName());
        }
        // Replaces any earlier instance for clz. A bound instance takes priority over the bindings
        // both in resolveAll and as a constructor argument.
        instances.put(clz, instance);
    }

    /**
     * Binds clz to the class that implements it, which resolveAll or a constructor needing clz
     * creates.
     */
    public final void bind(Class clz, Class impl){
        // A later call for the same clz replaces the earlier implementation class.
        Preconditions.checkNotNull(clz, "clz is required");
        Preconditions.checkNotNull(impl, "impl is required");
        bindings.put(clz, impl);
    }

    /** Creates an instance for every binding that has no instance yet. */
    public final void resolveAll() {
        for (Iterator iter = bindings.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            Class key = (Class) entry.getKey();
            Class value = (Class) entry.getValue();
            // Keys already filled by bind(Class, Object), or created earlier as another
            // constructor's argument, are skipped.
            if (!instances.containsKey(key)) {
                instances.put(key, createInstance(value));
            }
        }
    }

    /**
     * Returns the live map, not a copy; Container wraps this same map.
     */
    public final Map getInstances() {
        return instances;
    }

}
