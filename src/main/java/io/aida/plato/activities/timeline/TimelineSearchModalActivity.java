/*
 * Hosts a TimelineFragment in a modal screen, passing on the level, feature id and hashtag taken
 * from the launching intent. onCreate needs intent extras, because it builds the fragment there,
 * and onResume refreshes that fragment each time the screen returns. The hashtag also serves as
 * the modal title. The close action finishes with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.timeline;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.theme.fragments.BaseFragment2;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineSearchModalActivity extends ModalActivity {

    private String feature_id;

    private String hashtag;

    private BaseFragment2 fragment;

    private final BaseFragment2 createFragment() {
        TimelineFragment timelineFragment = new TimelineFragment();
        Bundle bundle = new Bundle();
        // The level travels as a JSON string; feature_id and hashtag are passed on as read, even
        // when null.
        bundle.putString("level", level().toJsonString());
        bundle.putString("feature_id", this.feature_id);
        bundle.putString("hashtag", this.hashtag);
        timelineFragment.setArguments(bundle);
        return timelineFragment;
    }


    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected void onActionClicked() {
        closeActivity();
    }

    @Override
    protected void closeActivity() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, the activity throws a NullPointerException instead of showing an empty
        // modal.
        if (extras != null) {
            this.feature_id = extras.getString("feature_id");
            this.hashtag = extras.getString("hashtag");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            this.fragment = createFragment();
            int containerId = io.aida.plato.app.R.id.fragment_container;
            BaseFragment2 baseFragment2 = this.fragment;
            if (baseFragment2 != null) {
                transaction.replace(containerId, baseFragment2);
                transaction.commit();
                hideActionButton();
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public void showProgress() {
    }

    public void hideProgress() {
    }

    public void showError() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment2 baseFragment2 = this.fragment;
        if (baseFragment2 != null) {
            // onResume follows onCreate, so the fragment is set by now; each return to the screen
            // calls refresh on it.
            baseFragment2.refresh();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    protected String getModalTitle() {
        // Concatenation with an empty string turns a missing hashtag into the text null.
        return "" + this.hashtag;
    }
}
