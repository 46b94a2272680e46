/*
 * Shows a MeetingsWithUserFragment in the modal layout and hands it the user and the slot_requests
 * string from the launching Intent. onCreate reads both extras, builds the fragment with them and
 * the level context as arguments, places it in the container and hides the action button. onResume
 * refreshes the fragment on every return to the foreground. The title is fixed text rather than a
 * LabelProvider lookup.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ArgumentsHelper;

public final class MeetingsWithUserModalActivity extends ModalActivity {
    private BaseFragment2 fragment;
    private String user;
    private String slotRequests;

    /**
     * The keys user and slot_requests match the Intent extras, so the fragment receives exactly
     * what the caller passed.
     */
    private BaseFragment2 getFragment() {
        MeetingsWithUserFragment meetingsWithUserFragment = new MeetingsWithUserFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putContext(bundle, this.level());
        bundle.putString("user", this.user);
        bundle.putString("slot_requests",this.slotRequests);
        meetingsWithUserFragment.setArguments(bundle);


        return (BaseFragment2)meetingsWithUserFragment;
    }

    @Override
    protected void onActionClicked() {
        this.enableClose();
    }

    @Override
    protected void closeActivity() {
        this.finish();
        this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        this.user = intent.getStringExtra("user");
        // getStringExtra returns null for an absent extra, and that null goes into the arguments
        // unchanged.
        this.slotRequests = intent.getStringExtra("slot_requests");

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        transaction.replace(io.aida.plato.app.R.id.fragment_container, this.fragment);
        transaction.commit();
        // The action button is hidden. Closing then relies on onActionClicked enabling it and on
        // closeActivity.
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.fragment.refresh();
    }

    @Override
    public void onPrimaryAction() {

    }

    @Override
    public void onSecondaryAction() {

    }

    @Override
    public void onTertiaryAction() {

    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }
    @Override
    protected String getModalTitle() {
        // Fixed English text. It does not go through LabelProvider, so label settings do not
        // change it.
        return "My Appointments";
    }
}
