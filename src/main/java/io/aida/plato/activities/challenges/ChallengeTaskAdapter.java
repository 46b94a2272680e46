/*
 * Binds each task of one challenge to a card in a RecyclerView and opens the task's detail screen
 * when a reachable card is tapped. The constructor does the work shared by all rows once: theme
 * colours, labels, tinted type and status icons, a progress store keyed by feature, challenge and
 * level, and the signed-in user. Each bind first resets the reused card to neutral defaults, then
 * sets the task's type icon and applies the completed, unlocked or locked look. The holder keeps
 * the task, progress and position from its last bind, plus the pulse animator, so the click
 * listener and recycling can act on them later.
 */
package io.aida.plato.activities.challenges;

import agency.tango.android.avatarview.views.AvatarView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.Level;
import io.aida.plato.activities.themables.BaseViewHolder;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.data.ChallengePresenter;
import io.aida.plato.data.UserService;
import io.aida.plato.models.BaseModel;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.ChallengeTaskList;
import io.aida.plato.models.TaskProgress;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.avatar.AvatarLoader;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Shows a challenge's tasks as a vertical chain of cards. Each card is in one of three states:
 * completed, the single unlocked next task, or locked. The state comes from the stored progress
 * of the whole list (lastCompletedPosition).
 */
public final class ChallengeTaskAdapter extends RecyclerView.Adapter<ChallengeTaskAdapter.ChallengeTaskViewHolder> {

    /**
     * Used to inflate cards, build the theme, label and icon helpers and the stores, and later to
     * start the task's detail activity from a click.
     */
    private final Context context;
    /**
     * Its id keys the progress store, and its string form is passed to the detail activity with
     * every opened task.
     */
    private final Challenge challenge;
    /**
     * The rows in chain order: position n of the adapter is element n here, and
     * lastCompletedPosition() walks it from index 0.
     */
    private final ChallengeTaskList challengeTasks;
    /**
     * Passed to the theme, labels, progress store, user service and the detail intent, so all of
     * them work for the same level.
     */
    private final Level level;
    /**
     * Identifies the feature for the progress store and is passed on to the detail activity as
     * "feature_id".
     */
    private final String featureId;
    /**
     * The position before the first task not yet completed (-1 when the first is open), from the
     * stored progress of the whole list, so it does not depend on the order rows are bound in.
     * That first open task is the unlocked one; binding and clicks both read it.
     */
    private int lastCompletedPosition() {
        // Only the unbroken run of completed tasks from the start counts. For example, with [done,
        // done, open, done] the loop stops at 2 and returns 1, so position 2 is unlocked. The
        // completed task at 3 still shows as completed, because binding checks its own progress
        // first.
        int position = 0;
        while (position < challengeTasks.size() && progressStore.getTaskProgress(challengeTasks.get(position).getId()).isCompleted()) {
            position++;
        }
        // With no task completed this gives -1, and so does an empty list. With all 3 of 3 tasks
        // done it gives 2, so the "next" position is 3, which has no row, and no card pulses.
        return position - 1;
    }
    private final LayoutInflater inflater;
    private final ViewStyler theme;
    private final LabelProvider translator;
    /**
     * Each type icon is tinted once here with the theme's background colour and reused for every
     * row.
     */
    private final Bitmap puzzleIcon;
    private final Bitmap cameraIcon;
    private final Bitmap locationIcon;
    private final Bitmap qrIcon;
    private final Bitmap quizIcon;
    private final Bitmap lockIcon;
    /**
     * Tinted with the theme's ok colour rather than the background colour. It marks completed rows
     * in the status image.
     */
    private final Bitmap okIcon;
    /**
     * Each icon is wrapped once in a 16 dp inset, and the same drawable object is set on every row
     * that shows that icon.
     */
    private final InsetDrawable cameraDrawable;
    private final InsetDrawable locationDrawable;
    private final InsetDrawable puzzleDrawable;
    private final InsetDrawable qrDrawable;
    private final InsetDrawable quizDrawable;
    private final InsetDrawable lockDrawable;
    private final InsetDrawable okDrawable;
    /**
     * The source of each task's progress. Both binding and the click rule read it by task id, so
     * they see the same state.
     */
    private final ChallengePresenter progressStore;
    private final AvatarLoader avatarLoader;
    /**
     * Null when nobody is signed in; in that case the unlocked row's avatar is never loaded.
     */
    private final User currentUser;

    /**
     * Every argument must be non-null: the checks below throw right away otherwise. Everything
     * that does not depend on a row is built here once, so binding only looks things up.
     */
    public ChallengeTaskAdapter(Context context, Challenge challenge, ChallengeTaskList challengeTasks, Level level, String featureId) {
        super();

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(challenge, "challenge");
        Intrinsics.checkParameterIsNotNull(challengeTasks, "challengeTasks");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");


        this.context = context;
        this.challenge = challenge;
        this.challengeTasks = challengeTasks;
        this.level = level;
        this.featureId = featureId;
        // The inflater is taken from the stored context and is used only in onCreateViewHolder.
        LayoutInflater inflater = LayoutInflater.from(this.context);
        Intrinsics.checkExpressionValueIsNotNull(inflater, "LayoutInflater.from(context)");
        this.inflater = inflater;
        this.theme = new ViewStyler(context, level);
        this.translator = new LabelProvider(context, level);
        this.puzzleIcon = BitmapUtils.tintedIcon(context, R.drawable.puzzle_selected, this.theme.getBackgroundColor());
        this.cameraIcon = BitmapUtils.tintedIcon(context, R.drawable.camera, this.theme.getBackgroundColor());
        this.locationIcon = BitmapUtils.tintedIcon(context, R.drawable.location_black_filled, this.theme.getBackgroundColor());
        this.qrIcon = BitmapUtils.tintedIcon(context, R.drawable.qr_selected, this.theme.getBackgroundColor());
        this.quizIcon = BitmapUtils.tintedIcon(context, R.drawable.quiz_selected, this.theme.getBackgroundColor());
        this.lockIcon = BitmapUtils.tintedIcon(context, R.drawable.lock_filled, this.theme.getBackgroundColor());
        // Built after the background-tinted icons, but independent of them; the order of these
        // calls does not matter.
        this.okIcon = BitmapUtils.tintedIcon(context, R.drawable.ok, this.theme.getOkColor());
        // The same 16 dp inset is applied to all seven drawables, so type and status icons sit at
        // the same size inside their circles.
        this.cameraDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.cameraIcon), BitmapUtils.dpToPx(context, 16));
        this.locationDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.locationIcon), BitmapUtils.dpToPx(context, 16));
        this.puzzleDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.puzzleIcon), BitmapUtils.dpToPx(context, 16));
        this.qrDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.qrIcon), BitmapUtils.dpToPx(context, 16));
        this.quizDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.quizIcon), BitmapUtils.dpToPx(context, 16));
        this.lockDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.lockIcon), BitmapUtils.dpToPx(context, 16));
        this.okDrawable = new InsetDrawable(new BitmapDrawable(this.context.getResources(), this.okIcon), BitmapUtils.dpToPx(context, 16));
        // One store for this feature, challenge and level. Any task id from challengeTasks is
        // looked up in it.
        this.progressStore = new ChallengePresenter(context, featureId, challenge.getId(), level);
        this.avatarLoader = new AvatarLoader();
        // Read once. The unlocked row's avatar shows this user, when one is signed in.
        this.currentUser = new UserService(context, level).getCurrentUser();
    }

    @Override
    public int getItemCount() {
        // One card per task, so an empty list shows nothing and lastCompletedPosition() is never
        // reached from binding.
        return this.challengeTasks.size();
    }

    @Override
    public void onViewRecycled(ChallengeTaskViewHolder holder) {
        // A holder waiting in the pool keeps no pulse running.
        if (holder.bounce != null) {
            // Cancelling an animator that has already ended or been cancelled does nothing, so a
            // later bind can safely cancel the same object again.
            holder.bounce.cancel();
        }
    }

    @Override
    public void onBindViewHolder(ChallengeTaskViewHolder holder, int position) {
        // The holder must be non-null. The card must contain every id looked up below with the
        // cast types shown, or the bind throws.
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Colours are set on every bind before the state-specific changes below, which then
        // override some of them, such as the border colour.
        holder.applyTheme();
        ImageView view = (AvatarView)holder.itemView.findViewById(ViewIds.profile_image);
        if (view == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // Any view animation is cleared first, then the animator, so a recycled avatar starts
            // from rest in every state.
            view.clearAnimation();
            // The unlocked row's pulse is an animator, which clearAnimation leaves running.
            if (holder.bounce != null) {
                holder.bounce.cancel();
            }
            // The pulse may have been stopped while scaled up to 1.08, so the scale is put back to
            // 1 by hand.
            view.setScaleX(1F);
            view.setScaleY(1F);
            View bar;
            // The first card has no link above it, so its top bar is GONE (8). Every other card
            // sets it VISIBLE (0), because a holder bound at position 0 may be reused further
            // down.
            if (position == 0) {
                bar = holder.itemView.findViewById(ViewIds.top_bar);
                if (bar == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                bar.setVisibility(8);
            } else {
                bar = holder.itemView.findViewById(ViewIds.top_bar);
                if (bar == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                bar.setVisibility(0);
            }

            bar = holder.itemView.findViewById(ViewIds.top_bar);
            if (bar == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                // Both bars start fully opaque. The state branches below dim them where needed, so
                // nothing dimmed on an earlier bind carries over.
                bar.setAlpha(1.0F);
                bar = holder.itemView.findViewById(ViewIds.bottom_bar);
                if (bar == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    bar.setAlpha(1.0F);
                    Object item = this.challengeTasks.get(position);
                    Intrinsics.checkExpressionValueIsNotNull(item, "this.challengeTasks[position]");
                    ChallengeTask task = (ChallengeTask)item;
                    TextView points = (TextView)holder.itemView.findViewById(ViewIds.points);
                    if (points == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        // Neutral defaults: points GONE, status image INVISIBLE (4), avatar
                        // VISIBLE. Completed and locked rows then swap the avatar for the status
                        // image.
                        points.setVisibility(8);
                        ImageView image = (CircleImageView)holder.itemView.findViewById(ViewIds.status_image);
                        if (image == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            image.setVisibility(4);
                            image = (AvatarView)holder.itemView.findViewById(ViewIds.profile_image);
                            if (image == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            } else {
                                image.setVisibility(0);
                                // Stored so the click listener can pass this task to the detail
                                // screen.
                                holder.setTask(task);
                                image = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                if (image == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                } else {
                                    // Undoes the 0.9 or 0.3 alpha a completed or locked bind may
                                    // have set on this reused image.
                                    image.setAlpha(1.0F);
                                    CircleImageView taskImage = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                    if (taskImage == null) {
                                        Intrinsics.throwNpe();
                                        throw null;
                                    } else {
                                        taskImage.setBorderColor(this.theme.getAccentColor());
                                        TextView title = (TextView)holder.itemView.findViewById(ViewIds.task_title);
                                        if (title == null) {
                                            Intrinsics.throwNpe();
                                            throw null;
                                        } else {
                                            // The real title is set on every bind, so a card
                                            // reused after a locked row, whose title was blanked,
                                            // shows its text again.
                                            title.setText((CharSequence)task.getTitle());
                                            // The first matching type wins, checked in this order:
                                            // QR code, photo, quiz, GPS check-in, puzzle.
                                            if (task.isQrCode()) {
                                                taskImage = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                if (taskImage == null) {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }

                                                taskImage.setImageDrawable(this.qrDrawable);
                                            } else if (task.isTakePhoto()) {
                                                taskImage = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                if (taskImage == null) {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }

                                                taskImage.setImageDrawable(this.cameraDrawable);
                                            } else if (task.isQuiz()) {
                                                taskImage = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                if (taskImage == null) {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }

                                                taskImage.setImageDrawable(this.quizDrawable);
                                            } else if (task.isGpsCheckin()) {
                                                taskImage = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                if (taskImage == null) {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }

                                                taskImage.setImageDrawable(this.locationDrawable);
                                            } else if (task.isPuzzle()) {
                                                taskImage = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                if (taskImage == null) {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }

                                                taskImage.setImageDrawable(this.puzzleDrawable);
                                            }

                                            // The store gives every task a progress record: a task
                                            // with none stored yet reads as open.
                                            TaskProgress progress = this.progressStore.getTaskProgress(task.getId());
                                            // The progress and position are kept on the holder
                                            // because the click listener compares them later with
                                            // lastCompletedPosition().
                                            holder.setProgress(progress);
                                            holder.setPosition(position);
                                            // The progress is non-null in practice, as the store
                                            // gives every task a record. The null path only guards
                                            // against a null here.
                                            Boolean completed = progress != null ? progress.isCompleted() : null;
                                            if (completed == null) {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            } else {
                                                // Completed rows are checked before the unlocked
                                                // rule, so a completed task past a gap in the chain
                                                // still shows as completed and stays clickable.
                                                if (completed) {
                                                    taskImage = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                    if (taskImage == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    taskImage.setBorderColor(this.theme.getHighlightColor());
                                                    image = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                    if (image == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // Completed icons are only slightly faded (0.9),
                                                    // unlike locked ones (0.3), and keep the highlight
                                                    // border.
                                                    image.setAlpha(0.9F);
                                                    bar = holder.itemView.findViewById(ViewIds.top_bar);
                                                    if (bar == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // A completed card is fully linked both ways, so
                                                    // both bars stay at full opacity.
                                                    bar.setAlpha(1.0F);
                                                    bar = holder.itemView.findViewById(ViewIds.bottom_bar);
                                                    if (bar == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    bar.setAlpha(1.0F);
                                                    image = (AvatarView)holder.itemView.findViewById(ViewIds.profile_image);
                                                    if (image == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // The avatar is hidden and the status image shown
                                                    // with the ok mark, so the user's face appears only
                                                    // on the unlocked row.
                                                    image.setVisibility(4);
                                                    image = (CircleImageView)holder.itemView.findViewById(ViewIds.status_image);
                                                    if (image == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    image.setVisibility(0);
                                                    image = (CircleImageView)holder.itemView.findViewById(ViewIds.status_image);
                                                    if (image == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    image.setImageDrawable(okDrawable);
                                                    // The points label appears only for tasks with
                                                    // points. Its text is still filled in below either
                                                    // way, so it is ready if the view is shown.
                                                    if (task.hasPoints()) {
                                                        points = (TextView)holder.itemView.findViewById(ViewIds.points);
                                                        if (points == null) {
                                                            Intrinsics.throwNpe();
                                                            throw null;
                                                        }

                                                        points.setVisibility(0);
                                                    }

                                                    points = (TextView)holder.itemView.findViewById(ViewIds.points);
                                                    if (points == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                                                    // The earned points come from the task and this
                                                    // task's progress. For example, 10 points gives "10
                                                    // " followed by the translated label for
                                                    // "challenge_task.labels.points".
                                                    Object[] args = new Object[]{String.valueOf(task.getPoints(progress)), this.translator.translate("challenge_task.labels.points")};
                                                    String stringResult = String.format("%s %s", Arrays.copyOf(args, args.length));
                                                    Intrinsics.checkExpressionValueIsNotNull(stringResult, "java.lang.String.format(format, *args)");
                                                    points.setText((CharSequence)stringResult);
                                                } else if (position == this.lastCompletedPosition() + 1) {
                                                    // First task after the last completed one: unlocked and highlighted by a pulsing avatar
                                                    bar = holder.itemView.findViewById(ViewIds.top_bar);
                                                    if (bar == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // The link into the unlocked card stays full and the
                                                    // link to the next, still locked card is dimmed to
                                                    // 0.3.
                                                    bar.setAlpha(1.0F);
                                                    bar = holder.itemView.findViewById(ViewIds.bottom_bar);
                                                    if (bar == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    bar.setAlpha(0.3F);
                                                    AvatarView avatar = (AvatarView)holder.itemView.findViewById(ViewIds.profile_image);
                                                    if (avatar == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // The avatar stays VISIBLE from the defaults above;
                                                    // only its image is loaded here.
                                                    User user = this.currentUser;
                                                    // The chain also shows with nobody signed in (the
                                                    // progress then goes by the device's id), so
                                                    // there may be no user whose avatar to show.
                                                    if (user != null) {
                                                        this.avatarLoader.loadImage(avatar, user.getAvatarUrl(), user.getFullName());
                                                    }
                                                    taskImage = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                    if (taskImage == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // The highlight border marks the unlocked task as
                                                    // reachable, like completed ones.
                                                    taskImage.setBorderColor(this.theme.getHighlightColor());
                                                    AvatarView animatedAvatar = (AvatarView)holder.itemView.findViewById(ViewIds.profile_image);
                                                    // Each value holder has a single end value, so the
                                                    // animator runs from the view's current scale, reset
                                                    // to 1 above, to 1.08.
                                                    PropertyValuesHolder[] scaleValues = new PropertyValuesHolder[2];
                                                    scaleValues[0] = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.08F});
                                                    scaleValues[1] = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.08F});
                                                    ObjectAnimator bounceAnimation = ObjectAnimator.ofPropertyValuesHolder(animatedAvatar, scaleValues);
                                                    Intrinsics.checkExpressionValueIsNotNull(bounceAnimation, "ObjectAnimator.ofPropert\u2026ofFloat(\"scaleY\", 1.08f))");
                                                    // Each swing lasts 1200 ms. The repeat count -1 is
                                                    // INFINITE and the repeat mode 2 is REVERSE, so the
                                                    // avatar keeps growing to 1.08 and shrinking back to
                                                    // 1.
                                                    bounceAnimation.setDuration(1200L);
                                                    bounceAnimation.setRepeatCount(-1);
                                                    bounceAnimation.setRepeatMode(2);
                                                    bounceAnimation.start();
                                                    // Stored so the next bind or onViewRecycled can
                                                    // cancel this otherwise endless pulse.
                                                    holder.bounce = bounceAnimation;
                                                } else {
                                                    bar = holder.itemView.findViewById(ViewIds.top_bar);
                                                    if (bar == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // Locked cards dim both links and the task icon to
                                                    // 0.3.
                                                    bar.setAlpha(0.3F);
                                                    bar = holder.itemView.findViewById(ViewIds.bottom_bar);
                                                    if (bar == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    bar.setAlpha(0.3F);
                                                    image = (CircleImageView)holder.itemView.findViewById(ViewIds.task_image);
                                                    if (image == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    image.setAlpha(0.3F);
                                                    AvatarView profileImage = (AvatarView)holder.itemView.findViewById(ViewIds.profile_image);
                                                    if (profileImage == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // The avatar is hidden and the status image shows
                                                    // the lock instead, so the row gives no sign of the
                                                    // user.
                                                    profileImage.setVisibility(4);
                                                    image = (CircleImageView)holder.itemView.findViewById(ViewIds.status_image);
                                                    if (image == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    image.setVisibility(0);
                                                    image = (CircleImageView)holder.itemView.findViewById(ViewIds.status_image);
                                                    if (image == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    image.setImageDrawable(lockDrawable);
                                                    title = (TextView)holder.itemView.findViewById(ViewIds.task_title);
                                                    if (title == null) {
                                                        Intrinsics.throwNpe();
                                                        throw null;
                                                    }

                                                    // A locked task's title is hidden by clearing the
                                                    // text. The next bind of this holder sets a title
                                                    // again.
                                                    title.setText((CharSequence)"");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public ChallengeTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Only one card layout is used, whatever the view type. The view is not attached here
        // (false), as RecyclerView attaches it itself.
        View view = this.inflater.inflate(R.layout.challenge_task_card, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou\u2026task_card, parent, false)");
        return new ChallengeTaskViewHolder(view);
    }

    /**
     * An inner class, so it reads the adapter's theme, stores and lastCompletedPosition()
     * directly. Its fields are filled by onBindViewHolder and read by the click listener.
     */
    public final class ChallengeTaskViewHolder extends BaseViewHolder {

        /**
         * Null until the first bind. A click on a card that was never bound would throw at the
         * null check in the listener.
         */
        private ChallengeTask task;
        private TaskProgress progress;
        /**
         * The adapter position given at the last bind, not a live lookup. The click rule compares
         * it with the current lastCompletedPosition().
         */
        private int position;
        /** The unlocked row's endless pulse, cancelled when the holder is bound again. */
        private ObjectAnimator bounce;

        public final ChallengeTask getTask() {
            return this.task;
        }

        public final TaskProgress getProgress() {
            return this.progress;
        }

        /**
         * Returns the position recorded by setPosition() during the last bind.
         */
        public final int getBoundPosition() {
            return this.position;
        }

        /**
         * Sets the colours shared by all states: accent fill and border for the task icon,
         * background colour for both bars, highlight colour for the points and title text. The
         * adapter calls this at the start of every bind.
         */
        public void applyTheme() {
            CircleImageView taskImage = (CircleImageView)this.itemView.findViewById(ViewIds.task_image);
            if (taskImage == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                taskImage.setCircleBackgroundColor(ChallengeTaskAdapter.this.theme.getAccentColor());
                taskImage = (CircleImageView)this.itemView.findViewById(ViewIds.task_image);
                if (taskImage == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    // The accent border is the default that completed and unlocked rows later
                    // replace with the highlight colour.
                    taskImage.setBorderColor(ChallengeTaskAdapter.this.theme.getAccentColor());
                    View bar = this.itemView.findViewById(ViewIds.top_bar);
                    if (bar == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        bar.setBackgroundColor(ChallengeTaskAdapter.this.theme.getBackgroundColor());
                        bar = this.itemView.findViewById(ViewIds.bottom_bar);
                        if (bar == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        } else {
                            bar.setBackgroundColor(ChallengeTaskAdapter.this.theme.getBackgroundColor());
                            TextView text = (TextView)this.itemView.findViewById(ViewIds.points);
                            if (text == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            } else {
                                text.setTextColor(ChallengeTaskAdapter.this.theme.getHighlightColor());
                                text = (TextView)this.itemView.findViewById(ViewIds.task_title);
                                if (text == null) {
                                    Intrinsics.throwNpe();
                                    throw null;
                                } else {
                                    text.setTextColor(ChallengeTaskAdapter.this.theme.getHighlightColor());
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Called during each bind. The value is read back through getTask() when the card is
         * clicked.
         */
        public final void setTask(ChallengeTask task) {
            this.task = task;
        }

        /**
         * Called during each bind with the store's record. The click listener reads it through
         * getProgress().
         */
        public final void setProgress(TaskProgress progress) {
            this.progress = progress;
        }

        /**
         * Records the bound position for the click rule.
         */
        public final void setPosition(int position) {
            this.position = position;
        }

        /**
         * The item view must be non-null. The listener is attached here once, so rebinding never
         * stacks more listeners on a reused card.
         */
        public ChallengeTaskViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // One listener per holder, created with the view. It reads the holder's fields and
            // lastCompletedPosition() at click time, not at creation.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Boolean completed;
                    // Uses the progress captured at bind time, so a change in the store after the
                    // last bind is not seen until the row is bound again.
                    TaskProgress progress = ChallengeTaskViewHolder.this.getProgress();
                    if (progress != null) {
                        completed = progress.isCompleted();
                    } else {
                        completed = null;
                    }

                    // Every bound holder has its progress, as binding sets it.
                    if (completed == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        // Only completed tasks and the single unlocked one open. Taps on locked
                        // cards do nothing. For example, with tasks 0 and 1 done, positions 0 to 2
                        // respond and position 3 does not.
                        if (completed || ChallengeTaskViewHolder.this.getBoundPosition() == ChallengeTaskAdapter.this.lastCompletedPosition() + 1) {
                            // The detail screen is ChallengeTaskModalActivity, started from the
                            // adapter's context.
                            Intent intent = new Intent(ChallengeTaskAdapter.this.context, ChallengeTaskModalActivity.class);
                            IntentBuilder builder = new IntentBuilder(intent);
                            // Extras are added through the builder that wraps this intent, and the
                            // same intent object is the one started below.
                            builder.withLevel(ChallengeTaskAdapter.this.level);
                            BaseModel task = (BaseModel) ChallengeTaskViewHolder.this.getTask();
                            if (task == null) {
                                Intrinsics.throwNpe();
                                throw null;
                            }

                            // The task and the challenge travel as their string forms under
                            // "challenge_task" and "challenge", together with the feature id.
                            builder.putExtra("challenge_task", task.toString());
                            builder.putExtra("feature_id", ChallengeTaskAdapter.this.featureId);
                            // Asks the detail screen to open without its toolbar.
                            builder.putExtra("hide_toolbar", true);
                            builder.putExtra("challenge", ChallengeTaskAdapter.this.challenge.toString());
                            builder.build();
                            ChallengeTaskAdapter.this.context.startActivity(intent);
                        }

                    }
                }
            });
        }
    }
}
