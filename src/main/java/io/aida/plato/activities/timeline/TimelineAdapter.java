/*
 * Binds timeline items to adaptive cards in a RecyclerView and coordinates video playback across
 * them. Each bind resets and fills a card, then records it both by position and in a list of
 * active holders. onItemsMoved uses those records to stop every video and start one in the
 * reported range, and stopVideos stops them all. Like, comment and share switches come from the
 * feature's options, looked up by featureId in the organisation config during construction.
 */
package io.aida.plato.activities.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.components.likes.CollectionAdapter;
import io.aida.plato.components.likes.CollectionListener;
import io.aida.plato.components.likes.TimelineCard;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.Feature;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.models.TimelineItems;
import io.aida.plato.ui.theme.ViewStyler;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineAdapter extends CollectionAdapter<TimelineItem, TimelineCard<TimelineItem>> {

    /**
     * Every holder ever bound, without duplicates. Entries are added but never removed here, so
     * stopVideos also reaches recycled holders.
     */
    private final ArrayList<TimelineCard<TimelineItem>> activeHolders;

    private final BottomSheetLayout bottomSheet;

    private final ViewStyler cardHelper;

    private final Context context;

    private final String featureId;

    /**
     * Maps a position to the holder last bound there. A recycled holder can stay under an old
     * position until another bind overwrites it.
     */
    private final HashMap<Integer, TimelineCard<TimelineItem>> holderByPosition;

    private final LayoutInflater inflater;

    private final Level level;

    private final AppConfig organisation;

    private final TimelineHelper timelineItemHelper;

    public TimelineAdapter(Context context, Level level, String featureId, TimelineItems timelineItems, CollectionListener listener, View layout, BottomSheetLayout bottomSheet) {
        super(context, level, timelineItems, listener, layout);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(timelineItems, "timelineItems");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Intrinsics.checkParameterIsNotNull(layout, "layout");
        Intrinsics.checkParameterIsNotNull(bottomSheet, "bottomSheet");
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.bottomSheet = bottomSheet;
        this.holderByPosition = new HashMap<>();
        this.activeHolders = new ArrayList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        this.inflater = layoutInflater;
        this.cardHelper = new ViewStyler(this.context, this.level);
        this.organisation = this.level.forContext(this.context).config();
        // featureId must name a feature in the organisation config, or construction fails with a
        // NullPointerException. That feature's options decide the like, comment and share
        // switches.
        Feature feature = this.organisation.findFeature(this.featureId);
        if (feature != null) {
            this.timelineItemHelper = new TimelineHelper(feature.getOptions());
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public void onBindViewHolder(TimelineCard<TimelineItem> timelineCard, int i) {
        Object item = filtered().get(i);
        Intrinsics.checkExpressionValueIsNotNull(item, "filtered()[position]");
        TimelineItem timelineItem = (TimelineItem) item;
        // Reset comes before bind so a recycled card drops the state of the item it showed before.
        timelineCard.resetCard();
        timelineCard.bind(i, timelineItem);
        this.holderByPosition.put(i, timelineCard);
        if (!this.activeHolders.contains(timelineCard)) {
            this.activeHolders.add(timelineCard);
        }
    }

    // Stops all videos, then plays the first card in the range that starts one
    @Override
    public void onItemsMoved(int i, int i2) {
        // A -1 at either end skips everything, including stopping videos.
        if (i != -1) {
            if (i2 != -1) {
                for (TimelineCard<TimelineItem> card : this.activeHolders) {
                    card.stopVideo();
                }
                // Example: i = 3, i2 = 5. If card 3 starts no video, card 4 is tried, and the loop
                // returns as soon as one starts. Card 5 is the last one tried even if it starts
                // none. A start past the end stops videos and plays nothing.
                if (i <= i2) {
                    while (true) {
                        TimelineCard<TimelineItem> timelineCard = this.holderByPosition.get(i);
                        if (timelineCard != null) {
                            if (!timelineCard.playVideo() && i != i2) {
                                i++;
                            } else {
                                return;
                            }
                        } else {
                            // A position in the range that has never been bound throws here.
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                }
            }
        }
    }

    public final void stopVideos() {
        for (TimelineCard<TimelineItem> card : this.activeHolders) {
            card.stopVideo();
        }
    }


    @Override
    public TimelineCard<TimelineItem> onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        View view = this.inflater.inflate(R.layout.adaptive_card, viewGroup, false);
        Level level = this.level;
        Context context = this.context;
        ViewStyler viewStyler = this.cardHelper;
        // These switches are read from the options for every new holder.
        boolean likesEnabled = this.timelineItemHelper.likesEnabled();
        boolean commentsEnabled = this.timelineItemHelper.commentsEnabled();
        boolean sharingEnabled = this.timelineItemHelper.shareEnabled();
        BottomSheetLayout bottomSheetLayout = this.bottomSheet;
        String featureId = this.featureId;
        return new TimelineCard<>(view, level, context, viewStyler, true, true, commentsEnabled, likesEnabled, sharingEnabled, bottomSheetLayout, featureId);
    }
}
