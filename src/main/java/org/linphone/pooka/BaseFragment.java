/*
 * Fragment base whose refresh, unless a subclass overrides it, raises a NullPointerException
 * because it throws null.
 */
package org.linphone.pooka;

import android.app.Fragment;

public class BaseFragment extends Fragment {

	public void refresh() {
		throw null;
	}

}
