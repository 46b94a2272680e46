/*
 * Shows a VideoCallFragment in the modal layout for one slot request and passes it the user and
 * slot_request strings from the launching Intent. onCreate reads both from the extras bundle,
 * builds the fragment with them and the level context as arguments, and replaces the container's
 * content with it. onResume refreshes the fragment, and closeActivity finishes with a fade-in and
 * top-to-bottom exit. The title is fixed text.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.components.fragments.VideoCallFragment;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ArgumentsHelper;

public final class VideoCallModalActivity extends ModalActivity {
    private BaseFragment2 fragment;
    private String user;
    private String slotRequest;



    /**
     * The argument keys match the extras read in onCreate, so the fragment gets the same user and
     * slot request the caller passed.
     */
    private BaseFragment2 getFragment() {
        VideoCallFragment videoCallFragment = new VideoCallFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putContext(bundle, this.level());
        bundle.putString("user", this.user);
        bundle.putString("slot_request",this.slotRequest);
        videoCallFragment.setArguments(bundle);


        return (BaseFragment2)videoCallFragment;
    }

    @Override
    protected void onActionClicked() {
        this.enableClose();
    }

    @Override
    protected void closeActivity() {
        this.finish();
        // Must follow finish() so that this exit animation replaces the default transition.
        this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // The caller must start this activity with extras. getExtras returns null when none exist,
        // and the getString calls would then throw.
        Bundle bundle = intent.getExtras();
        this.user = bundle.getString("user");
        this.slotRequest = bundle.getString("slot_request");

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        transaction.replace(io.aida.plato.app.R.id.fragment_container, this.fragment);
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is assigned in onCreate, so it is set before the first resume.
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
        return "Video Call";
    }



}
