/*
 * Wraps a list of strings in a mutable holder, keeping the reference it is given.
 */
package app.catalog;

import java.util.List;

public final class StringListHolder
{

//  Fields
    public List<String> values;


//  Constructors
    public StringListHolder(List<String> list)
    {
        values = list;
    }

}
