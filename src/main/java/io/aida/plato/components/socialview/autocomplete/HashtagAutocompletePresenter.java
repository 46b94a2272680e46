/*
 * Suggests hashtags while the user types. loadHashtags sends the text to a HashtagLoader; on
 * success the adapter's list is replaced and the RecyclerView is notified, and on error a toast is
 * shown. The presenter creates its single adapter once and returns it from each createAdapter
 * call, so the list survives view recreation. Each row shows a hashtag's name with a separator and
 * level styling, and a click hands that hashtag's value to deliverItem, which forwards it to the
 * listener.
 */
package io.aida.plato.components.socialview.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.HashtagLoader;
import io.aida.plato.models.Hashtag;
import io.aida.plato.models.Hashtags;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.activities.themables.BaseViewHolder;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.Collections;

/**
 * An autocomplete presenter that loads the hashtags matching the typed text and lists them
 * in a [[RecyclerView]]. **/
public final class HashtagAutocompletePresenter extends AutocompleteRecyclerPresenter<String> {
    private final String featureId;
    private final Level level;
    private final HashtagAdapter adapter;
    private final HashtagLoader hashtagLoader;

    /**
     * Loads the hashtags matching the typed text and shows them in the list
     */
    @Override
    protected void loadHashtags(CharSequence keywords)  {
        // A null query starts no load, so the previous suggestions stay.
        if (keywords != null) {
            hashtagLoader.load(keywords.toString(), new ApiCallback<Hashtags>() {
                 @Override
                  public void onSuccess(int retCode, Hashtags hashtags) {
                      // setHashtags calls notifyDataSetChanged, which any registered observer
                      // bridge relays as a full change.
                      adapter.setHashtags(hashtags);
                  }

                 @Override
                  public void onError(int retCode) {
                      // The list keeps its last contents when loading fails.
                      ToastUtils.show(getContext(), "Failed to load tags");
                  }
              });
        }
    }


    public HashtagAutocompletePresenter(Context context, String featureId, Level level) {
        super(context);
        this.featureId = featureId;
        this.level = level;
        // The adapter gets a back-reference to this presenter so its rows can deliver clicks
        // through it.
        this.adapter  = new HashtagAdapter(
                context,
                new Hashtags(JsonParser.parseArray(null)),
                level,
                this
        );
        this.hashtagLoader = new HashtagLoader(context, this.featureId, this.level);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The same instance is returned every time, so rows reappear with their old contents after
        // destroyView and createView.
        return adapter;
    }

    public final HashtagAutocompletePresenter.HashtagAdapter getAdapter() {
        return adapter;
    }

    /**
     * Holds the current hashtag list, inflates socialview_layout_hashtag rows and styles them with
     * a ViewStyler built for the level.
     */
    public static final class HashtagAdapter extends RecyclerView.Adapter<HashtagAutocompletePresenter.HashtagAdapter.HashtagViewHolder> {
        private Hashtags hashtags;
        private final Context context;
        private final ViewStyler levelStyler;
        private final LayoutInflater inflater;
        private final Level level;
        private final HashtagAutocompletePresenter presenter;

        @Override
        public int getItemCount() {
            // The count follows whichever list the constructor or setHashtags last stored.
            return this.hashtags.size();
        }

        public final void setHashtags(Hashtags tags) {
            // Rebinding every row also recomputes which row is last and therefore which row hides
            // its separator.
            this.hashtags = tags;
            this.notifyDataSetChanged();
        }

        @Override
        public HashtagAutocompletePresenter.HashtagAdapter.HashtagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.socialview_layout_hashtag, parent, false);
            return new HashtagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HashtagAutocompletePresenter.HashtagAdapter.HashtagViewHolder holder, int position) {
            // The row displays the name, while a click delivers the value.
            Hashtag item = this.hashtags.get(position);
            String text = item.getName();
            TextView hashtagView = (TextView)holder.itemView.findViewById(ViewIds.hashtag);
            hashtagView.setText((CharSequence)text);
            // Holders are reused, so storing the hashtag on each bind keeps the click handler in
            // step with the row shown.
            holder.setHashtag(item);
            // The separator is hidden below the last hashtag
            if (position != this.hashtags.size() - 1) {
                View sepView = holder.itemView.findViewById(ViewIds.sep);
                // 0 is View.VISIBLE and 8 is View.GONE. With three hashtags, positions 0 and 1
                // show the separator and position 2 hides it.
                sepView.setVisibility(0);
            } else {
                View sepView = holder.itemView.findViewById(ViewIds.sep);
                sepView.setVisibility(8);
            }

            // Styling is reapplied on each bind, so a reused row never keeps old colours.
            holder.bindStyle();
        }

        /**
         * Static accessor that the inner holder uses to reach the adapter's styler.
         */
        public static final ViewStyler getLevelStyler(HashtagAutocompletePresenter.HashtagAdapter adapter) {
            return adapter.levelStyler;
        }

        public final HashtagAutocompletePresenter getPresenter() {
            return this.presenter;
        }

        public HashtagAdapter(Context context, Hashtags hashtags, Level level, HashtagAutocompletePresenter hashtagAutocompletePresenter) {
            super();
            this.context = context;
            this.hashtags = hashtags;
            this.level = level;
            this.presenter = hashtagAutocompletePresenter;
            LayoutInflater inflater = LayoutInflater.from(this.context);
            this.inflater = inflater;
            this.levelStyler = new ViewStyler(this.context, this.level);
        }

        /**
         * One row view. It keeps the hashtag bound last, and its click handler reads that hashtag.
         */
        public final class HashtagViewHolder extends BaseViewHolder {
            private Hashtag hashtag;

            public final Hashtag getHashtag() {
                return this.hashtag;
            }

            public void bindStyle() {
                ViewStyler stylers = getLevelStyler(HashtagAdapter.this);
                RelativeLayout layout = (RelativeLayout)this.itemView.findViewById(ViewIds.container);
                TextView textField = (TextView)this.itemView.findViewById(ViewIds.hashtag);
                // Only the hashtag text view is passed in as styled text, and the second list is
                // empty.
                stylers.styleContainer(layout, Collections.singletonList(textField), Collections.emptyList());
                this.itemView.findViewById(ViewIds.sep)
                        .setBackgroundColor(BitmapUtils.withAlpha(stylers.getTextColor(), 0.1F));
            }

            public final void setHashtag(Hashtag hashtag) {
                this.hashtag = hashtag;
            }

            public HashtagViewHolder(View itemView) {
                super(itemView);

                // The listener is set once per holder and reads the hashtag at click time, not at
                // creation.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        AutocompleteRecyclerPresenter presenter = getPresenter();
                        Hashtag clicked = getHashtag();
                        // When no hashtag has been bound yet, null is delivered.
                        presenter.deliverItem(clicked != null ? clicked.getValue() : null);
                    }
                });
            }
        }
    }
}
