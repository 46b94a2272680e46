/*
 * Shows an AppointmentDetailFragment for one slot in the modal layout, titled with the "your slot"
 * label. onCreate reads the user, slot, slot request and cancel flag from the Intent. getFragment
 * passes them, with the level context, as the fragment's arguments, and a replace transaction puts
 * the fragment into the container. onResume refreshes the fragment, and closeActivity finishes the
 * activity with a fade-in and top-to-bottom exit.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ArgumentsHelper;

public final class MySlotModalActivity extends ModalActivity {
    private BaseFragment2 fragment;
    private String user;
    private String slot;
    private String slotRequest;
    private boolean isCancel;



    /**
     * A new fragment is made on each call. The argument keys are the same strings as the Intent
     * extras, so the fragment reads what the caller sent. A missing cancel extra comes through as
     * false.
     */
    private BaseFragment2 getFragment() {
        AppointmentDetailFragment appointmentFragment = new AppointmentDetailFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putContext(bundle, this.level());
        bundle.putString("user", this.user);
        bundle.putString("slot",this.slot);
        bundle.putString("slot_request",this.slotRequest);
        bundle.putBoolean("cancel", this.isCancel);
        appointmentFragment.setArguments(bundle);


        return (BaseFragment2)appointmentFragment;
    }

    @Override
    protected void onActionClicked() {
        // Only enables closing. Leaving the screen is handled in closeActivity.
        this.enableClose();
    }

    @Override
    protected void closeActivity() {
        this.finish();
        // Must follow finish() for this exit animation to replace the default one.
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

        // All fields are read before this point, because getFragment copies them once into the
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
        // fragment is set in onCreate, which runs before the first onResume.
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
        return new LabelProvider(this, this.level()).getLabel("appointment.labels.your_slot");
    }



}
