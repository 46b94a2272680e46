/*
 * Shows a list of organisations in a RecyclerView, each row with a name, an icon and a "get"
 * button. When a row's organisation is already in the service's local set, the button is hidden
 * and tapping the row opens TMTicketsActivity for it. For other rows a plain tap does nothing, and
 * the button asks SubOrganisationsService to add the organisation while a ProgressWheel spins. On
 * success the local set is reloaded, every row is redrawn and the tickets screen opens. On error
 * the button comes back for a retry.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.components.image.ResizeTransformation;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.data.SubOrganisationsService;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.OrganisationInfo;
import io.aida.plato.models.Organisations;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.activities.themables.BaseViewHolder;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class OrganisationsAdapter extends RecyclerView.Adapter<OrganisationsAdapter.OrganisationViewHolder> {
    private final Context context;
    private final Level level;

    /**
     * Organisations the service holds locally. It is loaded in the constructor and reloaded after
     * each successful add, and both binding and the row tap read it to decide whether an
     * organisation is already owned.
     */
    private Organisations localOrgs;
    private final ViewStyler itemHelper;
    private final LayoutInflater inflater;
    private final SubOrganisationsService subOrganisationsService;
    private final Organisations organisations;
    /**
     * The list the adapter counts and binds; both getItemCount and onBindViewHolder index into
     * this, not into organisations.
     */
    private Organisations filteredOrganisations;

    public OrganisationsAdapter(Context context, Level level, Organisations organisations) {
        this.context = context;
        this.level = level;
        this.organisations = organisations;
        // The service is built from the level's id and the level itself, and must exist before
        // localOrgs can be read from it on the last line.
        this.subOrganisationsService = new SubOrganisationsService(this.context, this.level.getId(), this.level);
        this.filteredOrganisations = this.organisations.copy();
        this.inflater = LayoutInflater.from(this.context);
        this.itemHelper = new ViewStyler(this.context, this.level);
        this.localOrgs = subOrganisationsService.getLocalOrganisations();
    }

    @Override
    public int getItemCount() {
        // A null list throws NullPointerException here instead of reporting zero rows; throwNpe
        // never returns, so the throw null after it is never reached.
        Organisations filtered = filteredOrganisations;
        if (filtered == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            return filtered.size();
        }
    }

    @Override
    public OrganisationsAdapter.OrganisationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the layout its parent's layout params.
        View view = inflater.inflate(R.layout.tm_oraganisation_item, parent, false);
        return new OrganisationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrganisationsAdapter.OrganisationViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        Organisations filtered = this.filteredOrganisations;
        if (filtered == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Object item = filtered.get(position);
        // Every item must be an AppConfig, or the cast throws ClassCastException.
        AppConfig organisation = (AppConfig) item;

        // The holder keeps the organisation because its click listeners are set once, at creation,
        // and must act on whichever row the recycled holder shows now.
        holder.setOrganisation(organisation);
        OrganisationInfo orgInfo = organisation.getInfo();

        TextView nameView = holder.itemView.findViewById(ViewIds.name);
        nameView.setText(orgInfo.getName());
        // With no icon URL the placeholder drawable goes through Picasso with the same 600
        // transformation, so a recycled icon view is always overwritten.
        if (StringUtils.isPresent(orgInfo.getIconUrl())) {
            RequestCreator request = Picasso.get().load(orgInfo.getIconUrl());
            request.transform(new ResizeTransformation(600));
            request.into((ImageView) holder.itemView.findViewById(ViewIds.icon));
        } else {
            RequestCreator request = Picasso.get().load(R.drawable.image_loading_failed_placeholder);
            request.transform(new ResizeTransformation(600));
            request.into((ImageView) holder.itemView.findViewById(ViewIds.icon));
        }

        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).eraseColor(organisation.getPrimaryColor());
        Organisations local = localOrgs;
        // A null localOrgs raises an error naming the property rather than a bare
        // NullPointerException.
        if (local == null) {
            Intrinsics.throwUninitializedPropertyAccessException("localOrgs");
            throw null;
        }

        // 8 is View.GONE and 0 is View.VISIBLE. Both branches set visibility because holders are
        // recycled: without the else, a row reused from an owned organisation would keep its
        // button hidden.
        if (local.hasOrganisation(organisation)) {
            Button getButton = holder.itemView.findViewById(ViewIds.get);
            getButton.setVisibility(8);
        } else {
            Button getButton = holder.itemView.findViewById(ViewIds.get);
            getButton.setVisibility(0);
        }
    }

    public final class OrganisationViewHolder extends BaseViewHolder {
        private final View view;
        /**
         * Null until the first onBindViewHolder; a tap before that reaches the null checks in the
         * listeners and throws.
         */
        private AppConfig organisation;

        public final AppConfig getOrganisation() {
            return this.organisation;
        }

        public final void setOrganisation(AppConfig organisation) {
            this.organisation = organisation;
        }

        /**
         * Styles the name text, the get button and the progress wheel's bar colour from the
         * adapter's ViewStyler. It runs once per holder, from the constructor, not on every bind.
         */
        public void bindViews() {
            ViewStyler styler = OrganisationsAdapter.this.itemHelper;
            View itemRoot = this.itemView;
            styler.styleItem(this.view, Arrays.asList((TextView) itemRoot.findViewById(ViewIds.name)), new ArrayList());
            styler = OrganisationsAdapter.this.itemHelper;
            itemRoot = this.itemView;
            styler.styleButtons(Arrays.asList((Button) itemRoot.findViewById(ViewIds.get)));
            itemRoot = this.itemView;
            ProgressWheel wheel = (ProgressWheel) itemRoot.findViewById(ViewIds.loading);
            wheel.setBarColor(OrganisationsAdapter.this.itemHelper.getAccentColor());
        }

        public OrganisationViewHolder(View view) {
            super(view);
            this.view = view;
            // Styling comes before the listeners are attached; all of it uses views already
            // inflated into itemView.
            this.bindViews();
            // A row tap only opens tickets when the organisation is in localOrgs; for anything
            // else it falls through and does nothing.
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    Organisations local = localOrgs;
                    if (local == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("localOrgs");
                        throw null;
                    }

                    AppConfig selected = OrganisationViewHolder.this.getOrganisation();
                    if (selected == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    if (local.hasOrganisation(selected)) {
                        Intent intent = new Intent(OrganisationsAdapter.this.context, TMTicketsActivity.class);
                        IntentBuilder intentBuilder = new IntentBuilder(intent);
                        intentBuilder.putLevel(OrganisationsAdapter.this.level);
                        // Same extra key that onSuccess below uses, so TMTicketsActivity gets the
                        // organisation id either way.
                        String key = "organisation_id";

                        selected = OrganisationViewHolder.this.getOrganisation();
                        intentBuilder.put(key, selected != null ? selected.getId() : null);
                        intentBuilder.build();
                        OrganisationsAdapter.this.context.startActivity(intent);

                    }

                }
            });
            View itemRoot = this.itemView;
            Button getButton = (Button) itemRoot.findViewById(ViewIds.get);
            getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    View root = OrganisationViewHolder.this.itemView;
                    Button button = (Button) root.findViewById(ViewIds.get);
                    // The button is disabled and hidden before the request, so repeated taps
                    // cannot start a second add while the wheel spins.
                    button.setEnabled(false);
                    root = OrganisationViewHolder.this.itemView;
                    button = (Button) root.findViewById(ViewIds.get);
                    button.setVisibility(8);
                    root = OrganisationViewHolder.this.itemView;
                    ProgressWheel loading = (ProgressWheel) root.findViewById(ViewIds.loading);
                    loading.setVisibility(0);
                    root = OrganisationViewHolder.this.itemView;
                    ((ProgressWheel) root.findViewById(ViewIds.loading)).spin();
                    SubOrganisationsService service = subOrganisationsService;
                    AppConfig selected = OrganisationViewHolder.this.getOrganisation();
                    if (selected == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    // The callback works on this holder's itemView, so if the holder has been
                    // rebound to another row by then, the wheel and button changes land on that
                    // row.
                    service.addOrganisation(selected, new ResultCallback<AppConfig>() {
                        @Override
                        public void onSuccess(AppConfig data) {
                            Intrinsics.checkParameterIsNotNull(data, "data");
                            View itemRoot = OrganisationViewHolder.this.itemView;
                            ((ProgressWheel) itemRoot.findViewById(ViewIds.loading)).stopSpinning();
                            itemRoot = OrganisationViewHolder.this.itemView;
                            ProgressWheel wheel = (ProgressWheel) itemRoot.findViewById(ViewIds.loading);
                            wheel.setVisibility(8);
                            // localOrgs is reloaded before notifyDataSetChanged so the rebind
                            // hides the get button of the organisation just added.
                            localOrgs = subOrganisationsService.getLocalOrganisations();
                            notifyDataSetChanged();
                            Intent intent = new Intent(context, TMTicketsActivity.class);
                            IntentBuilder intentBuilder = new IntentBuilder(intent);
                            intentBuilder.putLevel(level);
                            // The id comes from the organisation the service returns, not from the
                            // holder's field.
                            intentBuilder.put("organisation_id", data.getId());
                            intentBuilder.build();
                            context.startActivity(intent);
                        }

                        @Override
                        public void onError(List<String> errorCodes) {
                            // The error codes are not shown. The wheel stops and hides, and the
                            // button is made visible and enabled again so the user can retry.
                            View itemRoot = OrganisationViewHolder.this.itemView;
                            ((ProgressWheel) itemRoot.findViewById(ViewIds.loading)).stopSpinning();
                            itemRoot = OrganisationViewHolder.this.itemView;
                            ProgressWheel wheel = (ProgressWheel) itemRoot.findViewById(ViewIds.loading);
                            wheel.setVisibility(8);
                            itemRoot = OrganisationViewHolder.this.itemView;
                            Button retryButton = (Button) itemRoot.findViewById(ViewIds.get);
                            retryButton.setVisibility(0);
                            retryButton.setEnabled(true);
                        }
                    }, false);
                }
            });
        }
    }
}
