/*
 * Shows a ConfirmMeetingSlotFragment in the modal layout for one slot request and forwards the
 * user, slot, slot request JSON and request id from the Intent. The modal title shows the
 * request's status. getModalTitle parses the slot_request string into a Reservation, and
 * getStatusLabel turns its status into a label from LabelProvider. onCreate fills the fields,
 * builds the fragment and swaps it into the container. onResume refreshes the fragment each time
 * the screen comes back.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.models.Reservation;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ArgumentsHelper;
import io.aida.plato.util.json.JsonParser;

public final class ConfirmMeetingModalActivity extends ModalActivity {
    private BaseFragment2 fragment;
    private String user;
    private String slot;
    private String slotRequest;
    private boolean isCancel;
    private String slotRequestId;



    /**
     * Each argument key matches the Intent extra it came from, and ArgumentsHelper adds the level
     * context, so the fragment reads the same names the caller used.
     */
    private BaseFragment2 getFragment() {
        ConfirmMeetingSlotFragment confirmMeetingFragment = new ConfirmMeetingSlotFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putContext(bundle, this.level());
        bundle.putString("user", this.user);
        bundle.putString("slot",this.slot);
        bundle.putString("slot_request",this.slotRequest);
        bundle.putString("slot_request_id", this.slotRequestId);
        bundle.putBoolean("cancel", this.isCancel);
        confirmMeetingFragment.setArguments(bundle);


        return (BaseFragment2)confirmMeetingFragment;
    }

    @Override
    protected void onActionClicked() {
        this.enableClose();
    }

    @Override
    protected void closeActivity() {
        // Runs after finish() so that the fade-in and top-to-bottom exit replace the default
        // transition.
        this.finish();
        this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        this.user = intent.getStringExtra("user");
        this.slot = intent.getStringExtra("slot");
        this.slotRequest = intent.getStringExtra("slot_request");
        this.slotRequestId = intent.getStringExtra("slot_request_id");

        // The fields are filled first, because getFragment reads them once to build the arguments
        // and later changes are not copied into the fragment.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        transaction.replace(io.aida.plato.app.R.id.fragment_container, this.fragment);
        transaction.commit();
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
        // If no slot_request extra was sent, the title is an empty string. Otherwise the string
        // from launch is parsed again on each call, so the title follows that original JSON and
        // not anything the fragment changes later.
        if (this.slotRequest != null) {
            return this.getStatusLabel(new Reservation(JsonParser.parse(this.slotRequest)));
        }
        return "";
    }

    // Status 0 is a pending request, 1 an accepted one; anything else (or no status) counts as cancelled.
    private String getStatusLabel(Reservation slotRequest){
        String label;
        // The null check must come first. getStatus returns a boxed value, and comparing null with
        // 0 would unbox it and throw. For example, status 2 fails both tests and gets the
        // cancelled label.
        if ( slotRequest.getStatus() != null && slotRequest.getStatus() == 0) {
            label = new LabelProvider(this, this.level()).getLabel("my_meetings.labels.requested");
        }
        else if ( slotRequest.getStatus() != null && slotRequest.getStatus() == 1) {
            label = new LabelProvider(this, this.level()).getLabel("my_meetings.labels.accepted");
        }
        else {
            label = new LabelProvider(this, this.level()).getLabel("my_meetings.labels.cancelled");
        }
        return label;
    }
}
