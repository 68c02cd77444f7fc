/*
 * Pairs a component definition with its runtime, so the instance is built only when get is called.
 */
package app.inject;

import f5.Provider;

public final class LazyProvider implements Provider
{

//  Fields
    public final ComponentRuntime container;
    public final ComponentDefinition component;


//  Constructors
    public LazyProvider(ComponentRuntime componentruntime, ComponentDefinition componentdefinition)
    {
        container = componentruntime;
        component = componentdefinition;
    }


//  Public
    @Override
    public final Object get()
    {
        ComponentRuntime container = this.container;
        ComponentDefinition component = this.component;
        // Each call runs the factory again with a new context, so nothing is cached here and
        // repeated calls may build separate instances.
        return component.factory.create(new ResolutionContext(component, container));
    }

}
