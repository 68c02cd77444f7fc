/*
 * Runnable that supplies the provider for a deferred holder. It may run only once per holder: it
 * swaps out the pending handler, stores the provider, and then passes the provider to that
 * handler.
 */
package app.inject;

import f5.Deferred;
import f5.Provider;

public final class ProvideTask implements Runnable
{

//  Fields
    public final DeferredHolder holder;
    public final Provider provider;


//  Constructors
    public ProvideTask(DeferredHolder holder, Provider provider)
    {
        this.holder = holder;
        this.provider = provider;
    }


//  Public
    @Override
    public final void run()
    {
        DeferredHolder holder = this.holder;
        Provider provider = this.provider;
        // NOT_PROVIDED marks a holder not yet filled; a second run throws instead of replacing the
        // provider.
        if(holder.provider != DeferredHolder.NOT_PROVIDED)
            throw new IllegalStateException("provide() can be called only once.");
        Deferred.Handler handler;
        // Taking the handler and storing the provider under one lock keeps those two updates
        // together.
        synchronized(holder)
        {
            handler = holder.pending;
            holder.pending = null;
            holder.provider = provider;
        }
        // Called outside the lock so the handler's work does not hold the holder's monitor.
        handler.handle(provider);
    }

}
