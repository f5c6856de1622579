/*
 * Details screen for a channel, built on BasePlayerActivity, that hosts a pager fragment and a
 * retained ad fragment. Intents from createIntent carry a ChannelPosition under CHANNEL_POSITION
 * and reorder an existing instance to the front. That delivers them to onNewIntent, which reloads
 * the pager and moves it to the new channel. Once the service connects, the pager is asked to
 * restore whatever it has pending.
 */
package pl.pellefen.openfm.ui.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import pl.pellefen.commons.NavigationUtils;
import pl.pellefen.commons.content.IntentNames;
import pl.pellefen.openfm.R;
import pl.pellefen.openfm.model.ChannelPosition;
import pl.pellefen.openfm.ui.fragments.AdFragment;
import pl.pellefen.openfm.ui.fragments.ChannelDetailsPagerFragment;
import pl.pellefen.openfm.util.PlaybackController;

public class ChannelDetailsActivity extends BasePlayerActivity {

    private ChannelDetailsPagerFragment pagerFragment;
    private AdFragment adsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses a retained ad fragment across recreation. A new headless one is added under the
        // tag only when none is found, so repeated rotations do not stack copies.
        adsFragment = AdFragment.findRetained(this);
        if (adsFragment == null) {
            adsFragment = AdFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(adsFragment, "OPENFM_ADS_RETAINED_FRAGMENT")
                    .commit();
        }
        // getSupportActionBar is dereferenced, so the layout must provide the toolbar that the
        // base class sets as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showAdForCurrentChannel() {
        // The ad is keyed to the channel id that PlaybackController reports at call time.
        adsFragment.showAd(PlaybackController.getCurrentChannelId());
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // The pager is captured when attached, matched by its container id.
        if (R.id.fragment_channel_detalis_pager == fragment.getId()) {
            pagerFragment = (ChannelDetailsPagerFragment) fragment;
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // super runs first so the service is stored in PlaybackController before the pager
        // restores.
        super.onServiceConnected(className, service);
        if (pagerFragment != null) {
            pagerFragment.restoreIfPending();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_channel_details;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel_details_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow navigates up; any other item goes to the base class.
                NavigationUtils.navigateUp(this, true);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The adapter is reloaded before the channel from the new intent is applied.
        pagerFragment.loadAdapter();
        pagerFragment.setChannel(intent.getParcelableExtra("CHANNEL_POSITION"));
    }

    public static PendingIntent createPendingIntent(Context context) {
        // Carries no channel extra; it only opens or returns to the details screen.
        return IntentNames.createPendingIntent(context, new Intent(context, ChannelDetailsActivity.class));
    }

    public static Intent createIntent(Context context, ChannelPosition channel, String scrollGroupTitle) {
        Intent intent = new Intent(context, ChannelDetailsActivity.class);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one, and
        // the new intent then arrives in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("CHANNEL_POSITION", channel);
        return intent;
    }

    public static void start(Context context, ChannelPosition channel, String scrollGroupTitle) {
       context.startActivity(createIntent(context, channel, scrollGroupTitle));
    }
}
