/*
 * Opens nested preference screens by pushing a fresh instance of the concrete subclass into an
 * activity container, with the tapped screen's key as its root. The subclass must call
 * setFragmentContainerId during onCreatePreferences and supply a tag. Each nested screen then goes
 * on the back stack with slide animations.
 */
package quanovex.biz.vmsoftlib.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public abstract class PreferenceFragmentCompatEx extends PreferenceFragmentCompat implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback
{
	/**
	 * Stays 0 until setFragmentContainerId is called, and showFragment refuses to run while it is
	 * 0.
	 */
	private int m_fragmentContainerId;

	private PreferenceFragmentCompatEx newInstance()
	{
		try
		{
			// Reflection builds the same concrete subclass, which therefore needs an accessible
			// no-argument constructor. Failures are rethrown unchecked.
			return getClass().newInstance();
		}
		catch (java.lang.InstantiationException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	private void showFragment(Fragment fragment, String fragmentTag)
	{
		if (m_fragmentContainerId == 0)
		{
			throw new Error("You must call setFragmentContainerId(int) in onCreatePreferences()!");
		}
		FragmentActivity activity = getActivity();
		if (activity == null)
		{
			throw new Error("Got NULL from getActivity()!");
		}
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		int closeEnter = android.R.anim.slide_in_left;
		int closeExit = android.R.anim.slide_out_right;
		int openEnter = android.R.anim.slide_in_left;
		int openExit = android.R.anim.slide_out_right;
		transaction.setCustomAnimations(closeEnter, closeExit, openEnter, openExit);
		transaction.replace(m_fragmentContainerId, fragment, fragmentTag);
		// Adding the replacement to the back stack lets Back return to the parent screen.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	protected abstract String getFragmentTag();

	@Override
	public Fragment getCallbackFragment()
	{
		// Returning this makes the preference library deliver nested-screen taps to
		// onPreferenceStartScreen below.
		return this;
	}

	@Override
	public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen)
	{
		PreferenceFragmentCompatEx fragment = newInstance();
		Bundle arguments = new Bundle();
		// This is the argument key PreferenceFragmentCompat reads to pick its root screen, so the
		// new instance shows only the tapped subscreen.
		arguments.putString(ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
		fragment.setArguments(arguments);
		showFragment(fragment, getFragmentTag());
		// True marks the tap as handled, so the library takes no further action of its own.
		return true;
	}

	protected void setFragmentContainerId(int fragmentContainerId)
	{
		this.m_fragmentContainerId = fragmentContainerId;
	}
}
