/*
 * Runnable that adds one provider's contribution to a set holder. Under the holder's lock it
 * checks whether the set has been resolved yet, and then adds to the pending collection or to the
 * resolved set.
 */
package app.inject;

import java.util.Set;

import f5.Provider;

public final class SetAddTask implements Runnable
{

//  Fields
    public final SetHolder target;
    public final Provider provider;


//  Constructors
    public SetAddTask(SetHolder setholder, Provider provider)
    {
        target = setholder;
        this.provider = provider;
    }


//  Public
    @Override
    public final void run()
    {
        SetHolder setholder = target;
        Provider provider = this.provider;
        // The check of resolved and the add happen under one lock, so the choice of target set
        // cannot change between them.
        synchronized(setholder)
        {
            Object obj;
            Object obj1;
            // before resolution the provider itself is queued, afterwards its value
            if(setholder.resolved == null)
            {
                obj = setholder.pending;
                obj1 = provider;
            } else
            {
                Set set = setholder.resolved;
                // After resolution the provider is called here, while the lock is held, and its
                // value rather than the provider goes into the set.
                obj1 = provider.get();
                obj = set;
            }
            ((Set) (obj)).add(obj1);
        }
    }
}
