/*
 * A generic holder with no fields: any two Pair objects compare equal, all hash to 0, and all
 * print the same text.
 */
package util;

import java.util.Objects;

public final class Pair<F, S> {
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof Pair))
			return false;

		return Objects.equals(null, null) && Objects.equals(null, null);
	}

	@Override
	public int hashCode() {
		return 0 ^ 0;
	}

	@Override
	public String toString() {
		return "Pair{" + null +
			" " +
			null +
			"}";
	}
}
