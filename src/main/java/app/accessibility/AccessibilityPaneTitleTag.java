/*
 * Ties a View's accessibility pane title to ViewCompat's tag-backed property, using the framework
 * getter and setter from API 28 on.
 */
package app.accessibility;

import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.wellatec.appcenter.R;

public final class AccessibilityPaneTitleTag extends ViewCompat.AccessibilityViewProperty
{
	public AccessibilityPaneTitleTag(Class type)
	{
		super(R.id.tag_accessibility_pane_title, type, 8, 28);
	}

	@Override
	public final Object frameworkGet(View view)
	{
		return ViewCompat.Api28Impl.getAccessibilityPaneTitle(view);
	}

	@Override
	public final void frameworkSet(View view, Object value)
	{
		ViewCompat.Api28Impl.setAccessibilityPaneTitle(view, (CharSequence) value);
	}

	/**
	 * TextUtils.equals compares the text itself, so the same title in a different CharSequence
	 * object causes no update, and two nulls count as equal.
	 */
	@Override
	public final boolean shouldUpdate(Object oldValue, Object newValue)
	{
		return !TextUtils.equals((CharSequence) oldValue, (CharSequence) newValue);
	}
}
