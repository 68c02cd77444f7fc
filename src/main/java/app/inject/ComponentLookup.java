/*
 * Looks up components by key, either as providers or as sets. The default methods are conveniences
 * built on the three abstract lookups: class-based variants wrap the class in ComponentKey.of, and
 * the instance and set getters call get on the provider at once.
 */
package app.inject;

import java.util.Set;

import f5.Deferred;
import f5.Provider;

public interface ComponentLookup
{
    public abstract <T> Provider<T> getDeferredProvider(ComponentKey<T> componentkey);

    public abstract <T> Deferred<T> getProvider(ComponentKey<T> componentkey);

    public abstract <T> Provider<Set<T>> getSetProvider(ComponentKey<T> componentkey);

    /**
     * Returns null when no provider is registered for the key; otherwise the provider builds or
     * returns the instance.
     */
    public default <T> T getInstance(ComponentKey<T> componentkey)
    {
        Provider provider = getDeferredProvider(componentkey);
        Object obj;
        if(provider == null)
            obj = null;
        else
            obj = provider.get();
        return (T) obj;
    }

    public default <T> T get(Class<T> class1)
    {
        return getInstance(ComponentKey.of(class1));
    }

    public default <T> Provider<T> getDeferredByClass(Class<T> class1)
    {
        return getDeferredProvider(ComponentKey.of(class1));
    }

    public default <T> Set<T> getSet(ComponentKey<T> componentkey)
    {
        // Unlike getInstance there is no null check, so this needs getSetProvider to return a
        // provider for every key.
        return (Set) getSetProvider(componentkey).get();
    }
}
