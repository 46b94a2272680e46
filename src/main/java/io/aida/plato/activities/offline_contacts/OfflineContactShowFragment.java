/*
 * Shows one locally stored contact (name, phone, email, designation, company) and lets the user
 * dial it, email it or open an editor for it. onCreate builds the contact from the JSON string and
 * database id in the fragment arguments and creates the contacts service. loadContent draws that
 * argument copy, then refreshContent fetches all stored contacts and redraws with the one whose
 * database id matches. Views are fetched through findCachedView, a per-fragment map from view id
 * to View that onDestroyView empties, so a recreated view hierarchy is looked up afresh.
 */
package io.aida.plato.activities.offline_contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.data.Callback;
import io.aida.plato.data.ContactActionsLoader;
import io.aida.plato.data.OfflineContactsService;
import io.aida.plato.models.OfflineContact;
import io.aida.plato.models.OfflineContactList;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

public final class OfflineContactShowFragment extends BaseFragment2 {

    private String featureId;
    private OfflineContact offlineContact;

    private OfflineContactsService offlineContactsService;

    /**
     * Created lazily by findCachedView; a lookup that finds nothing stores null, which reads back
     * as a miss, so that id is searched again on the next call.
     */
    private HashMap<Integer, View> viewCache;

    private void showContact() {
        ((TextView) findCachedView(ViewIds.profile_name)).setText(offlineContact.getName());

        CharSequence phone = offlineContact.getPhone();
        // An empty phone hides the whole card, and a GONE view takes no clicks, so the dial
        // listener on that card can't run with an empty number.
        if (phone.length() > 0) {
            findCachedView(ViewIds.phone_card).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.phone)).setText(phone);
        } else {
            findCachedView(ViewIds.phone_card).setVisibility(View.GONE);
        }

        CharSequence email = offlineContact.getEmail();
        // Same rule as the phone card: an empty email hides the card and its send-mail listener
        // with it.
        if (email.length() > 0) {
            findCachedView(ViewIds.email_card).setVisibility(View.VISIBLE);
            ((TextView) findCachedView(ViewIds.email)).setText(email);
        } else {
            findCachedView(ViewIds.email_card).setVisibility(View.GONE);
        }

        ((TextView) findCachedView(ViewIds.profile_designation)).setText(offlineContact.getDesignation());
        ((TextView) findCachedView(ViewIds.profile_company)).setText(offlineContact.getCompany());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // The arguments must carry feature_id, offline_contact (a JSON string) and database_id,
        // the same keys the edit button writes for the editor.
        featureId = extras.getString("feature_id");

        JSONObject jsonOfflineContact = JsonParser.parse(extras.getString("offline_contact"));
        offlineContact = new OfflineContact(jsonOfflineContact);
        // The database id travels as its own int extra rather than inside the JSON; Bundle.getInt
        // gives 0 when the key is absent.
        offlineContact.setDatabaseId(extras.getInt("database_id"));

        new ContactActionsLoader(getActivity(), getLevel()).load();
        offlineContactsService = new OfflineContactsService(getActivity(), featureId, getLevel());
    }

    @Override
    public void loadContent() {
        // The argument copy is drawn at once, so the screen has content before the stored list
        // comes back; refreshContent then redraws only if it finds a match.
        showContact();

        refreshContent();
    }


    // Replaces the shown contact with the stored contact that has the same database id.
    @Override
    public void refreshContent() {
        offlineContactsService.fetchAll(new Callback<OfflineContactList>(this) {
            @Override
            protected void onResult(boolean success, OfflineContactList offlineContacts) {
                OfflineContact storedContact = null;
                Iterator<OfflineContact> iterator = offlineContacts.iterator();
                while (iterator.hasNext()) {
                    OfflineContact candidate = iterator.next();
                    // Objects.equals compares the boxed ids by value and tolerates null; for
                    // example, with argument id 7 and stored ids 3, 7, 9 the loop stops at the
                    // second entry.
                    if (Objects.equals(candidate.getDatabaseId(), offlineContact.getDatabaseId())) {
                        storedContact = candidate;
                        break;
                    }
                }

                // When no stored contact has this id, the contact already on screen stays as it
                // is.
                if (storedContact != null) {
                    offlineContact = storedContact;
                    showContact();
                }
            }
        });
    }

    @Override
    public void onEnter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.offline_contact_show;
    }

    @Override
    public void bindViews() {
        ((Button)findCachedView(ViewIds.edit)).setText(getLabels().get("offline_contacts.labels.edit"));
        ((TextView) findCachedView(ViewIds.phone_label)).setText(getLabels().get("global.labels.phone"));
        ((TextView) findCachedView(ViewIds.email_label)).setText(getLabels().get("global.labels.email"));
        getViewStyler().styleContainer((RelativeLayout) findCachedView(ViewIds.container), new ArrayList<>(), new ArrayList<>());
        getViewStyler().styleButtons(Collections.singletonList((Button)findCachedView(ViewIds.edit)));

        getViewStyler().styleCard((RelativeLayout) findCachedView(ViewIds.email_card), Arrays.asList((TextView) findCachedView(ViewIds.email), (TextView) findCachedView(ViewIds.email_label)), new ArrayList<>());
        getViewStyler().styleCard((RelativeLayout) findCachedView(ViewIds.phone_card), Arrays.asList((TextView) findCachedView(ViewIds.phone), (TextView) findCachedView(ViewIds.phone_label)), new ArrayList<>());

        getViewStyler().styleProfileCard((LinearLayout) findCachedView(ViewIds.profile_card), Arrays.asList((TextView) findCachedView(ViewIds.profile_designation), (TextView) findCachedView(ViewIds.profile_company)), Arrays.asList((TextView) findCachedView(ViewIds.profile_name)));

        ((ImageView) findCachedView(ViewIds.phone_icon)).setImageBitmap(BitmapUtils.tintedIcon(getActivity(), R.drawable.phone_black_filled, getViewStyler().getAccentColor()));
        ((ImageView) findCachedView(ViewIds.email_icon)).setImageBitmap(BitmapUtils.tintedIcon(getActivity(), R.drawable.email_black_filled, getViewStyler().getAccentColor()));
    }

    @Override
    public void setupListeners() {
        ((Button)findCachedView(ViewIds.edit)).setOnClickListener((view) -> {
            Intent intent = new Intent(getActivity(), EditOfflineContactModalActivity.class);
            IntentBuilder ib = new IntentBuilder(intent);
            ib.withLevel(getLevel());
            ib.putExtra("feature_id", featureId);
            // The current contact is sent, so after a refresh the editor receives the stored
            // version rather than the original argument copy.
            ib.putExtra("database_id", offlineContact.getDatabaseId().intValue());
            ib.putExtra("offline_contact", offlineContact.toString());
            ib.build();
            Activity activity = getActivity();
            // getActivity() is null once the fragment is detached, so the click is ignored instead
            // of starting the editor.
            if (activity != null) {
                activity.startActivity(intent);
            }
        });

        ((RelativeLayout)findCachedView(ViewIds.phone_card)).setOnClickListener((view) -> {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + offlineContact.getPhone()));
            getActivity().startActivity(intent);
        });

        ((RelativeLayout)findCachedView(ViewIds.email_card)).setOnClickListener((view) -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:" + offlineContact.getEmail()));
            intent.setType("message/rfc822");
            IntentBuilder ib = new IntentBuilder(intent);
            // Mail apps read recipients for ACTION_SEND from EXTRA_EMAIL, which takes a String
            // array; subject and body start empty.
            ib.putExtra(Intent.EXTRA_EMAIL, new String[]{offlineContact.getEmail()});
            ib.putExtra(Intent.EXTRA_SUBJECT, "");
            ib.putExtra(Intent.EXTRA_TEXT, "");
            ib.build();
            getActivity().startActivity(intent);
        });
    }

    /**
     * Returns null without caching anything while the fragment has no view, that is before its
     * view is created or after it is destroyed.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the hierarchy is torn down so later lookups don't return views from the
        // destroyed layout when the fragment builds a new one.
        clearViewCache();
    }

}
