/*
 * Shows one task of a challenge: its title, description, a tinted type icon and a start button,
 * or, once the task's stored progress is completed, a done badge, earned points and, for photo
 * tasks, the taken photo with a print action. onCreate rebuilds the ChallengeTask and Challenge
 * from JSON strings in the fragment arguments and binds a ChallengePresenter that answers every
 * progress lookup. applyTheme fills the icon drawable fields that refreshContent later puts into
 * the views. The start button hands the same serialized models to a modal activity chosen by task
 * type. All view access goes through findViewCached, whose map is emptied when the view is
 * destroyed.
 */
package io.aida.plato.activities.challenges;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.print.PrintHelper;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.Level;
import io.aida.plato.activities.challenges.gpscheckin.ChallengeTaskGpsCheckinModalActivity;
import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity;
import io.aida.plato.activities.challenges.quiz.ChallengeTaskQuizModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.components.LinkifyTextView;
import io.aida.plato.data.ChallengePresenter;
import io.aida.plato.models.BaseModel;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.TaskProgress;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.util.ActionCallback;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.CallbackDispatcher;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ChallengeTaskFragment extends BaseFragment2 {
    /**
     * Parsed in onCreate from the challenge_task argument and read, through the static accessors,
     * by the click listeners; every use throws NullPointerException if it is still null.
     */
    private ChallengeTask challengeTask;
    private Challenge challenge;
    /**
     * Built at the end of onCreate; refreshContent and the print action both ask it for this
     * task's progress, so both see whatever it currently stores.
     */
    private ChallengePresenter presenter;
    /**
     * Taken from the feature_id argument and passed on unchanged in every start intent.
     */
    private String featureId;
    /**
     * Tinted icon bitmaps built in applyTheme; the puzzle, camera, QR, location and quiz icons use
     * the accent colour, and okBitmap uses the text colour.
     */
    private Bitmap puzzleBitmap;
    private Bitmap cameraBitmap;
    private Bitmap qrBitmap;
    private Bitmap locationBitmap;
    private Bitmap quizBitmap;
    private Bitmap okBitmap;
    /**
     * Each wraps the matching bitmap with an inset; refreshContent picks one by task type and puts
     * okDrawable on the completed badge. They stay null until applyTheme has run.
     */
    private InsetDrawable qrDrawable;
    private InsetDrawable locationDrawable;
    private InsetDrawable photoDrawable;
    private InsetDrawable quizDrawable;
    private InsetDrawable okDrawable;
    private InsetDrawable puzzleDrawable;
    /**
     * Maps a view id to the view found for it; created lazily by findViewCached and emptied by
     * clearViewCache.
     */
    private HashMap _$_findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: a missing bundle, challenge_task string or challenge string
        // throws NullPointerException here, before or instead of any parsing.
        Bundle extras = getArguments();
        if (extras == null) {
            Intrinsics.throwNpe();
        }

        // feature_id is not checked where it is read; a missing value only fails further down,
        // just before the presenter is built.
        this.featureId = extras.getString("feature_id");
        String challengeTaskJson = extras.getString("challenge_task");
        if (challengeTaskJson == null) {
            Intrinsics.throwNpe();
        }

        // Each model is built from the JSONObject that the shared JsonParser returns for its
        // argument string.
        JSONObject jsonObject = JsonParser.INSTANCE.parse(challengeTaskJson);
        challengeTask = new ChallengeTask(jsonObject);
        String challengeJson = extras.getString("challenge");
        if (challengeJson == null) {
            Intrinsics.throwNpe();
        }

        jsonObject = JsonParser.INSTANCE.parse(challengeJson);
        challenge = new Challenge(jsonObject);

        // The fragment must be attached when onCreate runs, because the presenter is given the
        // activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        // The fields are copied into locals and checked so that the presenter is never built with
        // a null feature id or challenge.
        String featureId = this.featureId;
        if (featureId == null) {
            Intrinsics.throwNpe();
        }

        Challenge challenge = this.challenge;
        if (challenge == null) {
            Intrinsics.throwNpe();
        }

        String challengeId = challenge.getId();
        Level platoActivity = getLevel();
        // The presenter is bound to this feature, the challenge id and the current level.
        // Progress lookups in refreshContent and in print go through it.
        presenter = new ChallengePresenter(activity, featureId, challengeId, platoActivity);
    }

    @Override
    public void loadContent() {
        refreshContent();
    }

    public void onRefresh() {
        refreshContent();
    }

    @Override
    public void setupListeners() {
        Button start = (Button) findViewCached(ViewIds.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent;
                IntentBuilder intentBuilder;
                Activity activity;
                BaseModel model;
                // The task is read through the static accessor when the click happens, so it
                // reflects the field's value at that moment rather than one captured when the
                // listener was set.
                ChallengeTask challengeTask = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                if (challengeTask == null) {
                    Intrinsics.throwNpe();
                }

                if (challengeTask.isQuiz()) {
                    intent = new Intent(ChallengeTaskFragment.this.getActivity(), ChallengeTaskQuizModalActivity.class);
                    intentBuilder = new IntentBuilder(intent);
                    // Extras in every branch: the current level, hide_toolbar set to true, the
                    // task and challenge as their toString strings, and the feature id; the task,
                    // challenge and feature id keys are the same ones onCreate reads from its
                    // arguments.
                    intentBuilder.putLevel(ChallengeTaskFragment.getPlatoActivity(ChallengeTaskFragment.this));
                    intentBuilder.put("hide_toolbar", true);
                    model = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                    if (model == null) {
                        Intrinsics.throwNpe();
                    }

                    intentBuilder.put("challenge_task", model.toString());
                    intentBuilder.put("feature_id", ChallengeTaskFragment.getFeatureId(ChallengeTaskFragment.this));
                    model = ChallengeTaskFragment.getChallenge(ChallengeTaskFragment.this);
                    if (model == null) {
                        Intrinsics.throwNpe();
                    }

                    intentBuilder.put("challenge", model.toString());
                    // The value returned by build() is not used; the intent passed to
                    // startActivity is the same object that was given to the builder.
                    intentBuilder.build();
                    // Throws NullPointerException if the fragment has been detached by the time
                    // the click is handled.
                    activity = ChallengeTaskFragment.this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    activity.startActivity(intent);
                } else {
                    challengeTask = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                    if (challengeTask == null) {
                        Intrinsics.throwNpe();
                    }

                    if (challengeTask.isQrCode()) {
                        // Same extras as the quiz branch; only the target activity class differs.
                        intent = new Intent(ChallengeTaskFragment.this.getActivity(), ChallengeTaskQrCodeModalActivity.class);
                        intentBuilder = new IntentBuilder(intent);
                        intentBuilder.putLevel(ChallengeTaskFragment.getPlatoActivity(ChallengeTaskFragment.this));
                        intentBuilder.put("hide_toolbar", true);
                        model = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                        if (model == null) {
                            Intrinsics.throwNpe();
                        }

                        intentBuilder.put("challenge_task", model.toString());
                        intentBuilder.put("feature_id", ChallengeTaskFragment.getFeatureId(ChallengeTaskFragment.this));
                        model = ChallengeTaskFragment.getChallenge(ChallengeTaskFragment.this);
                        if (model == null) {
                            Intrinsics.throwNpe();
                        }

                        intentBuilder.put("challenge", model.toString());
                        intentBuilder.build();
                        activity = ChallengeTaskFragment.this.getActivity();
                        if (activity == null) {
                            Intrinsics.throwNpe();
                        }

                        activity.startActivity(intent);
                    } else {
                        challengeTask = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                        if (challengeTask == null) {
                            Intrinsics.throwNpe();
                        }

                        if (challengeTask.isTakePhoto()) {
                            // Same extras again, sent to the photo modal.
                            intent = new Intent(ChallengeTaskFragment.this.getActivity(), ChallengeTaskTakePhotoModalActivity.class);
                            intentBuilder = new IntentBuilder(intent);
                            intentBuilder.putLevel(ChallengeTaskFragment.getPlatoActivity(ChallengeTaskFragment.this));
                            intentBuilder.put("hide_toolbar", true);
                            model = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                            if (model == null) {
                                Intrinsics.throwNpe();
                            }

                            intentBuilder.put("challenge_task", model.toString());
                            intentBuilder.put("feature_id", ChallengeTaskFragment.getFeatureId(ChallengeTaskFragment.this));
                            model = ChallengeTaskFragment.getChallenge(ChallengeTaskFragment.this);
                            if (model == null) {
                                Intrinsics.throwNpe();
                            }

                            intentBuilder.put("challenge", model.toString());
                            intentBuilder.build();
                            activity = ChallengeTaskFragment.this.getActivity();
                            if (activity == null) {
                                Intrinsics.throwNpe();
                            }

                            activity.startActivity(intent);
                        } else {
                            challengeTask = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                            if (challengeTask == null) {
                                Intrinsics.throwNpe();
                            }

                            if (challengeTask.isGpsCheckin()) {
                                // Same extras again, sent to the GPS check-in modal.
                                intent = new Intent(ChallengeTaskFragment.this.getActivity(), ChallengeTaskGpsCheckinModalActivity.class);
                                intentBuilder = new IntentBuilder(intent);
                                intentBuilder.putLevel(ChallengeTaskFragment.getPlatoActivity(ChallengeTaskFragment.this));
                                intentBuilder.put("hide_toolbar", true);
                                model = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                                if (model == null) {
                                    Intrinsics.throwNpe();
                                }

                                intentBuilder.put("challenge_task", model.toString());
                                intentBuilder.put("feature_id", ChallengeTaskFragment.getFeatureId(ChallengeTaskFragment.this));
                                model = ChallengeTaskFragment.getChallenge(ChallengeTaskFragment.this);
                                if (model == null) {
                                    Intrinsics.throwNpe();
                                }

                                intentBuilder.put("challenge", model.toString());
                                intentBuilder.build();
                                activity = ChallengeTaskFragment.this.getActivity();
                                if (activity == null) {
                                    Intrinsics.throwNpe();
                                }
                                activity.startActivity(intent);
                            } else {
                                challengeTask = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                                if (challengeTask == null) {
                                    Intrinsics.throwNpe();
                                }

                                if (challengeTask.isPuzzle()) {
                                    // Same extras again, sent to the puzzle modal; a completed
                                    // puzzle also reaches this branch, because refreshContent
                                    // shows the start button again for it.
                                    intent = new Intent(ChallengeTaskFragment.this.getActivity(), ChallengeTaskPuzzleModalActivity.class);
                                    intentBuilder = new IntentBuilder(intent);
                                    intentBuilder.putLevel(ChallengeTaskFragment.getPlatoActivity(ChallengeTaskFragment.this));
                                    intentBuilder.put("hide_toolbar", true);
                                    model = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                                    if (model == null) {
                                        Intrinsics.throwNpe();
                                    }

                                    intentBuilder.put("challenge_task", model.toString());
                                    intentBuilder.put("feature_id", ChallengeTaskFragment.getFeatureId(ChallengeTaskFragment.this));
                                    model = ChallengeTaskFragment.getChallenge(ChallengeTaskFragment.this);
                                    if (model == null) {
                                        Intrinsics.throwNpe();
                                    }

                                    intentBuilder.put("challenge", model.toString());
                                    intentBuilder.build();
                                    activity = ChallengeTaskFragment.this.getActivity();
                                    if (activity == null) {
                                        Intrinsics.throwNpe();
                                    }
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        });

        CircleImageView completedImage = (CircleImageView) findViewCached(ViewIds.completed_image);
        completedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The completed badge acts as a close control: it finishes the whole host activity
                // rather than removing only this fragment.
                Activity activity = ChallengeTaskFragment.this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                activity.finish();
            }
        });

        ImageView print = (ImageView) findViewCached(ViewIds.print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The print work is wrapped in an ActionCallback and given to
                // CallbackDispatcher.dispatch, which decides how and when onAction runs.
                CallbackDispatcher.dispatch(new ActionCallback() {
                    @Override
                    public final void onAction() {
                        ChallengePresenter presenter = ChallengeTaskFragment.getPresenter(ChallengeTaskFragment.this);
                        if (presenter == null) {
                            Intrinsics.throwNpe();
                        }

                        ChallengeTask challengeTask = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                        if (challengeTask == null) {
                            Intrinsics.throwNpe();
                        }

                        // Progress is fetched again when the action runs, not taken from the last
                        // refreshContent.
                        TaskProgress taskProgress = presenter.getTaskProgress(challengeTask.getId());
                        // Printing happens only when every condition holds: progress exists, it is
                        // completed, the task is a photo task, and the photo file still exists on
                        // disk. Otherwise the action does nothing.
                        if (taskProgress != null && taskProgress.isCompleted()) {
                            challengeTask = ChallengeTaskFragment.getChallengeTask(ChallengeTaskFragment.this);
                            if (challengeTask == null) {
                                Intrinsics.throwNpe();
                            }

                            if (challengeTask.isTakePhoto()) {
                                String filePath = taskProgress.getPhotoPath();
                                File photoFile = new File(filePath);
                                if (photoFile.exists()) {
                                    FragmentActivity activity = ChallengeTaskFragment.this.getActivity();
                                    if (activity == null) {
                                        Intrinsics.throwNpe();
                                    }

                                    PrintHelper printHelper = new PrintHelper(activity);
                                    // SCALE_MODE_FIT scales the whole image onto the page with its
                                    // aspect ratio kept, so parts of the page may stay blank but
                                    // nothing of the photo is cropped.
                                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                                    // The file is decoded into a full bitmap just for this print
                                    // job; photo.png is the job name handed to the print
                                    // framework.
                                    printHelper.printBitmap("photo.png", BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void applyTheme() {
        // Title, description and points all take the styler's text colour; each lookup throws
        // NullPointerException if the id is missing from the layout.
        TextView title = (TextView) findViewCached(ViewIds.title);
        if (title == null) {
            Intrinsics.throwNpe();
        }

        title.setTextColor(getStyler().getTextColor());
        TextView description = (LinkifyTextView) findViewCached(ViewIds.description);
        if (description == null) {
            Intrinsics.throwNpe();
        }

        description.setTextColor(getStyler().getTextColor());
        TextView points = (TextView) findViewCached(ViewIds.points);
        if (points == null) {
            Intrinsics.throwNpe();
        }

        points.setTextColor(getStyler().getTextColor());
        ViewStyler styler = this.getStyler();
        Button start = (Button) findViewCached(ViewIds.start);
        if (start == null) {
            Intrinsics.throwNpe();
        }

        // styleButtons takes a list, so the single start button is wrapped in a one-element list.
        List views = Arrays.asList(new Button[]{start});
        Intrinsics.checkExpressionValueIsNotNull(views, "Arrays.asList(start!!)");
        styler.styleButtons(views);
        CircleImageView taskImage = (CircleImageView) findViewCached(ViewIds.task_image);
        if (taskImage == null) {
            Intrinsics.throwNpe();
        }

        // The task icon circle gets the fill colour inside and the accent colour as its border.
        taskImage.setCircleBackgroundColor(getViewStyler().getFillColor());
        taskImage = (CircleImageView) findViewCached(ViewIds.task_image);
        if (taskImage == null) {
            Intrinsics.throwNpe();
        }

        taskImage.setBorderColor(getStyler().getAccentColor());
        ViewStyler bottomBarStyler = this.getStyler();
        RelativeLayout photoBottomBar = (RelativeLayout) findViewCached(ViewIds.photo_bottom_bar);
        // The photo bar is styled with photo_title as its only title view and an empty list as the
        // third argument.
        Intrinsics.checkExpressionValueIsNotNull(photoBottomBar, "photo_bottom_bar");
        TextView photoTitle = (TextView) findViewCached(ViewIds.photo_title);
        if (photoTitle == null) {
            Intrinsics.throwNpe();
        }

        List titleViews = Arrays.asList(new TextView[]{photoTitle});
        Intrinsics.checkExpressionValueIsNotNull(titleViews, "Arrays.asList(photo_title!!)");
        bottomBarStyler.styleBar(photoBottomBar, titleViews, new ArrayList());

        // Task type icons, tinted with the theme colours
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        // getActivity is fetched again and null-checked before every icon; any null throws
        // NullPointerException, so applyTheme must run while the fragment is attached.
        this.puzzleBitmap = BitmapUtils.tintedIcon(activity, R.drawable.puzzle_selected, this.getViewStyler().getAccentColor());
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.cameraBitmap = BitmapUtils.tintedIcon(activity, R.drawable.camera, this.getViewStyler().getAccentColor());
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.locationBitmap = BitmapUtils.tintedIcon(activity, R.drawable.location_black_filled, this.getViewStyler().getAccentColor());
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.qrBitmap = BitmapUtils.tintedIcon(activity, R.drawable.qr_selected, this.getViewStyler().getAccentColor());
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.quizBitmap = BitmapUtils.tintedIcon(activity, R.drawable.quiz_selected, this.getViewStyler().getAccentColor());
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        // The OK icon is tinted with the text colour, unlike the five type icons, which use the
        // accent colour.
        this.okBitmap = BitmapUtils.tintedIcon(activity, R.drawable.modal_ok, this.getViewStyler().getTextColor());

        // Wrap each icon with a 16 unit inset
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        Resources resources = activity.getResources();
        // Each BitmapDrawable is given the activity's Resources so the bitmap is drawn at the
        // display's density.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, this.cameraBitmap);
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        // An InsetDrawable built with one inset value pads all four sides by the same amount, so
        // the icon sits inside the circle with a margin; the pixel amount comes from
        // BitmapUtils.dpToPx for 16.
        this.photoDrawable = new InsetDrawable(bitmapDrawable, BitmapUtils.dpToPx(activity, 16));
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        resources = activity.getResources();
        bitmapDrawable = new BitmapDrawable(resources, this.locationBitmap);
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.locationDrawable = new InsetDrawable(bitmapDrawable, BitmapUtils.dpToPx(activity, 16));
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        resources = activity.getResources();
        bitmapDrawable = new BitmapDrawable(resources, qrBitmap);
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.qrDrawable = new InsetDrawable(bitmapDrawable, BitmapUtils.dpToPx(activity, 16));
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        resources = activity.getResources();
        bitmapDrawable = new BitmapDrawable(resources, this.quizBitmap);
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.quizDrawable = new InsetDrawable(bitmapDrawable, BitmapUtils.dpToPx(activity, 16));
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        resources = activity.getResources();
        bitmapDrawable = new BitmapDrawable(resources, this.okBitmap);
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.okDrawable = new InsetDrawable(bitmapDrawable, BitmapUtils.dpToPx(activity, 16));
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        resources = activity.getResources();
        bitmapDrawable = new BitmapDrawable(resources, this.puzzleBitmap);
        activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        this.puzzleDrawable = new InsetDrawable(bitmapDrawable, BitmapUtils.dpToPx(activity, 16));
        CircleImageView completedImage = (CircleImageView) this.findViewCached(ViewIds.completed_image);
        if (completedImage == null) {
            Intrinsics.throwNpe();
        }

        // Completed badge: highlight colour inside, text colour as border and the OK icon.
        // refreshContent decides whether the badge is shown.
        completedImage.setCircleBackgroundColor(this.getViewStyler().getHighlightColor());
        completedImage = (CircleImageView) this.findViewCached(ViewIds.completed_image);
        if (completedImage == null) {
            Intrinsics.throwNpe();
        }

        completedImage.setBorderColor(this.getStyler().getTextColor());
        completedImage = (CircleImageView) this.findViewCached(ViewIds.completed_image);
        if (completedImage == null) {
            Intrinsics.throwNpe();
        }

        completedImage.setImageDrawable(this.okDrawable);
        taskImage = (CircleImageView) this.findViewCached(ViewIds.task_image);
        if (taskImage == null) {
            Intrinsics.throwNpe();
        }

        taskImage.setCircleBackgroundColor(this.getViewStyler().getFillColor());
        taskImage = (CircleImageView) this.findViewCached(ViewIds.task_image);
        if (taskImage == null) {
            Intrinsics.throwNpe();
        }

        taskImage.setBorderColor(this.getStyler().getAccentColor());
    }

    @Override
    public void refreshContent() {
        ImageView print = (ImageView) this.findViewCached(ViewIds.print);
        if (print == null) {
            Intrinsics.throwNpe();
        }

        // 8 is View.GONE and 0 is View.VISIBLE. Print, points and the photo container start hidden
        // and title and description start shown, so a redraw after progress changes never keeps
        // views left over from an earlier completed state.
        print.setVisibility(8);
        TextView points = (TextView) this.findViewCached(ViewIds.points);
        if (points == null) {
            Intrinsics.throwNpe();
        }

        points.setVisibility(8);
        RelativeLayout userImageContainer = (RelativeLayout) this.findViewCached(ViewIds.user_image_container);
        if (userImageContainer == null) {
            Intrinsics.throwNpe();
        }

        userImageContainer.setVisibility(8);
        TextView description = (LinkifyTextView) this.findViewCached(ViewIds.description);
        if (description == null) {
            Intrinsics.throwNpe();
        }

        description.setVisibility(0);
        TextView title = (TextView) this.findViewCached(ViewIds.title);
        if (title == null) {
            Intrinsics.throwNpe();
        }

        title.setVisibility(0);
        title = (TextView) this.findViewCached(ViewIds.title);
        if (title == null) {
            Intrinsics.throwNpe();
        }

        // The task must have been parsed in onCreate; a null task throws NullPointerException.
        ChallengeTask task = challengeTask;
        if (task == null) {
            Intrinsics.throwNpe();
        }

        title.setText(task.getTitle());
        description = (LinkifyTextView) this.findViewCached(ViewIds.description);
        if (description == null) {
            Intrinsics.throwNpe();
        }

        task = challengeTask;
        if (task == null) {
            Intrinsics.throwNpe();
        }

        description.setText(task.getDescription());
        task = challengeTask;
        if (task == null) {
            Intrinsics.throwNpe();
        }

        // Icon and button label depend on the task type
        if (task.isQrCode()) {
            CircleImageView taskImage = (CircleImageView) this.findViewCached(ViewIds.task_image);
            if (taskImage == null) {
                Intrinsics.throwNpe();
            }

            // The type icons are the drawables built in applyTheme. If that has not run yet, the
            // field is still null and setImageDrawable clears the icon.
            taskImage.setImageDrawable(this.qrDrawable);
            Button start = (Button) this.findViewCached(ViewIds.start);
            if (start == null) {
                Intrinsics.throwNpe();
            }

            // Start labels come from the labels map by key; the GPS and puzzle labels use keys
            // under checkin_task rather than challenge_task.
            start.setText(this.getLabels().get("challenge_task.labels.qr_code"));
        } else {
            task = challengeTask;
            if (task == null) {
                Intrinsics.throwNpe();
            }

            if (task.isTakePhoto()) {
                CircleImageView taskImage = (CircleImageView) this.findViewCached(ViewIds.task_image);
                if (taskImage == null) {
                    Intrinsics.throwNpe();
                }

                taskImage.setImageDrawable(this.photoDrawable);
                Button start = (Button) this.findViewCached(ViewIds.start);
                if (start == null) {
                    Intrinsics.throwNpe();
                }

                start.setText(this.getLabels().get("challenge_task.labels.photo"));
            } else {
                task = challengeTask;
                if (task == null) {
                    Intrinsics.throwNpe();
                }

                if (task.isQuiz()) {
                    CircleImageView taskImage = (CircleImageView) this.findViewCached(ViewIds.task_image);
                    if (taskImage == null) {
                        Intrinsics.throwNpe();
                    }

                    taskImage.setImageDrawable(quizDrawable);
                    Button start = (Button) this.findViewCached(ViewIds.start);
                    if (start == null) {
                        Intrinsics.throwNpe();
                    }

                    start.setText(this.getLabels().get("challenge_task.labels.quiz"));
                } else {
                    task = challengeTask;
                    if (task == null) {
                        Intrinsics.throwNpe();
                    }

                    if (task.isGpsCheckin()) {
                        CircleImageView taskImage = (CircleImageView) this.findViewCached(ViewIds.task_image);
                        if (taskImage == null) {
                            Intrinsics.throwNpe();
                        }

                        taskImage.setImageDrawable(this.locationDrawable);
                        Button start = (Button) this.findViewCached(ViewIds.start);
                        if (start == null) {
                            Intrinsics.throwNpe();
                        }

                        start.setText(this.getLabels().get("checkin_task.labels.checkin"));
                    } else {
                        task = challengeTask;
                        if (task == null) {
                            Intrinsics.throwNpe();
                        }

                        if (task.isPuzzle()) {
                            CircleImageView taskImage = (CircleImageView) this.findViewCached(ViewIds.task_image);
                            if (taskImage == null) {
                                Intrinsics.throwNpe();
                            }

                            taskImage.setImageDrawable(this.puzzleDrawable);
                            Button start = (Button) this.findViewCached(ViewIds.start);
                            if (start == null) {
                                Intrinsics.throwNpe();
                            }

                            start.setText(this.getLabels().get("checkin_task.labels.puzzle"));
                        }
                    }
                }
            }
        }

        Challenge currentChallenge = challenge;
        if (currentChallenge == null) {
            Intrinsics.throwNpe();
        }

        // With a background image, the first URL in its list is applied, which depends on
        // hasBackgroundImage meaning the list holds at least one URL. Otherwise the styler applies
        // its default background to the root view.
        if (currentChallenge.hasBackgroundImage()) {
            ViewStyler styler = this.getStyler();
            // getView is null before the view is created and after it is destroyed, and that
            // throws here, so refreshContent must only run while the view exists.
            View root = this.getView();
            if (root == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(root, "view!!");
            Challenge backgroundChallenge = challenge;
            if (backgroundChallenge == null) {
                Intrinsics.throwNpe();
            }

            styler.applyBackground(root, (String) backgroundChallenge.getBackground().getImageUrls().get(0));
        } else {
            ViewStyler styler = this.getStyler();
            View root = this.getView();
            if (root == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(root, "view!!");
            styler.applyBackground(root);
        }

        ChallengePresenter currentPresenter = presenter;
        if (currentPresenter == null) {
            Intrinsics.throwNpe();
        }

        task = challengeTask;
        if (task == null) {
            Intrinsics.throwNpe();
        }

        // Progress is looked up by the task's id; a null result means nothing is stored yet and is
        // handled the same way as not completed.
        TaskProgress taskProgress = currentPresenter.getTaskProgress(task.getId());
        if (taskProgress != null && taskProgress.isCompleted()) {
            Button start = (Button) this.findViewCached(ViewIds.start);
            if (start == null) {
                Intrinsics.throwNpe();
            }

            // Completed: the start button is replaced by the completed badge, which is given
            // okDrawable again.
            start.setVisibility(8);
            ImageView completedView = (CircleImageView) this.findViewCached(ViewIds.completed_image);
            if (completedView == null) {
                Intrinsics.throwNpe();
            }

            completedView.setVisibility(0);
            CircleImageView completedImage = (CircleImageView) this.findViewCached(ViewIds.completed_image);
            if (completedImage == null) {
                Intrinsics.throwNpe();
            }

            completedImage.setImageDrawable(this.okDrawable);
            task = challengeTask;
            if (task == null) {
                Intrinsics.throwNpe();
            }

            // Points are shown only when the task has points; getPoints is given the progress, so
            // the number shown can depend on what was stored.
            if (task.hasPoints()) {
                points = (TextView) this.findViewCached(ViewIds.points);
                if (points == null) {
                    Intrinsics.throwNpe();
                }

                points.setVisibility(0);
                points = (TextView) this.findViewCached(ViewIds.points);
                if (points == null) {
                    Intrinsics.throwNpe();
                }

                // The points label is appended after a %s placeholder and a space; for example, if
                // getPoints returns 50 and the label is Points, the text becomes 50 Points.
                String format = "%s " + this.getLabels().get("challenge_task.labels.points");
                Object[] args = new Object[1];
                ChallengeTask pointsTask = challengeTask;
                if (pointsTask == null) {
                    Intrinsics.throwNpe();
                }

                // The points value is turned into a string first and fills the single %s;
                // Arrays.copyOf just copies the one-element argument array.
                args[0] = String.valueOf(pointsTask.getPoints(taskProgress));
                String pointsText = String.format(format, Arrays.copyOf(args, args.length));
                Intrinsics.checkExpressionValueIsNotNull(pointsText, "java.lang.String.format(format, *args)");
                points.setText(pointsText);
            }

            task = challengeTask;
            if (task == null) {
                Intrinsics.throwNpe();
            }

            // A completed photo task shows the taken photo instead of the description
            if (task.isTakePhoto()) {
                // Title and description are hidden and photo_title carries the task title instead;
                // this is the only branch that makes the print icon visible.
                userImageContainer = (RelativeLayout) this.findViewCached(ViewIds.user_image_container);
                if (userImageContainer == null) {
                    Intrinsics.throwNpe();
                }

                userImageContainer.setVisibility(0);
                description = (LinkifyTextView) this.findViewCached(ViewIds.description);
                if (description == null) {
                    Intrinsics.throwNpe();
                }

                description.setVisibility(8);
                title = (TextView) this.findViewCached(ViewIds.title);
                if (title == null) {
                    Intrinsics.throwNpe();
                }

                title.setVisibility(8);
                ImageView userImage = (ImageView) this.findViewCached(ViewIds.user_image);
                if (userImage == null) {
                    Intrinsics.throwNpe();
                }

                userImage.setVisibility(0);
                TextView photoTitle = (TextView) this.findViewCached(ViewIds.photo_title);
                if (photoTitle == null) {
                    Intrinsics.throwNpe();
                }

                task = challengeTask;
                if (task == null) {
                    Intrinsics.throwNpe();
                }

                photoTitle.setText(task.getTitle());
                print = (ImageView) this.findViewCached(ViewIds.print);
                if (print == null) {
                    Intrinsics.throwNpe();
                }

                print.setVisibility(0);
                // Picasso loads the stored photo file into user_image asynchronously, so the image
                // can appear after refreshContent has returned.
                Picasso.get().load(new File(taskProgress.getPhotoPath())).into((ImageView) this.findViewCached(ViewIds.user_image));
            }

            task = challengeTask;
            if (task == null) {
                Intrinsics.throwNpe();
            }

            // A completed puzzle shows the start button again, relabelled with the result label;
            // clicks on it still go through the start listener to the puzzle modal.
            if (task.isPuzzle()) {
                Button resultButton = (Button) this.findViewCached(ViewIds.start);
                if (resultButton == null) {
                    Intrinsics.throwNpe();
                }

                resultButton.setVisibility(0);
                resultButton = (Button) this.findViewCached(ViewIds.start);
                if (resultButton == null) {
                    Intrinsics.throwNpe();
                }

                resultButton.setText(this.getLabels().get("checkin_task.labels.result"));
            }
        } else {
            // Not completed, including when no progress is stored: the start button is shown and
            // the badge is hidden.
            Button start = (Button) this.findViewCached(ViewIds.start);
            if (start == null) {
                Intrinsics.throwNpe();
            }

            start.setVisibility(0);
            ImageView completedView = (CircleImageView) this.findViewCached(ViewIds.completed_image);
            if (completedView == null) {
                Intrinsics.throwNpe();
            }

            completedView.setVisibility(8);
        }

    }

    /**
     * Static accessors let the anonymous listener classes read the private fields when they run;
     * each returns the field's current value, which can be null.
     */
    public static final Challenge getChallenge(ChallengeTaskFragment $this) {
        return $this.challenge;
    }

    public static final ChallengeTask getChallengeTask(ChallengeTaskFragment $this) {
        return $this.challengeTask;
    }

    public static final ChallengePresenter getPresenter(ChallengeTaskFragment $this) {
        return $this.presenter;
    }

    public static final String getFeatureId(ChallengeTaskFragment $this) {
        return $this.featureId;
    }

    /**
     * Returns the current level from getLevel; the start listener uses it for putLevel in every
     * intent.
     */
    public static final Level getPlatoActivity(ChallengeTaskFragment $this) {
        return $this.getLevel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.challenge_task;
    }

    /**
     * Drops every cached view; the next findViewCached call looks each id up again in whatever
     * view exists at that time.
     */
    public void clearViewCache() {
        HashMap cache = _$_findViewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        // Clearing the cache after the view is destroyed keeps a recreated view from being served
        // views from the old hierarchy.
        super.onDestroyView();
        clearViewCache();
    }

    // Looks up a view of the fragment's layout once and keeps it until the cache is cleared
    public View findViewCached(int id) {
        // The map is created on the first lookup; the int ids are boxed to Integer keys.
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(id);
        // A cache miss, including a null stored earlier for an id that was not found, triggers a
        // fresh findViewById and stores the result, so an id missing from the layout is searched
        // for again on each call.
        if (view == null) {
            View root = this.getView();
            // Without a view this returns null and caches nothing, so a later call can still find
            // the view once it exists.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }
}
