/*
 * Supplies one QuestionFragment per question of an assessment to a view pager. The constructor
 * fixes which questions appear. It takes the ids returned by loadIds for this feature, level and
 * assessment. If that list is empty, it picks count ids from the assessment's pool, shuffling the
 * pool first when the assessment is shuffled, and passes them to saveIds. getItem builds each
 * page's fragment from an argument bundle and records it by position in fragments, which
 * getFragment reads back.
 */
package io.aida.plato.assessments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.Level;
import io.aida.plato.data.QuestionLoader;
import io.aida.plato.models.Assessment;
import io.aida.plato.models.QuestionIds;
import io.aida.plato.models.QuestionPool;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The [[PagerAdapter]] that will provide the assessment fragments.
 */
public final class AssessmentPagerAdapter extends FragmentStatePagerAdapter {
    private final int count;
    private QuestionPool questionPool;
    private final ArrayList<QuestionFragment> fragments;
    private QuestionIds questionIds;
    private final QuestionLoader questionLoader;
    private final Level level;
    private final String featureId;
    private final Assessment assessment;


    /**
     * Collections.shuffle reorders the pool in place, so the assessment's own pool object is
     * reordered too; the same object is returned.
     */
    private final QuestionPool shuffle(QuestionPool pool) {
        if(pool == null) throw new NullPointerException();
        else {
            Collections.shuffle(pool);
            return pool;
        }
    }

    @Override
    public int getCount() {
        // This comes from getQuestionCount, not from the size of questionIds, and getItem reads
        // questionIds at every position below it.
        return this.count;
    }

    @Override
    public Fragment getItem(int position) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("level", this.level.toJsonString());
        bundle.putString("assessment", assessment.toString());
        // Each page is tied to the id at its position in the chosen list, so page order follows
        // the pick order.
        bundle.putString("question_id", this.questionIds.get(position));
        bundle.putString("feature_id", this.featureId);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        fragment.init();
        // The page's slot is set (pages may be made again, or out of order).
        while (this.fragments.size() <= position) this.fragments.add(null);
        this.fragments.set(position, fragment);
        return fragment;
    }


    public final QuestionFragment getFragment(int position) {
        // Only pages getItem has made are set. Calling getItem(3) first on an empty list fills
        // slots 0 to 2 with null, so getFragment(1) then returns null, and a position past the
        // list's end throws.
        QuestionFragment f = this.fragments.get(position);
        return f;
    }

    public AssessmentPagerAdapter(FragmentManager fm, Level level, Context context, String featureId, Assessment assessment) {
        super(fm);
        this.level = level;
        this.featureId = featureId;
        this.assessment = assessment;
        this.fragments = new ArrayList<>();
        this.questionPool = this.assessment.getQuestionPool();
        this.questionLoader = new QuestionLoader(context, this.featureId, this.level, this.assessment.getId());
        this.questionIds = this.questionLoader.loadIds();
        this.count = this.assessment.getQuestionCount();
        QuestionIds savedIds = this.questionIds;
        if (savedIds == null) {
            throw new NullPointerException();
        }

        // No questions picked yet: pick them from the pool and remember the choice
        if (savedIds.isEmpty()) {
            if (this.assessment.isShuffled()) {
                QuestionPool current = this.questionPool;
                this.questionPool = this.shuffle(current);
            }

            QuestionPool pool = this.questionPool;
            if (pool == null) {
                throw new NullPointerException();
            }

            // pick receives the pool after any shuffle, so with shuffling on, the chosen questions
            // can differ for each new pick.
            this.questionIds = pool.pick(this.count);
            QuestionIds pickedIds = this.questionIds;
            if (pickedIds == null) {
                throw new NullPointerException();
            }

            // Saving the pick lets a later adapter for the same assessment find a non-empty list
            // and skip picking.
            this.questionLoader.saveIds(pickedIds);
        }
    }

}
