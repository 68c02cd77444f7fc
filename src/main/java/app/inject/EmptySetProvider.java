/*
 * Provider whose every get returns an empty, immutable set.
 */
package app.inject;

import java.util.Collections;

import f5.Provider;

public final class EmptySetProvider implements Provider
{

//  Public
    @Override
    public final Object get()
    {
        return Collections.emptySet();
    }

}
