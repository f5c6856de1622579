/*
 * Pages through an array of channel positions, one ChannelDetailsFragment per page. The adds and
 * removes the pager asks for are gathered into one fragment transaction, opened lazily by
 * currentTransaction and committed in finishUpdate. setPrimaryItem moves menu visibility and the
 * user-visible hint to the page on screen. A lookup map built once in the constructor turns a
 * channel position back into its page index.
 */
package pl.pellefen.openfm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.ui.fragments.ChannelDetailsFragment;

public class ChannelPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final ChannelPosition[] channels;
    /**
     * Built once from channels; if the array holds equal entries, the later index overwrites the
     * earlier one.
     */
    private final SimpleArrayMap<ChannelPosition, Integer> positionIndex;
    /**
     * Open from the first add or remove until the next finishUpdate, and null otherwise.
     */
    private FragmentTransaction transaction;
    private Fragment currentFragment;

    public ChannelPagerAdapter(FragmentManager fragmentManager, ChannelPosition[] channels) {
        this.fragmentManager = fragmentManager;
        this.channels = channels;

        positionIndex = new SimpleArrayMap<>(this.channels.length);
        for (int i = 0; i < this.channels.length; i++) {
            positionIndex.put(this.channels[i], i);
        }
    }

    @Override
    public int getCount() {
        return channels.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = ChannelDetailsFragment.newInstance(channels[position]);
        // New pages start hidden; only setPrimaryItem turns the menu and hint on, for the page
        // being shown.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        currentTransaction().add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        currentTransaction().remove(f);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Commits even after the activity has saved its state, where a plain commit would
            // throw; such a change may be lost when the state is restored.
            transaction.commitAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        // Nothing changes while the same page stays primary; otherwise the previous page is hidden
        // before the new one is shown.
        if (f != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (f != null) {
                f.setMenuVisibility(true);
                f.setUserVisibleHint(true);
            }
            currentFragment = f;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    public long channelIdAt(int position) {
        return channels[position].getChannelId();
    }

    public int positionOf(ChannelPosition channelPosition) {
        Integer position = positionIndex.get(channelPosition);
        // Returns -1 when the position is not in the array, such as a channel that was not passed
        // to the constructor.
        return position != null ? position : -1;
    }

    private FragmentTransaction currentTransaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}
