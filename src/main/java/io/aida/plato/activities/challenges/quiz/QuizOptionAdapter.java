/*
 * Shows a quiz question's answer options in a RecyclerView and records each tap as an answer in
 * the challenge task's stored progress. onBindViewHolder sets the status icon or image card for
 * each row by question type, and asks isSelected, which reloads the task progress and looks for
 * the option's id among the ids stored for this question. Each OptionViewHolder keeps the option
 * it was last bound to. Its click handler rewrites this question's answer, saves a new
 * TaskProgress through the presenter, posts a PostEvent on the EventBus and rebinds every row.
 * Progress that reports itself submitted is never changed.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.aida.plato.Level;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.activities.themables.BaseViewHolder;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.data.ChallengePresenter;
import io.aida.plato.models.AnswerOption;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.models.TaskProgress;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.util.AccessChecker;
import io.aida.plato.util.ActionCallback;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row positions are indexes into question.getQuestionBankOptions(), which supplies both the count
 * and the option bound at each position.
 */
public final class QuizOptionAdapter extends RecyclerView.Adapter<QuizOptionAdapter.OptionViewHolder> {

    private final LayoutInflater inflater;

    private final Context context;
    private final Level level;
    /**
     * Used only to save progress on a tap; reads go through loadAssessment, which builds its own
     * presenter each time.
     */
    private final ChallengePresenter presenter;
    private final ViewStyler style;
    private final String featureId;
    private final ChallengeTask challengeTask;
    private final SurveyQuestion question;
    private Challenge challenge;

    /**
     * The four status icons are tinted once with the theme text color in the constructor, so each
     * bind reuses the same Bitmaps.
     */
    private final Bitmap radioUnchecked;
    private final Bitmap radioChecked;
    private final Bitmap pollChecked;
    private final Bitmap pollUnchecked;

    public QuizOptionAdapter(Context context, Level level, String featureId, Challenge challenge, ChallengeTask challengeTask, SurveyQuestion question) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(challenge, "challenge");
        Intrinsics.checkParameterIsNotNull(challengeTask, "challengeTask");

        Intrinsics.checkParameterIsNotNull(question, "question");
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.challengeTask = challengeTask;
        this.question = question;

        this.challenge = challenge;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        this.inflater = layoutInflater;
        this.style = new ViewStyler(this.context, this.level);
        // Scoped to the feature id and this challenge's id; the click handler saves progress for
        // challengeTask through it.
        this.presenter = new ChallengePresenter(this.context, this.featureId, challenge.getId(), this.level);
        this.pollChecked = BitmapUtils.tintedIcon(this.context, R.drawable.poll_checked, this.style.getTextColor());
        this.pollUnchecked = BitmapUtils.tintedIcon(this.context, R.drawable.poll_unchecked, this.style.getTextColor());
        this.radioChecked = BitmapUtils.tintedIcon(this.context, R.drawable.checked_radio, this.style.getTextColor());
        this.radioUnchecked = BitmapUtils.tintedIcon(this.context, R.drawable.unchecked_radio, this.style.getTextColor());
    }

    public int getItemCount() {
        return this.question.getQuestionBankOptions().size();
    }

    /**
     * Builds a fresh ChallengePresenter and asks for this task's progress, so each call sees what
     * the store holds at that moment, including a save made by the last tap; callers check the
     * result for null.
     */
    private TaskProgress loadAssessment() {
        return new ChallengePresenter(this.context, this.featureId, challenge.getId(), this.level).getTaskProgress(challengeTask.getId());
    }

    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View v = this.inflater.inflate(R.layout.challenge_task_quiz_option_card, parent, false);
        return new OptionViewHolder(v);
    }

    public void onBindViewHolder(final OptionViewHolder holder, int position) {
        AnswerOption answerOption = this.question.getQuestionBankOptions().get(position);
        AnswerOption option = answerOption;
        // Holders are recycled, so the image panel is hidden on every bind and only the
        // image-choice branch shows it again.
        holder.itemView.findViewById(ViewIds.image_option).setVisibility(View.GONE);
        // The first row has no divider, so dividers are drawn only between rows: with three
        // options, rows 1 and 2 show one.
        if (position == 0) {
            holder.itemView.findViewById(ViewIds.divider).setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(ViewIds.divider).setVisibility(View.VISIBLE);
        }
        ((TextView)holder.itemView.findViewById(ViewIds.title)).setText(option.getOption());
        // The click listener reads this field when tapped, so the recorded id is always the option
        // most recently bound to this holder.
        holder.setOption(option);
        // Multiple choice uses poll icons, single choice uses radio icons, and image choice swaps
        // the text card for an image.
        if (this.question.isMultipleChoice()) {
            ((ImageView)holder.itemView.findViewById(ViewIds.status)).setImageBitmap(this.pollUnchecked);
            if (this.isSelected(option)) {
                ((ImageView)holder.itemView.findViewById(ViewIds.status)).setImageBitmap(this.pollChecked);
            } else {
                ((ImageView)holder.itemView.findViewById(ViewIds.status)).setImageBitmap(this.pollUnchecked);
            }
        } else if (this.question.isSingleChoice()) {
            ((ImageView)holder.itemView.findViewById(ViewIds.status)).setImageBitmap(this.radioUnchecked);
            if (this.isSelected(option)) {
                ((ImageView)holder.itemView.findViewById(ViewIds.status)).setImageBitmap(this.radioChecked);
            } else {
                ((ImageView)holder.itemView.findViewById(ViewIds.status)).setImageBitmap(this.radioUnchecked);
            }
        } else if (this.question.isImageChoice()) {
            // Image choice hides the text card and divider and marks selection by styling the
            // image panel instead of an icon.
            holder.itemView.findViewById(ViewIds.divider).setVisibility(View.GONE);
            holder.itemView.findViewById(ViewIds.card).setVisibility(View.GONE);
            holder.itemView.findViewById(ViewIds.image_option).setVisibility(View.VISIBLE);
            // Picasso loads the image asynchronously into the AspectImageView.
            Picasso.get().load(option.getImageUrl()).into((AspectImageView)holder.itemView.findViewById(ViewIds.image));
            if (this.isSelected(option)) {
                this.style.styleSelected((LinearLayout)holder.itemView.findViewById(ViewIds.image_option));
            } else {
                this.style.styleUnselected((LinearLayout)holder.itemView.findViewById(ViewIds.image_option));
            }
        }

    }

    /**
     * Without access every option reads as unselected. Otherwise it matches the option's id
     * against the ids stored for this question: with stored ids ["a","c"], option "c" matches on
     * the second id and returns true.
     */
    private boolean isSelected(AnswerOption answer) {
        if (!AccessChecker.hasAccess(this.context, this.level)) {
            return false;
        } else {
            TaskProgress assessment = this.loadAssessment();
            if (assessment != null) {

                for (String aId : assessment.getAnswer(question.getId()).getOptionIds()) {
                    if (Objects.equals(answer.getId(), aId)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Holds one option row; the option field ties the row's click back to an AnswerOption.
     */
    public final class OptionViewHolder extends BaseViewHolder {
        private AnswerOption option;

        public final AnswerOption getOption() {
            return this.option;
        }

        public final void setOption(AnswerOption option) {
            this.option = option;
        }

        /**
         * Resets the status icon to full opacity, applies the card style to the title, and tints
         * the divider with the text color at 10% opacity.
         */
        public void styleCard() {
            this.itemView.findViewById(ViewIds.status).setAlpha(1.0F);
            QuizOptionAdapter.this.style.applyCardStyle((RelativeLayout) this.itemView.findViewById(ViewIds.card), Arrays.asList((TextView) this.itemView.findViewById(ViewIds.title)), new ArrayList());
            this.itemView.findViewById(ViewIds.divider).setBackgroundColor(QuizOptionAdapter.this.style.getTextColor());
            this.itemView.findViewById(ViewIds.divider).setAlpha(0.1F);
        }

        public OptionViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder, but it reads getOption() at tap time, so it
            // follows whichever option was bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // The answer is recorded only inside the callback handed to
                    // AccessChecker.requireAccess.
                    AccessChecker.requireAccess(QuizOptionAdapter.this.context, QuizOptionAdapter.this.level, new ActionCallback() {
                        @Override
                        public final void onAction() {
                            TaskProgress assessment = QuizOptionAdapter.this.loadAssessment();
                            // The store gives a task with no progress yet an open record, so the
                            // first tap records its answer.
                            if (assessment == null) {
                                throw new NullPointerException();
                            }

                            TaskProgress taskProgress = assessment;
                            // Once the progress is submitted, a tap changes nothing: no save, no
                            // event and no rebind.
                            if (!taskProgress.isSubmitted()) {
                                // Answers are keyed by question id; this object is changed in
                                // place and then placed in the new progress.
                                JSONObject answers = taskProgress.getAssessmentAnswers();
                                // Single and image choice go to the else branch, which replaces
                                // the answer; multiple choice toggles the tapped id.
                                if (!QuizOptionAdapter.this.question.isSingleChoice() && !QuizOptionAdapter.this.question.isImageChoice()) {
                                    if (QuizOptionAdapter.this.question.isMultipleChoice()) {
                                        // Toggle this option within the current multiple-choice selection
                                        List<String> selectedOptions = taskProgress.getAnswer(QuizOptionAdapter.this.question.getId()).getOptionIds();
                                        // Copies every stored id except the tapped one. If the
                                        // tapped id was found it is dropped, otherwise it is
                                        // appended: stored ["a","b"] becomes ["a"] on tapping "b"
                                        // and ["a","b","c"] on tapping "c".
                                        boolean selected = false;
                                        JsonArrayBuilder optionsBuilder = new JsonArrayBuilder();

                                        for (String selectedOption : selectedOptions) {
                                            AnswerOption option = OptionViewHolder.this.getOption();
                                            if (option == null) {
                                                throw new NullPointerException();
                                            }

                                            if (Objects.equals(selectedOption, option.getId())) {
                                                selected = true;
                                            } else {
                                                optionsBuilder.add(selectedOption);
                                            }
                                        }

                                        if (!selected) {
                                            AnswerOption option = OptionViewHolder.this.getOption();
                                            if (option == null) {
                                                throw new NullPointerException();
                                            }

                                            optionsBuilder.add(option.getId());
                                        }

                                        JSONArray options = optionsBuilder.build();
                                        // An empty selection removes the question's key rather
                                        // than storing an empty options array; deselecting the
                                        // only stored option "a" drops the entry.
                                        if (options.length() == 0) {
                                            answers.remove(QuizOptionAdapter.this.question.getId());
                                        } else {
                                            // Each stored answer has the shape
                                            // {"answer_text":"","options":[ids]}.
                                            JsonBuilder answer = new JsonBuilder();
                                            answer.put("answer_text", "");
                                            answer.put("options", options);
                                            JSONObject jsonAnswer = answer.build();

                                            try {
                                                answers.put(QuizOptionAdapter.this.question.getId(), jsonAnswer);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    // Single and image choice store only the tapped id: with "a"
                                    // stored, tapping "b" leaves options ["b"].
                                    try {
                                        JsonBuilder answer = new JsonBuilder();
                                        answer.put("answer_text", "");
                                        JsonArrayBuilder options = new JsonArrayBuilder();
                                        AnswerOption option = OptionViewHolder.this.getOption();
                                        if (option == null) {
                                            throw new NullPointerException();
                                        }

                                        options.add(option.getId());
                                        answer.put("options", options.build());
                                        JSONObject jsonAnswer = answer.build();
                                        answers.put(QuizOptionAdapter.this.question.getId(), jsonAnswer);
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }

                                // The saved progress holds only the task id and the updated
                                // answers map.
                                JsonBuilder progressBuilder = new JsonBuilder();
                                progressBuilder.put("challenge_task_id", QuizOptionAdapter.this.challengeTask.getId());
                                progressBuilder.put("assessment_answers", answers);
                                JSONObject progress = progressBuilder.build();
                                QuizOptionAdapter.this.presenter.saveTaskProgress(new TaskProgress(progress));
                                // Posts the serialized task under ChallengeTask's event type to
                                // EventBus subscribers.
                                EventBus.getDefault().post(new PostEvent(QuizOptionAdapter.this.challengeTask.toString(), ChallengeTask.Companion.getEventType()));
                                // A full rebind makes every row call isSelected again, so a
                                // single-choice radio that was checked before is now shown
                                // unchecked.
                                QuizOptionAdapter.this.notifyDataSetChanged();
                            }

                        }
                    });
                }
            });
            // The card style is applied once per holder, at construction, not on each bind.
            this.styleCard();
        }
    }
}
