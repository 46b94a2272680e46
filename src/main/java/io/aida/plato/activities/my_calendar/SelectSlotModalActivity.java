/*
 * Shows a SlotSelectionFragment in the modal layout so the user can pick a slot, titled with the
 * appointment.message.when label. onCreate takes the user and requestor from the Intent's extras
 * bundle and builds the fragment with them and the level context as arguments. It then replaces
 * the container's content with the fragment. Activity results go straight on to that fragment, and
 * onResume refreshes it.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ArgumentsHelper;

public final class SelectSlotModalActivity extends ModalActivity {
    private BaseFragment2 fragment;
    private String user;
    private String requestor;


    @Override
    protected void onActionClicked() {
        // Only enables closing. closeActivity does the finishing and plays the animation.
        this.enableClose();
    }


    @Override
    protected void closeActivity() {
        this.finish();
        // Runs after finish() so that this exit animation replaces the default one.
        this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }
    /**
     * The keys match the extras read in onCreate, so the fragment gets the caller's user and
     * requestor unchanged.
     */
    private   BaseFragment2 getFragment() {
        SlotSelectionFragment slotSelectionFragment = new SlotSelectionFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putContext(bundle, this.level());
        bundle.putString("user", this.user);
        bundle.putString("requestor", this.requestor);

        slotSelectionFragment.setArguments(bundle);
        return (BaseFragment2)slotSelectionFragment;
    }

    // Results go on to the hosted fragment, which started the request.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fragment is set in onCreate, which runs before any result is delivered to this activity.
        BaseFragment2 fragment = this.fragment;
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
       // The caller must start this activity with extras. getExtras returns null when none were
       // set, and the getString calls below would then throw.
       Bundle bundle = intent.getExtras();
       this.user = bundle.getString("user");
       this.requestor = bundle.getString("requestor");


        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        transaction.replace(io.aida.plato.app.R.id.fragment_container, this.fragment);
        // Runs after the fields are read, because getFragment copies them into the arguments only
        // once.
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. This includes a return from an activity whose result was just
        // forwarded above.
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
        return new LabelProvider(this, this.level()).getLabel("appointment.message.when");
    }
}
