/*
 * An empty support-library Fragment base that adds no behavior.
 */
package pl.pellefen.commons.a;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
