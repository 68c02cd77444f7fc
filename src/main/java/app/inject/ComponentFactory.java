/*
 * Builds a component instance from a resolution context; the result is returned untyped.
 */
package app.inject;

public interface ComponentFactory<T> {
    Object create(ResolutionContext resolutioncontext);
}
