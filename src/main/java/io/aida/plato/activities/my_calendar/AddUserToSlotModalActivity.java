/*
 * Hosts an AddUserToSlotFragment inside the shared modal layout and passes it the user, slot and
 * slot request strings plus a cancel flag from the launching Intent. onCreate copies the extras
 * into fields. getFragment then packs them, with the level context, into the fragment's arguments,
 * and a replace transaction puts the fragment into the container. onResume asks the fragment to
 * refresh each time the screen returns, and closing finishes the activity with a fade-in and
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ArgumentsHelper;

public final class AddUserToSlotModalActivity extends ModalActivity {
    private BaseFragment2 fragment;
    private String user;
    private String slot;
    private String slotRequest;
    private boolean isCancel;



    /**
     * Builds a new fragment on each call. The argument keys match the Intent extra names, so the
     * fragment reads the same keys the caller sent. A missing string extra is passed on as null,
     * and a missing cancel flag as false.
     */
    private BaseFragment2 getFragment() {
        AddUserToSlotFragment addUserToSlotFragment = new AddUserToSlotFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putContext(bundle, this.level());
        bundle.putString("user", this.user);
       bundle.putString("slot",this.slot);
        bundle.putString("slot_request",this.slotRequest);
        bundle.putBoolean("cancel", this.isCancel);
        addUserToSlotFragment.setArguments(bundle);


        return (BaseFragment2)addUserToSlotFragment;
    }

    @Override
    protected void onActionClicked() {
        // Tapping the modal's action only enables closing. The close itself goes through
        // closeActivity.
        this.enableClose();
    }

    @Override
    protected void closeActivity() {
        this.finish();
        // Called right after finish() so that this exit animation replaces the default transition.
        this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        this.user = intent.getStringExtra("user");
        this.slot = intent.getStringExtra("slot");
        this.isCancel = intent.getBooleanExtra("cancel", false);
        this.slot = intent.getStringExtra("slot");
        this.slotRequest = intent.getStringExtra("slot_request");

        // The fields must already be set here, because getFragment copies their values into the
        // arguments when the fragment is created.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        transaction.replace(io.aida.plato.app.R.id.fragment_container, this.fragment);
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is assigned in onCreate, which runs before onResume, so it is set by the time
        // refresh is called.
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
        return new LabelProvider(this, this.level()).getLabel("appointment.action");
    }



}
