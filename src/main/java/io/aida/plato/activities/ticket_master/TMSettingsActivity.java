/*
 * Runs a settings screen that shows the current location and printer, opens location and analytics
 * screens, reloads the organisation's configuration and asks before exiting. setupViews picks the
 * organisation from the service's list by the "organisation_id" extra and keeps it in a field.
 * updateLocationSelection, the click handlers and the reload callback all read that field, so
 * setupViews must have assigned it before any of them run. onResume refreshes the location label
 * and then the printer label, and a PrinterChangedEvent refreshes only the printer label. Every
 * view lookup goes through findCachedView, which keeps each found view in a map for later calls.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.data.EventListener;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.data.SubOrganisationsService;
import io.aida.plato.data.base.OrganisationListService;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.Location;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.ConfirmDialog;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TMSettingsActivity extends TMBaseActivity {
   /**
    * Raw map from a boxed view id to the View found for it. findCachedView creates it on first use
    * and never clears it.
    */
   private HashMap viewCache;
   /**
    * Created in setupViews from the level's id and the level. It supplies the organisation list
    * searched there and performs the reload fetch.
    */
   private SubOrganisationsService subOrganisationsService;
   /**
    * Configuration being edited. setupViews sets it from the service list, and a successful reload
    * replaces it. Its id, scope type and scope id form the preference key for the saved location,
    * and its id is passed as the "organisation_id" extra to child screens.
    */
   private AppConfig organisation;

   /**
    * Refreshes only the printer label; the location label keeps whatever it showed.
    */
   public final void onEvent(PrinterChangedEvent event) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      this.updatePrinterSelection();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Runs each time the screen comes back to the front, including on return from the location
      // screen that the location card opens, so a newly saved choice is shown.
      this.updateLocationSelection();
   }

   /**
    * Reads the saved location id from the user's preferences under a key built from the
    * organisation's scope type, scope id and id. The label shows "None" when the stored value is
    * blank or names no location of this organisation, and otherwise shows that location's title.
    * It then refreshes the printer label, so both labels are updated together.
    */
   public final void updateLocationSelection() {
      CurrentUser.Companion currentUser = CurrentUser.Companion;
      Level.SessionKeyBuilder keyBuilder = Level.keyBuilder;
      AppConfig current = this.organisation;
      if (current == null) {
         // Raised when setupViews has not assigned organisation; the following throw null is never
         // reached and only ends the branch for the compiler.
         Intrinsics.throwUninitializedPropertyAccessException("organisation");
         throw null;
      }

      String scopeType = current.getScopeType();
      current = this.organisation;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("organisation");
         throw null;
      }

      String scopeId = current.getScopeId();
      current = this.organisation;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("organisation");
         throw null;
      }

      // Despite its name, key holds the stored preference value, which is a location id, not the
      // preference key itself.
      String key = currentUser.getPreference(this, keyBuilder.buildKey(scopeType, scopeId, current.getId()));
      Location location;
      // Blank covers both the empty string and a value made only of whitespace.
      if (StringsKt.isBlank(key)) {
         TextView selection = (TextView)this.findCachedView(ViewIds.location_selection);
         selection.setText("None");
      } else {
         current = this.organisation;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
         }

         // An id that no longer matches any location, for example after a reload dropped it, falls
         // back to "None" in the else branch below.
         location = current.getLocations().findById(key);
         if (location != null) {
            TextView selection = (TextView)this.findCachedView(ViewIds.location_selection);
            selection.setText(location.getTitle());
         } else {
            TextView selection = (TextView)this.findCachedView(ViewIds.location_selection);
            selection.setText("None");
         }
      }

      this.updatePrinterSelection();
   }

   private final void updatePrinterSelection() {
      CurrentUser.Companion currentUser = CurrentUser.Companion;
      Context baseContext = super.getBaseContext();
      // The label is a fixed string chosen only from the connected/not-connected answer for this
      // level; nothing here reads it from the connection.
      if (currentUser.isPrinterConnected(baseContext, this.getLevel())) {
         TextView selection = (TextView)this.findCachedView(ViewIds.printer_selection);
         String label = "QL720 NW - USB";
         selection.setText(label);
      } else {
         TextView selection = (TextView)this.findCachedView(ViewIds.printer_selection);
         String label = "None";
         selection.setText(label);
      }

   }

   @Override
   public void setupViews() {
      // The layout must be set before any findCachedView call, or findViewById would find nothing.
      super.setContentView(R.layout.tm_settings);
      // The listener is built with this activity and its level, and its reference is not kept.
      new EventListener(this, this.getLevel());
      Intent intent = super.getIntent();
      // The intent's extras become the arguments; with no extras, arguments is null and the
      // throwNpe branch ends setup.
      super.setArguments(intent.getExtras());
      Bundle arguments = super.getArguments();
      if (arguments == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      String organisationId = arguments.getString("organisation_id");
      this.subOrganisationsService = new SubOrganisationsService(this, super.getLevel().getId(), super.getLevel());
      OrganisationListService service = this.subOrganisationsService;
      if (service == null) {
         Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
         throw null;
      }

      // Linear search for the first organisation whose id equals the extra. Objects.equals treats
      // two nulls as equal, so a missing extra matches an organisation whose id is also null.
      Iterator iterator = service.getOrganisations().iterator();

      Object match;
      while(true) {
         if (iterator.hasNext()) {
            match = iterator.next();
            if (!Objects.equals(((AppConfig)match).getId(), organisationId)) {
               continue;
            }
            break;
         }

         // Reached only when the iterator is exhausted, so match is null exactly when nothing
         // matched.
         match = null;
         break;
      }

      if (match == null) {
         // An unknown id therefore aborts setup with a NullPointerException, and organisation
         // stays unassigned.
         Intrinsics.throwNpe();
         throw null;
      } else {
         this.organisation = (AppConfig)match;
      }
   }

   @Override
   public void bindListeners() {
      ((ImageView)this.findCachedView(ViewIds.close)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Closes without calling setResult, so the caller receives the platform's default
            // cancelled result.
            TMSettingsActivity.this.finish();
         }
      });
      ((RelativeLayout)this.findCachedView(ViewIds.location_card)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The intent handed to IntentBuilder carries the level and organisation id; the value
            // returned by build is ignored, and this same intent object is started.
            Intent intent = new Intent(TMSettingsActivity.this, TMSelectLocationActivity.class);
            IntentBuilder intentBuilder = new IntentBuilder(intent);
            intentBuilder.withLevel(TMSettingsActivity.this.getLevel());
            intentBuilder.putExtra("organisation_id", TMSettingsActivity.this.organisation.getId());
            intentBuilder.build();
            TMSettingsActivity.this.startActivity(intent);
         }
      });
      ((RelativeLayout)this.findCachedView(ViewIds.reload_configuration_card)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            SubOrganisationsService service = TMSettingsActivity.this.subOrganisationsService;
            if (service != null) {
               // The fetched config replaces organisation, and a toast tells the outcome.
               service.fetch(TMSettingsActivity.this.organisation, new ResultCallback<AppConfig>() {
                  @Override
                  public void onError(List<String> errors) {
                     // The error list is ignored; organisation keeps its old value.
                     ToastUtils.show(TMSettingsActivity.this, "Loading failed");
                  }

                  @Override
                  public void onSuccess(AppConfig data) {
                     Intrinsics.checkParameterIsNotNull(data, "data");
                     // Only the field is replaced; the labels stay as they are until
                     // updateLocationSelection runs again, for example on the next onResume.
                     TMSettingsActivity.this.organisation = data;
                     ToastUtils.show(TMSettingsActivity.this, "Loaded successfully");
                  }
               }, true);
            } else {
               Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
               throw null;
            }
         }
      });
      ((RelativeLayout)this.findCachedView(ViewIds.analytics_card)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Built the same way as the location card's intent, so the analytics screen gets the
            // same level and "organisation_id" extra.
            Intent intent = new Intent(TMSettingsActivity.this, TMAnalyticsActivity.class);
            IntentBuilder intentBuilder = new IntentBuilder(intent);
            intentBuilder.withLevel(TMSettingsActivity.this.getLevel());
            intentBuilder.putExtra("organisation_id", TMSettingsActivity.this.organisation.getId());
            intentBuilder.build();
            TMSettingsActivity.this.startActivity(intent);
         }
      });
      ((RelativeLayout)this.findCachedView(ViewIds.exit_card)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            TMSettingsActivity activity = TMSettingsActivity.this;
            Level.SessionKeyBuilder keyBuilder = Level.keyBuilder;
            String scopeType = activity.organisation.getScopeType();
            String scopeId = TMSettingsActivity.this.organisation.getScopeId();
            String organisationId = TMSettingsActivity.this.organisation.getId();
            // The dialog title adds the organisation's app name after "Exit ".
            String title = "Exit " + TMSettingsActivity.this.organisation.getAppName();
            String message = "Are you sure?";
            String key = keyBuilder.buildKey(scopeType, scopeId, organisationId);
            // Raw callback. The dialog's answer arrives through onSuccess(Object), which must hold
            // a Boolean, or the cast throws.
            ResultCallback callback = new ResultCallback() {
               // Unboxes the dialog's answer.
               @Override
               public void onSuccess(Object data) {
                  this.onSuccess(((Boolean)data).booleanValue());
               }

               // A yes returns RESULT_OK with an empty intent to the caller, then closes
               // this screen; a no keeps it.
               public void onSuccess(boolean confirmed) {
                  if (!confirmed) {
                     return;
                  }
                  Intent result = new Intent();
                  TMSettingsActivity.this.setResult(RESULT_OK, result);
                  TMSettingsActivity.this.finish();
               }

               // A dialog error does nothing, so the screen stays open.
               @Override
               public void onError(List errors) {
               }
            };
            // The dialog receives the level together with the title and message; the callback
            // decides what happens on yes or no.
            ConfirmDialog.show(activity, getLevel(), title, message, callback);
         }
      });
   }

   @Override
   public void applyTheme() {
      // The base theme runs first; the styling below then applies to this screen's own views.
      super.applyTheme();
      ViewStyler styler = super.getViewStyler();
      RelativeLayout layout = (RelativeLayout)this.findCachedView(ViewIds.container);
      // The container passes the page title in the second list with an empty first list, while
      // each card below passes its text views in the first list and an empty second one.
      styler.styleContainer(layout, new ArrayList(), Arrays.asList((TextView)this.findCachedView(ViewIds.page_title)));
      styler = super.getViewStyler();
      layout = (RelativeLayout)this.findCachedView(ViewIds.printer_card);
      styler.styleCard(layout, Arrays.asList((TextView)this.findCachedView(ViewIds.printer), (TextView)this.findCachedView(ViewIds.printer_selection)), new ArrayList());
      styler = super.getViewStyler();
      layout = (RelativeLayout)this.findCachedView(ViewIds.projection_card);
      styler.styleCard(layout, Arrays.asList((TextView)this.findCachedView(ViewIds.projection), (TextView)this.findCachedView(ViewIds.projection_selection)), new ArrayList());
      styler = super.getViewStyler();
      layout = (RelativeLayout)this.findCachedView(ViewIds.location_card);
      styler.styleCard(layout, Arrays.asList((TextView)this.findCachedView(ViewIds.location), (TextView)this.findCachedView(ViewIds.location_selection)), new ArrayList());
      styler = super.getViewStyler();
      layout = (RelativeLayout)this.findCachedView(ViewIds.scan_card);
      styler.styleCard(layout, Arrays.asList((TextView)this.findCachedView(ViewIds.scan)), new ArrayList());
      styler = super.getViewStyler();
      layout = (RelativeLayout)this.findCachedView(ViewIds.analytics_card);
      styler.styleCard(layout, Arrays.asList((TextView)this.findCachedView(ViewIds.analytics)), new ArrayList());
      styler = super.getViewStyler();
      layout = (RelativeLayout)this.findCachedView(ViewIds.advanced_card);
      styler.styleCard(layout, Arrays.asList((TextView)this.findCachedView(ViewIds.advanced)), new ArrayList());
      styler = super.getViewStyler();
      layout = (RelativeLayout)this.findCachedView(ViewIds.reload_configuration_card);
      styler.styleCard(layout, Arrays.asList((TextView)this.findCachedView(ViewIds.reload_configuration)), new ArrayList());
      styler = super.getViewStyler();
      layout = (RelativeLayout)this.findCachedView(ViewIds.exit_card);
      styler.styleCard(layout, Arrays.asList((TextView)this.findCachedView(ViewIds.exit)), new ArrayList());
      ((TextView)this.findCachedView(ViewIds.exit)).setTextColor(super.getViewStyler().getActionTextColor());
      ((TextView)this.findCachedView(ViewIds.reload_configuration)).setTextColor(super.getViewStyler().getActionTextColor());
      ((ImageView)this.findCachedView(ViewIds.close)).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.modal_close, super.getViewStyler().getIconColor()));
      ((ImageView)this.findCachedView(ViewIds.printer_icon)).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.print_black, super.getViewStyler().getIconColor()));
      ((ImageView)this.findCachedView(ViewIds.projection_icon)).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.presentations_selected, super.getViewStyler().getIconColor()));
      ((ImageView)this.findCachedView(ViewIds.location_icon)).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.location_black_filled, super.getViewStyler().getIconColor()));
      ((ImageView)this.findCachedView(ViewIds.scan_icon)).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.qr_selected, super.getViewStyler().getIconColor()));
      ((ImageView)this.findCachedView(ViewIds.analytics_icon)).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.barchart_selected, super.getViewStyler().getIconColor()));
      ((ImageView)this.findCachedView(ViewIds.advanced_icon)).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.modal_settings, super.getViewStyler().getIconColor()));
      // One tinted bitmap is built once and shared by all six "open" arrows instead of tinting it
      // six times.
      Bitmap image = BitmapUtils.tintedIcon(this, R.drawable.faqs_more, super.getViewStyler().getIconColor());
      ((ImageView)this.findCachedView(ViewIds.printer_open)).setImageBitmap(image);
      ((ImageView)this.findCachedView(ViewIds.projection_open)).setImageBitmap(image);
      ((ImageView)this.findCachedView(ViewIds.location_open)).setImageBitmap(image);
      ((ImageView)this.findCachedView(ViewIds.scan_open)).setImageBitmap(image);
      ((ImageView)this.findCachedView(ViewIds.analytics_open)).setImageBitmap(image);
      ((ImageView)this.findCachedView(ViewIds.advanced_open)).setImageBitmap(image);
      // Separators use the theme's text colour with alpha factor 0.2 applied by withAlpha, so they
      // stay faint against either light or dark text.
      int separatorColor = BitmapUtils.withAlpha(super.getViewStyler().getTextColor(), 0.2F);
      this.findCachedView(ViewIds.card_separator_printer).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_projection).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_location).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_scan).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_analytics).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_advanced).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_reload_configuration).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_exit).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_exit_bottom).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_reload_configuration_bottom).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_location_bottom).setBackgroundColor(separatorColor);
      this.findCachedView(ViewIds.card_separator_scan_bottom).setBackgroundColor(separatorColor);
      // The printer, projection, scan and advanced cards are drawn at 80% opacity; bindListeners
      // sets no click listener on any of these four.
      RelativeLayout card = (RelativeLayout)this.findCachedView(ViewIds.printer_card);
      card.setAlpha(0.8F);
      card = (RelativeLayout)this.findCachedView(ViewIds.projection_card);
      card.setAlpha(0.8F);
      card = (RelativeLayout)this.findCachedView(ViewIds.scan_card);
      card.setAlpha(0.8F);
      card = (RelativeLayout)this.findCachedView(ViewIds.advanced_card);
      card.setAlpha(0.8F);
   }

   /**
    * Looks up the boxed id in the lazily created map and calls findViewById only on a miss,
    * storing what it finds. A null result is stored too, but the null check treats it as a miss,
    * so the lookup repeats until the view exists. Callers cast the result to the type they expect.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }
}
