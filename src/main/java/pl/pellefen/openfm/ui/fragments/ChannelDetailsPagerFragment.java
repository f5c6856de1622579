/*
 * Shows a looping pager with one page per channel of every cached group, opens it on the channel
 * passed in the activity intent or on the one playback reports as current, and fades the activity
 * title while pages are dragged. The adapter is built after blocking on the cache and repository
 * loads, and only then is a start page chosen. If no current channel is known yet, pendingDefault
 * records that restoreIfPending should try again later. Scroll callbacks keep currentPage on the
 * page nearest the centre and set the title span's alpha. Each page selection posts an event on
 * the default EventBus.
 */
package pl.pellefen.openfm.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flavienlaurent.spanimated.MutableForegroundColorSpan;
import com.imbryk.viewpager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.adapter.ChannelPagerAdapter;
import pl.pellefen.openfm.stubs.ChannelPageSelectedEvent;
import pl.pellefen.openfm.model.Channel;
import pl.pellefen.openfm.model.ChannelGroup;
import pl.pellefen.openfm.model.ChannelCache;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.model.ChannelRepository;
import pl.pellefen.openfm.util.PlaybackController;

public class ChannelDetailsPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private int currentPage;
    private LoopViewPager pager;
    private ChannelPagerAdapter adapter;
    /**
     * True only after restoreLastChannel found no current channel id (-1), so no start page was
     * selected.
     */
    private boolean pendingDefault;
    /**
     * Position whose channel name titleText holds; -1 makes the next highlighted update rebuild
     * titleText.
     */
    private int lastTitledPosition = -1;

    /** Reference for setting text color when ActionBar title changes. */
    private MutableForegroundColorSpan titleSpan;
    SpannableString titleText;
    private ChannelRepository channelStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_details_pager, container, false);

        channelStore = ChannelRepository.getInstance(getActivity());

        pager = (LoopViewPager) view.findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        pager.setBoundaryCaching(true);

        loadAdapter();

        // On recreation from saved state the intent is not read again, so the start page is not
        // reset to the intent's channel.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            ChannelPosition extra = intent.getParcelableExtra("CHANNEL_POSITION");
            setChannel(extra);
        }

        int unsetPosition = getUnsetPosition();
        titleSpan = new MutableForegroundColorSpan(255, unsetPosition);

        // Not highlighted, so the first title is the plain channel name and lastTitledPosition is
        // reset.
        updateTitle(pager.getCurrentItem(), false);

        return view;
    }

    public void loadAdapter() {
        List<ChannelPosition> channelPositions = new ArrayList<>();

        ChannelCache channelCache = ChannelCache.getInstance(getActivity());
        // Both waits block the calling thread until loading finishes, so the page list is built
        // from complete data.
        channelCache.awaitLoaded();
        ChannelRepository.getInstance(getActivity()).waitUntilLoaded();
        List<ChannelGroup> groups = channelCache.getItems();
        for (ChannelGroup group : groups) {
            for (Channel channel : group.getChannels()) {
                // Pages follow group order, then channel order within a group; a channel listed in
                // two groups gets two pages, told apart by group id.
                ChannelPosition position = new ChannelPosition(group.getId(), channel.getId());
                channelPositions.add(position);
            }
        }

        ChannelPosition[] list = channelPositions.toArray(new ChannelPosition[channelPositions.size()]);
        adapter = new ChannelPagerAdapter(getFragmentManager(), list);
        pager.setAdapter(adapter);
    }

    private int getUnsetPosition() {
        return -1;
    }

    public void setChannel(ChannelPosition position) {
        // A null position means the intent carried no channel, so the current playback channel is
        // used instead.
        if (position == null) {
            restoreLastChannel();
        } else {
            selectPosition(position);
        }
    }

    public void restoreLastChannel() {
        long channelId = PlaybackController.getCurrentChannelId();
        if (channelId != -1) {
            long groupId = PlaybackController.getCurrentGroupId();
            selectPosition(new ChannelPosition(groupId, channelId));
            // Cleared only when a channel was found; otherwise restoreIfPending keeps retrying.
            pendingDefault = false;
        } else {
            pendingDefault = true;
        }
    }

    private void updateTitle(int position, boolean highlight) {
        // With no pages there is no channel to name, so the title is left as it is.
        if (adapter.getCount() == 0) {
            return;
        }

        Activity activity = getActivity();

        if (highlight) {
            // While the same page stays in view, the SpannableString is reused and only the span
            // is set again.
            if (lastTitledPosition != position) {
                long channelId = adapter.channelIdAt(position);
                Channel channel = channelStore.findById(channelId);
                if (channel == null) {
                    return;
                }
                String title = channel.getName();
                lastTitledPosition = position;
                titleText = new SpannableString(title);
            }
            // Setting the span again and re-posting the title makes the alpha just changed in
            // onPageScrolled show up.
            titleText.setSpan(titleSpan, 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.setTitle(titleText);
        } else {
            long channelId = adapter.channelIdAt(position);
            Channel channel = channelStore.findById(channelId);
            if (channel != null) {
                String title = channel.getName();
                // Resetting here forces a fresh SpannableString the next time a highlighted title
                // is needed.
                lastTitledPosition = -1;
                activity.setTitle(title);
            }
        }
    }

    private void selectPosition(ChannelPosition position) {
        int index = adapter.positionOf(position);
        // An exact group and channel match is tried first; if it fails, the channel's own group id
        // from the repository is tried.
        if (index == -1) {
            long channelId = position.getChannelId();
            Channel channel = channelStore.findById(channelId);
            if (channel != null) {
                ChannelPosition i = new ChannelPosition(channel.getGroupId(), channelId);
                index = adapter.positionOf(i);
            }
        }
        pager.setCurrentItem(index, false /* smoothScroll */);
    }

    public void restoreIfPending() {
        // Does nothing unless the last restore attempt found no current channel.
        if (pendingDefault) {
            restoreLastChannel();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // currentPage is whichever page covers more than half the view; position 3 at offset 0.6
        // gives 4.
        if (offset > 0.5) {
            if (position+1 != currentPage) {
                currentPage = position+1;
            }
        } else {
            if (position != currentPage) {
                currentPage = position;
            }
        }

        int alpha;

        // Rounding to two decimals lets offsets such as 0.504 count as exactly 0.5, giving alpha 0
        // at the midpoint.
        float fullRound = (float)Math.round(offset * 100) / 100;
        if (fullRound < 0.5) {
            // Alpha falls from 255 as the page moves away from rest to 0 at the midpoint and rises
            // again past it; offset 0.25 gives 0.25 * 510 = 127, offset 0.75 gives 127 too.
            alpha = (int) ((0.5f - fullRound) * (0xFF * 2));
        } else if (fullRound == 0.5) {
            alpha = 0;
        } else {
            alpha = (int) ((fullRound - 0.5f) * (0xFF * 2));
        }

        titleSpan.setAlpha(alpha);

        // Only at rest (offset 0 or 1) does alpha reach 255, so the plain title is shown there and
        // the span title everywhere else.
        boolean highlight = alpha < 255;
        // Uses currentPage, not position, so the title switches to the incoming channel once it is
        // past halfway, where alpha is lowest.
        updateTitle(currentPage, highlight);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPage in step when a page is chosen without a drag.
        this.currentPage = position;

        EventBus.getDefault().post(new ChannelPageSelectedEvent());
    }
}
