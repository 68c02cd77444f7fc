/*
 * Factory that ignores the context and always returns the one value it was built with.
 */
package app.inject;

public final class ConstantFactory implements ComponentFactory {

//  Fields
    public final Object value;


//  Constructors
    public ConstantFactory(Object value)
    {
        this.value = value;
    }


//  Public
    @Override
    public final Object create(ResolutionContext resolutioncontext)
    {
        return value;
    }

}
