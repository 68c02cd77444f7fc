/*
 * Holds int values for mask fields on top of FlagArray, laid out by a MaskSchema. Named setters
 * write one field through set, and setValue writes a raw slot by index. clear and copyFrom replace
 * the whole values array at once. copyFrom takes each source value, looks up its field by index
 * and passes it to put, so a mask with a different layout can be copied in.
 */
package app.bits;

import flags.FlagArray;

public final class BitMask extends FlagArray implements MaskWriter, Cloneable
{
	public BitMask(MaskSchema schema)
	{
		super(schema);
	}

	public BitMask(BitMask bitMask, MaskSchema schema)
	{
		super(bitMask, schema);
	}

	@Override
	public final void clear()
	{
		// A fresh int array is all zeros; copying values.length entries from it resets every slot,
		// so size() must be at least values.length or arraycopy throws IndexOutOfBoundsException.
		int empty[] = new int[size()];
		System.arraycopy(empty, 0, values, 0, values.length);
	}

	@Override
	public final Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so this branch is not expected to run; it turns the
			// checked exception into an Error so clone needs no throws clause.
			throw new InternalError("Clone error");
		}
	}

	@Override
	public final void setValue(int index, int value)
	{
		values[index] = value;
	}

	@Override
	public final void setTag(int value)
	{
		set(MaskField.TAG, value);
	}

	@Override
	public final void setMark(int value)
	{
		set(MaskField.MARK, value);
	}

	@Override
	public final void setAnchor(int value)
	{
		set(MaskField.ANCHOR, value);
	}

	@Override
	public final void setBlock(int value)
	{
		set(MaskField.BLOCK, value);
	}

	@Override
	public final void setSpan(int value)
	{
		set(MaskField.SPAN, value);
	}

	@Override
	public final void copyFrom(BitMask bitMask)
	{
		// A null source resets this mask to all zeros, the same as clear.
		if (bitMask == null)
		{
			int empty[] = new int[size()];
			System.arraycopy(empty, 0, values, 0, values.length);
			return;
		}
		// Re-map each of the source's values into this mask's layout.
		int copied[] = new int[size()];
		int count = bitMask.size();
		for (int index = 0; index < count; index++)
		{
			MaskField field = bitMask.fieldAt(index);
			put(bitMask.values[index], field, copied);
		}

		// The results are built in a scratch array first, so values is overwritten only after
		// every source field has been mapped.
		System.arraycopy(copied, 0, values, 0, values.length);
	}

	@Override
	public final void setRef(int value)
	{
		set(MaskField.REF, value);
	}

	@Override
	public final void setSlot(int value)
	{
		set(MaskField.SLOT, value);
	}

	@Override
	public final void setWord(int value)
	{
		set(MaskField.WORD, value);
	}
}
