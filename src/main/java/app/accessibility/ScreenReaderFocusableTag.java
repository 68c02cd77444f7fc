/*
 * Maps a View's screen-reader-focusable flag onto ViewCompat's tag-backed property, using the
 * framework accessors from API 28 on.
 */
package app.accessibility;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.wellatec.appcenter.R;

public final class ScreenReaderFocusableTag extends ViewCompat.AccessibilityViewProperty
{
	public ScreenReaderFocusableTag()
	{
		super(R.id.tag_screen_reader_focusable, Boolean.class, 0, 28);
	}

	@Override
	public final Object frameworkGet(View view)
	{
		return ViewCompat.Api28Impl.isScreenReaderFocusable(view);
	}

	@Override
	public final void frameworkSet(View view, Object value)
	{
		ViewCompat.Api28Impl.setScreenReaderFocusable(view, (Boolean) value);
	}

	/**
	 * Null and false compare equal here, so moving between them never causes an update.
	 */
	@Override
	public final boolean shouldUpdate(Object oldValue, Object newValue)
	{
		return !ViewCompat.AccessibilityViewProperty.booleanNullToFalseEquals((Boolean) oldValue, (Boolean) newValue);
	}
}
