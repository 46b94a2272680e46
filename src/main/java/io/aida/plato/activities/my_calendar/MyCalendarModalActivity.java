/*
 * Shows the MyCalendarFragment in the modal layout with no data except the level context, titled
 * with the profile "my sessions" label. onCreate builds the fragment, commits a replace into the
 * container and hides the action button. onResume refreshes the fragment whenever the screen
 * returns to the foreground.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ArgumentsHelper;

public final class MyCalendarModalActivity extends ModalActivity {
    private BaseFragment2 fragment;

    /**
     * Only the level context goes into the arguments. The fragment gets no user or slot data from
     * this activity.
     */
    private BaseFragment2 getFragment() {
        MyCalendarFragment myCalendarFragment = new MyCalendarFragment();
        Bundle bundle = new Bundle();
        ArgumentsHelper.putContext(bundle, this.level());
        myCalendarFragment.setArguments(bundle);
        return (BaseFragment2)myCalendarFragment;
    }

    @Override
    protected void onActionClicked() {
        this.enableClose();
    }

    @Override
    protected void closeActivity() {
        this.finish();
        // Runs after finish() so that the custom exit animation takes the place of the default
        // one.
        this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getIntent();

        // replace puts this fragment in place of anything already in the container, so only one
        // calendar fragment is shown there.
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        this.fragment = this.getFragment();
        transaction.replace(io.aida.plato.app.R.id.fragment_container, this.fragment);
        transaction.commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in modals opened from the calendar appear when the
        // user comes back.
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
        return new LabelProvider(this, this.level()).getLabel("profile.labels.my_sessions");
    }




}
