/*
 * Maps a View's accessibility-heading flag onto ViewCompat's tag-backed property, using the
 * framework getter and setter from API 28 on.
 */
package app.accessibility;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.wellatec.appcenter.R;

public final class AccessibilityHeadingTag extends ViewCompat.AccessibilityViewProperty
{
	public AccessibilityHeadingTag()
	{
		super(R.id.tag_accessibility_heading, Boolean.class, 0, 28);
	}

	@Override
	public final Object frameworkGet(View view)
	{
		return ViewCompat.Api28Impl.isAccessibilityHeading(view);
	}

	@Override
	public final void frameworkSet(View view, Object value)
	{
		ViewCompat.Api28Impl.setAccessibilityHeading(view, (Boolean) value);
	}

	/**
	 * Null counts as false here, so moving between null and false never triggers an update.
	 */
	@Override
	public final boolean shouldUpdate(Object oldValue, Object newValue)
	{
		return !ViewCompat.AccessibilityViewProperty.booleanNullToFalseEquals((Boolean) oldValue, (Boolean) newValue);
	}
}
