/*
 * Provider that either hands back a stored registrar or builds a new AppComponent around a stored
 * App, depending on the kind given at construction.
 */
package app.inject;

import com.google.firebase.components.ComponentRegistrar;

import e4.App;
import f5.Provider;
import g5.Defaults;
import i5.AppComponent;

public final class ComponentSupplier
implements Provider
{

//  Fields
    public final int kind;
    public final Object source;


//  Constructors
    public ComponentSupplier(Object obj, int i)
    {
        kind = i;
        source = obj;
    }


//  Public
    @Override
    public final Object get()
    {
        // Kind 0 returns the source cast to ComponentRegistrar. Every other kind treats the source
        // as an App and builds a new AppComponent on each call.
        switch(kind)
        {
            case 0:
                return (ComponentRegistrar) source;
            default:
            {
                App app = (App) source;
                Object defaults = Defaults.DEFAULT;
                return new AppComponent(app);
            }
        }
    }
}
