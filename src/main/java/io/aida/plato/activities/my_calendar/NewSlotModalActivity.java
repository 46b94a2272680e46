/*
 * Shows a NewSlotFragment in the modal layout for creating a slot. It passes the user, the
 * requestor, a minimum date string and a for_me flag from the launching Intent. onCreate reads the
 * extras into fields, and getFragment packs them with the level context into the fragment's
 * arguments before a replace transaction places it. onResume refreshes the fragment. The title
 * comes from the new_slot.action label.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ArgumentsHelper;

public final class NewSlotModalActivity extends ModalActivity {

    private BaseFragment2 fragment;
    private String user;
    private String requestor;
    private boolean forMe;
    private String minDate;


    @Override
    protected void onActionClicked() {
        // Only enables closing. closeActivity does the finishing.
        this.enableClose();
    }


    @Override
    protected void closeActivity() {
        this.finish();
        // Called after finish() so that the fade-in and top-to-bottom exit replace the default
        // transition.
        this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }
    /**
     * The argument keys mirror the Intent extras: user, requestor, min_date and for_me. Any
     * missing string comes through as null, and a missing for_me as false.
     */
    private BaseFragment2 getFragment() {
        NewSlotFragment newSlotFragment = new NewSlotFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putContext(bundle, this.level());

        bundle.putString("user", this.user);
        bundle.putString("requestor", this.requestor);
        bundle.putString("min_date", this.minDate);
        bundle.putBoolean("for_me", this.forMe);
        newSlotFragment.setArguments(bundle);


        return (BaseFragment2)newSlotFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        this.user = intent.getStringExtra("user");
        this.requestor = intent.getStringExtra("requestor");
        // Defaults to false when the caller sends no for_me extra.
        this.forMe = intent.getBooleanExtra("for_me", false);
        this.minDate = intent.getStringExtra("min_date");

        // The fields must be filled before getFragment runs, since it copies them once into the
        // arguments.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        transaction.replace(io.aida.plato.app.R.id.fragment_container, this.fragment);
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate has assigned fragment.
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
        return new LabelProvider(this, this.level()).getLabel("new_slot.action");
    }
}
