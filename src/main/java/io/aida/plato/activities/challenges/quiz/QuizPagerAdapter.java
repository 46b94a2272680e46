/*
 * Gives a ViewPager one QuizFragment per question of a challenge task. getItem builds each
 * fragment with string arguments (level JSON, serialized task and challenge, question id, feature
 * id) plus its position, then calls initialize. It also stores the fragment by position so
 * getFragment can return it later. The page count is read once from the task at construction.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.Level;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class QuizPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Indexed by page position. A slot stays null until getItem runs for it, and a later getItem
     * for the same position replaces it.
     */
    private final ArrayList<QuizFragment> fragments;
    private final ChallengeTask challengeTask;
    private final Level level;
    private final String featureId;
    private final Challenge challenge;
    /**
     * Fixed at construction, so getCount does not follow later changes to the task's questions.
     */
    private final int count;

    /**
     * Return the number of views available.
     */
    public int getCount() {
        return this.count;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public Fragment getItem(int position) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle();
        args.putString("level", this.level.toJsonString());
        args.putString("challenge_task", this.challengeTask.toString());
        args.putString("challenge", this.challenge.toString());
        // The question is looked up by page position, so position must be below the size of
        // getQuestions().
        args.putString("question_id", this.challengeTask.getQuestions().get(position).getId());
        args.putString("feature_id", this.featureId);

        args.putInt("position", position);

        fragment.setArguments(args);
        // initialize runs after setArguments, so the arguments are already attached to the
        // fragment.
        fragment.initialize();
        // Pads the list with nulls so set can reach the position: with an empty list and position
        // 3, four nulls are added and index 3 is then filled.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        this.fragments.set(position, fragment);
        return fragment;
    }

    /**
     * Returns null for a slot getItem has not filled, and throws IndexOutOfBoundsException when i
     * is at or beyond the list's size.
     */
    public final QuizFragment getFragment(int i) {
        return this.fragments.get(i);
    }

    public QuizPagerAdapter(FragmentManager fm, Level level, Context context, String featureId, Challenge challenge, ChallengeTask challengeTask) {
        super(fm);
        Intrinsics.checkParameterIsNotNull(fm, "fm");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(challenge, "challenge");
        Intrinsics.checkParameterIsNotNull(challengeTask, "challengeTask");

        this.level = level;
        this.featureId = featureId;
        this.challenge = challenge;
        this.challengeTask = challengeTask;

        this.fragments = new ArrayList<>();
        challengeTask.getQuestions();
        // The page count comes from getQuestionCount, while getItem indexes getQuestions(), so the
        // two must agree.
        this.count = challengeTask.getQuestionCount();
    }
}
