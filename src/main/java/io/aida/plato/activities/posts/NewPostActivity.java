/*
 * Runs a modal screen that composes a timeline post as plain text, a square-cropped image or an
 * uploaded video, then submits it through PostDeleter.createPost and closes with RESULT_OK on
 * success. onCreate reads the mode flags and paths from the intent extras. setupToolbarListeners
 * picks which containers to show, starts the video preview or the crop step, and wires the post
 * button to one of three submit paths. Images come from the extras, the camera (request 1000) or
 * the gallery (request 1001), and each goes through UCrop, which writes the crop back over the
 * same file. Videos are first uploaded to S3-style storage through TransferUtility, and only once
 * the upload completes is a thumbnail made and the post created with the object's URL.
 */
package io.aida.plato.activities.posts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import androidx.core.content.FileProvider;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.yalantis.ucrop.UCrop;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import io.aida.plato.AppHelper;
import io.aida.plato.CurrentUser;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.timeline.TimelineHelper;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.aws.AwsCredentials;
import io.aida.plato.components.socialview.autocomplete.AutocompleteReplacer;
import io.aida.plato.components.socialview.autocomplete.HashtagAutocompletePresenter;
import io.aida.plato.components.socialview.autocomplete.SocialEditor;
import io.aida.plato.components.socialview.autocomplete.SymbolSpec;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.data.PostDeleter;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.data.UserService;
import io.aida.plato.util.AccessChecker;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.images.BitmapWriter;
import io.aida.plato.models.Feature;
import io.aida.plato.models.PostModel;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Modal screen for one new post; its mode is fixed by the extras, except that a successful camera
 * or gallery pick switches it to image mode.
 */
public final class NewPostActivity extends ModalActivity {
    /**
     * Set from the post_image extra and again after a camera or gallery pick succeeds; it selects
     * postWithImage on submit, and startCrop does nothing while it is false.
     */
    private boolean postImage;
    /**
     * When true the title field is shown, and an empty trimmed title blocks the text and image
     * submit paths.
     */
    private boolean showTitle;
    /**
     * Absolute path of the image to crop and post; the crop overwrites this file in place, so
     * after cropping it holds the cropped result.
     */
    private String imagePath;
    /**
     * Local video file from the extras; the preview, the upload and the thumbnail step all read
     * it, so it must stay readable until the post is created.
     */
    private String videoPath;
    private String categoryId;
    /**
     * Camera target file, or briefly the gallery copy; it is saved across instance state and set
     * back to null once a camera result or a gallery copy has been handled.
     */
    private File photoFile;
    /** The video preview's player, released when the screen goes. */
    private SimpleExoPlayer videoPlayer;
    private String featureId;
    private boolean postVideo;
    private Feature feature;
    /**
     * Built from the feature's options; here it only decides whether images are allowed, which
     * shows the camera box for a post that has no image yet.
     */
    private TimelineHelper timelineHelper;
    /**
     * Camera icon tinted with the primary color in onCreate and set on the camera view in
     * setupListeners.
     */
    private Bitmap cameraBitmap;
    /**
     * Every submit path creates its post through this helper, which is bound to the feature id and
     * the current level.
     */
    private PostDeleter postService;
    private String prefill = "";
    /**
     * Upload client for the video path; a new one is built on each postWithVideo call.
     */
    private TransferUtility transferUtility;
    /**
     * Observer of the current video upload, and the listener attached to it below.
     */
    private TransferObserver transferObserver;
    private TransferListener transferListener;
    /**
     * Raw map from view id to view, created lazily by findCachedViewById.
     */
    private HashMap viewCache;


    @Override
    protected int getLayoutResId() {
        return R.layout.new_post;
    }

    @Override
    protected String getModalTitle() {
        return labelProvider().getLabel("post.labels.new");
    }

    /**
     * Does nothing; posting starts from the post button wired in setupToolbarListeners.
     */
    @Override
    protected void onActionClicked() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's target file, when the process was ended while the camera app was in front.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }
        // Expects the launching intent to carry extras, and feature_id must resolve to a feature
        // in the data store, because its options feed TimelineHelper below.
        Bundle extras = getIntent().getExtras();
        featureId = extras.getString("feature_id");
        categoryId = extras.getString("category_id");
        postImage = extras.getBoolean("post_image", false);
        postVideo = extras.getBoolean("post_video", false);
        showTitle = extras.getBoolean("show_title", false);
        // A missing prefill becomes the empty string, so the length check in setupToolbarListeners
        // needs no null test.
        prefill = extras.getString("prefill", "");
        imagePath = extras.getString("path");
        videoPath = extras.getString("video_path");
        feature = getDataStore().findFeature(featureId);
        timelineHelper = new TimelineHelper(feature.getOptions());
        postService = new PostDeleter(this, featureId, level());
        hideActionButton();
        // Tinted once here so setupListeners can set the ready bitmap without rebuilding it.
        cameraBitmap = BitmapUtils.tintedIcon(this, R.drawable.camera, viewStyler().getPrimaryColor());
        BitmapUtils.tintedIcon(this, R.drawable.facebook_selected, viewStyler().getAccentColor());
    }

    @Override
    public void setupListeners() {
        viewStyler().styleTextViews(Arrays.asList((TextView) findCachedViewById(ViewIds.message_text),
                (TextView) findCachedViewById(ViewIds.title_text)));
        viewStyler().styleButtons(Arrays.asList((Button) findCachedViewById(ViewIds.post)));
        viewStyler().styleContainer((RelativeLayout) findCachedViewById(ViewIds.container), Arrays.asList(), Arrays.asList());
        // The image box background is the text color at 0.3 alpha; the message field further down
        // uses 0.05 for a fainter fill.
        findCachedViewById(ViewIds.image_container).setBackgroundColor(
                BitmapUtils.withAlpha(viewStyler().getTextColor(), 0.3f));
        ((ImageView) findCachedViewById(ViewIds.camera)).setImageBitmap(cameraBitmap);
        ((EditText) findCachedViewById(ViewIds.title_text)).setHint(labelProvider().getLabel("post.title.hint"));
        ((EditText) findCachedViewById(ViewIds.message_text)).setHint(labelProvider().getLabel("post.message.hint"));
        ((Button) findCachedViewById(ViewIds.post)).setText(labelProvider().getLabel("post.labels.post"));
        // Each submit path disables the button while its request runs and enables it again on
        // error.
        findCachedViewById(ViewIds.post).setEnabled(true);

        findCachedViewById(ViewIds.message_text).setBackgroundColor(
                BitmapUtils.withAlpha(viewStyler().getTextColor(), 0.05f));

        // ColorStateList uses the first state set that matches, so order usually matters; here all
        // four entries map to the accent color, so the bar is accent-tinted in every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        int[] colors = new int[]{
                this.viewStyler().getAccentColor(),
                this.viewStyler().getAccentColor(),
                this.viewStyler().getAccentColor(),
                this.viewStyler().getAccentColor()
        };
        ColorStateList myList = new ColorStateList(states, colors);
        ((MaterialProgressBar) findCachedViewById(ViewIds.video_progress)).setProgressTintList(myList);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setupToolbarListeners() {
        // Everything starts hidden. Then the title follows showTitle, the image box appears when
        // images are allowed and none is set yet, and video mode shows the video box while hiding
        // the image box again.
        findCachedViewById(ViewIds.crop_image_view).setVisibility(View.INVISIBLE);
        findCachedViewById(ViewIds.image_container).setVisibility(View.GONE);
        findCachedViewById(ViewIds.video_container).setVisibility(View.GONE);

        if (showTitle) {
            findCachedViewById(ViewIds.title_text).setVisibility(View.VISIBLE);
        } else {
            findCachedViewById(ViewIds.title_text).setVisibility(View.GONE);
        }
        if (timelineHelper.isImageAllowed() && !postImage) {
            findCachedViewById(ViewIds.image_container).setVisibility(View.VISIBLE);
        }
        if (postVideo) {
            findCachedViewById(ViewIds.video_container).setVisibility(View.VISIBLE);
            findCachedViewById(ViewIds.image_container).setVisibility(View.GONE);

            // The preview plays the local file at videoPath and is stored in videoPlayer so that
            // onDestroy can release it.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            SimpleExoPlayer simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this, videoTrackSelectionFactory)).setBandwidthMeter(bandwidthMeter).build();
            Uri videoURI = Uri.fromFile(new File(videoPath));
            // The data source reads the file URI; "ua" is only the user-agent string that network
            // sources would send.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "ua");
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(videoURI));

            ((PlayerView) findCachedViewById(ViewIds.video_player)).setPlayer(simpleExoPlayer);
            simpleExoPlayer.setMediaSource(videoSource);
            simpleExoPlayer.prepare();
            // Playback begins as soon as the prepared source is ready.
            simpleExoPlayer.setPlayWhenReady(true);
            videoPlayer = simpleExoPlayer;
        }

        // When the extras already named an image this opens the crop screen at once; otherwise it
        // does nothing until a pick succeeds.
        startCrop();
        // AccessChecker must confirm a logged-in user at this level before the picker sheet is
        // offered.
        findCachedViewById(ViewIds.camera).setOnClickListener(v -> AccessChecker.requireLogin(NewPostActivity.this, level(), NewPostActivity.this::showImagePicker));
        // Title and message are trimmed before the checks. Image mode is tried first, so if both
        // flags are set the image path wins.
        findCachedViewById(ViewIds.post).setOnClickListener(v -> {
            String title = ((EditText) findCachedViewById(ViewIds.title_text)).getText().toString().trim();
            String message = ((EditText) findCachedViewById(ViewIds.message_text)).getText().toString().trim();
            if (postImage) {
                postWithImage(title, message);
            } else if (postVideo) {
                postWithVideo(title, message);
            } else {
                postText(title, message);
            }

        });

        // prefill
        if (prefill.length() > 0) {
            ((EditText) findCachedViewById(ViewIds.message_text)).setText(prefill + " ");
        }

        // hashtags
        SymbolSpec symbolSpec = new SymbolSpec('#');
        // Adds '#' hashtag handling to the message field: the presenter suggests tags for this
        // feature and the replacer inserts the chosen one. start() is called last, after every
        // part is registered.
        SocialEditor.SocialEditorHelper socialEditorHelper = SocialEditor.on((EditText) findCachedViewById(ViewIds.message_text));
        socialEditorHelper.addSymbolSpec(symbolSpec);
        socialEditorHelper.addPresenter(new HashtagAutocompletePresenter(this, featureId, level()));
        socialEditorHelper.addReplacer(new AutocompleteReplacer(symbolSpec));
        socialEditorHelper.start();
    }

    private void showImagePicker() {
        // The sheet lists the two choices from R.menu.pick_image and is dismissed before either
        // choice acts.
        MenuSheetView sheet = new MenuSheetView(this,
                MenuSheetView.MenuType.LIST, labelProvider().getLabel("timeline.labels.upload_photo"),
                menuItem -> {
                    if (getBottomSheet().isSheetShowing()) {
                        getBottomSheet().dismissSheet();
                    }
                    if (menuItem.getItemId() == R.id.from_gallery) {
                        // The gallery needs READ_EXTERNAL_STORAGE. Once it is granted, a chooser
                        // for any image type opens under request 1001. Only the granted callback
                        // is overridden, so a denial is left to BasePermissionListener's own
                        // handling.
                        Dexter.withActivity(NewPostActivity.this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .withListener(new BasePermissionListener() {
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                                    }
                                }).check();
                    } else if (menuItem.getItemId() == R.id.take_photo) {
                        // The camera needs the CAMERA permission before captureImage runs.
                        Dexter.withActivity(NewPostActivity.this).withPermission(Manifest.permission.CAMERA)
                                .withListener(new BasePermissionListener() {
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        captureImage();
                                    }
                                }).check();
                    }

                    // Returning true marks the click as handled for every item.
                    return true;
                });
        sheet.inflateMenu(R.menu.pick_image);
        Menu menu = sheet.getMenu();
        MenuItem gallery = menu.findItem(R.id.from_gallery);
        MenuItem take = menu.findItem(R.id.take_photo);
        // The menu's built-in titles are replaced with the localized labels before the sheet is
        // shown.
        gallery.setTitle(labelProvider().getLabel("timeline.labels.from_gallery"));
        take.setTitle(labelProvider().getLabel("timeline.labels.take_photo"));
        getBottomSheet().showWithSheetView(sheet);
    }

    private void captureImage() {
        // An empty file is created first, so the camera has a target and its path sits in
        // photoFile. On IOException a toast is shown and no camera is launched.
        try {
            File dir = FileUtils.getPhotoDirectory(this, level());
            photoFile = createImageFile(dir);
        } catch (IOException e) {
            ToastUtils.show(this, labelProvider().getLabel("global.message.image_setting_failure"));
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentBuilder intentBuilder = new IntentBuilder(cameraIntent);
        // The camera app writes through the app's file provider: a file URI may not leave the app.
        intentBuilder.put(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
        intentBuilder.build();
        // Grants write access to the provider URI so the camera app can fill the file.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Request 1000 routes the result to the camera branch of onActivityResult.
        startActivityForResult(cameraIntent, 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored when no capture is pending, so onCreate's check reads null and leaves
        // photoFile unset.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getPath());
        }
    }

    @Override
    protected void onDestroy() {
        // The player exists only in video mode, hence the null check; release frees its resources
        // before the activity goes.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three kinds of request share this callback: UCrop's crop, 1000 for the camera and 1001
        // for the gallery. This first block runs for any request, so a result code of 0
        // (RESULT_CANCELED) closes the screen whichever request it came from.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The crop output is the same file as imagePath and is shown in the square preview.
            final Uri resultUri = UCrop.getOutput(data);
            ((AspectImageView) findCachedViewById(ViewIds.crop_image_view)).setImageURI(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.show(this, labelProvider().getLabel("post.message.crop_image_failed"));
            closeActivity();
        } else if (resultCode == 0) {
            closeActivity();
        }

        // For a camera result, the prepared file is deleted on anything but success, and photoFile
        // is cleared either way so that a later pick starts fresh.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // photoFile is non-null here only if captureImage set it or onCreate restored it
                // from saved state.
                imagePath = photoFile.getAbsolutePath();
                postImage = true;
                startCrop();
            } else if (photoFile != null) {
                photoFile.delete();
            }

            photoFile = null;
        }

        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                try {
                    // The picked image is decoded into memory and rewritten to a cache file, which
                    // gives UCrop a local file it can read and overwrite.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    saveBitmapToTempFile(bitmap);
                    imagePath = photoFile.getAbsolutePath();
                    postImage = true;
                    startCrop();
                    // Cleared right after so that a later state save does not store the gallery
                    // copy as a pending camera file.
                    photoFile = null;

                } catch (IOException e) {
                    ToastUtils.show(this, labelProvider().getLabel("global.message.image_setting_failure"));
                    e.printStackTrace();
                }
            } else {
                // A cancelled or empty gallery result also lands here and shows the failure toast.
                ToastUtils.show(this, labelProvider().getLabel("global.message.image_setting_failure"));
            }
        }
    }

    /**
     * Does nothing unless postImage is set. It shows the image box and preview and hides the
     * camera button, so no further pick can start. A null or missing imagePath shows a toast and
     * closes the screen instead.
     */
    private void startCrop() {
        if (postImage) {
            findCachedViewById(ViewIds.image_container).setVisibility(View.VISIBLE);
            findCachedViewById(ViewIds.crop_image_view).setVisibility(View.VISIBLE);
            findCachedViewById(ViewIds.camera).setVisibility(View.GONE);

            if (imagePath != null) {
                File file = new File(imagePath);
                if (!file.exists()) {
                    ToastUtils.show(this, labelProvider().getLabel("post.message.image_not_found"));
                    closeActivity();
                    return;
                }
            } else {
                ToastUtils.show(this, labelProvider().getLabel("post.message.image_not_found"));
                closeActivity();
                return;
            }

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(viewStyler().getPrimaryColor());
            options.setStatusBarColor(viewStyler().getStatusBarColor());
            options.setActiveWidgetColor(viewStyler().getAccentColor());
            options.setToolbarWidgetColor(viewStyler().getAccentColor());

            // Source and destination are the same file, so the crop replaces the original, and the
            // 1:1 ratio makes the result square. The outcome arrives in onActivityResult under
            // UCrop.REQUEST_CROP.
            UCrop uCrop = UCrop.of(
                    Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath)));
            uCrop = uCrop.withAspectRatio(1.0f, 1.0f);
            uCrop = uCrop.withOptions(options);
            uCrop.start(this);
        }
    }

    /**
     * Text path: it needs a logged-in user, a non-empty message and, when showTitle is set, a
     * non-empty title. The overlay is shown first and hidden on each early exit or error; success
     * shows a toast and closes with RESULT_OK.
     */
    private void postText(String title, String message) {
        findCachedViewById(ViewIds.overlay).setVisibility(View.VISIBLE);
        if (CurrentUser.getUser(this, level()) != null) {
            // ensure title
            if ((showTitle && title.length() == 0) || message.length() == 0) {
                findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
                ToastUtils.show(this, labelProvider().getLabel("post.message.validation"));
                onPostRejected();
                return;
            }

            // Disabled before the request, so a second tap cannot send the same post twice.
            findCachedViewById(ViewIds.post).setEnabled(false);
            // The file and URL slots are null here; postWithImage fills the file, and
            // postWithVideo fills both.
            postService.createPost(title, message, null, null, categoryId, false, null, new ResultCallback<PostModel>() {
                @Override
                public void onSuccess(PostModel data) {
                    ToastUtils.showSuccess(NewPostActivity.this, labelProvider().getLabel("post.message.success"));
                    setResult(RESULT_OK);
                    closeActivity();
                }

                @Override
                public void onError(List<String> errors) {
                    findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
                    ToastUtils.show(NewPostActivity.this, labelProvider().getLabel("post.message.error"));
                    findCachedViewById(ViewIds.post).setEnabled(true);
                }
            });

        } else {
            findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
            ToastUtils.show(this, labelProvider().getLabel("login.alert.message"));
            onPostRejected();
        }
    }

    /**
     * Image path: only the title is checked, so an empty message is accepted. The cropped file at
     * imagePath is sent with a fresh random UUID string on each call.
     */
    private void postWithImage(String title, String message) {
        findCachedViewById(ViewIds.overlay).setVisibility(View.VISIBLE);
        // ensure title
        if (showTitle && title.length() == 0) {
            findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
            ToastUtils.show(this, labelProvider().getLabel("post.message.validation"));
            onPostRejected();
            return;
        }

        findCachedViewById(ViewIds.post).setEnabled(false);
        // On success the screen closes with RESULT_OK without a success toast; on error the
        // overlay hides and the button comes back.
        postService.createPost(title, message, new File(imagePath), null, categoryId, false, UUID.randomUUID().toString(), new ResultCallback<PostModel>() {
            @Override
            public void onSuccess(PostModel data) {
                setResult(RESULT_OK);
                closeActivity();
            }

            @Override
            public void onError(List<String> errors) {
                findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
                ToastUtils.show(NewPostActivity.this, labelProvider().getLabel("post.message.error"));
                findCachedViewById(ViewIds.post).setEnabled(true);
            }
        });
    }

    /**
     * Video path in two stages: it uploads the file with TransferUtility, then, on COMPLETED,
     * grabs a thumbnail and creates the post pointing at the uploaded object's URL. The button
     * stays disabled and the progress bar stays visible while the upload runs.
     */
    private void postWithVideo(String title, String message) {
        findCachedViewById(ViewIds.post).setEnabled(false);
        findCachedViewById(ViewIds.video_progress).setVisibility(View.VISIBLE);
        ((MaterialProgressBar) findCachedViewById(ViewIds.video_progress)).setProgress(0);

        // Bucket, identity pool and account id come from the data store's AWS settings; the region
        // is fixed to AP_SOUTHEAST_1 for both the credentials and the S3 client.
        final String bucket = getDataStore().getAwsSettings().getBucket();
        String identityPoolId = getDataStore().getAwsSettings().getIdentityPoolId();

        AwsCredentials awsCredentials = new AwsCredentials(this, level(), getDataStore().getAwsSettings().getAccountId(), identityPoolId, Regions.AP_SOUTHEAST_1);
        // Cognito, like the uploads, is reached at the app's backend.
        AmazonCognitoIdentityClient cognito = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
        cognito.setEndpoint(AppHelper.AppSettings.getServerUrl());
        // The provider gets its credentials through the cognito client above, so credentials and
        // uploads both go through the backend.
        CognitoCredentialsProvider credentialsProvider = new CognitoCredentialsProvider(awsCredentials, cognito);
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        // The uploads go to the app's backend, by path (bucket/key).
        s3.setEndpoint(AppHelper.AppSettings.getServerUrl().replaceAll("/+$", ""));
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        // Creates the SDK's network-loss handler before TransferUtility is built, so transfers can
        // react to connectivity changes.
        TransferNetworkLossHandler.getInstance(getApplicationContext());
        transferUtility = new TransferUtility(s3, this);

        UserService userService = new UserService(this, level());
        User user = userService.getCurrentUser();

        File file = new File(videoPath);
        // With videoPath "/x/clip.mp4", key is "posts/videos/clip.mp4", and the replace turns it
        // into "posts/videos/<store id>/<user id>_clip.mp4".
        String key = String.format("posts/videos/%s", file.getName());
        String fileName = file.getName();
        String objectKey = key.replace(fileName, getDataStore().getId() + "/" + user.getId() + "_" + file.getName());

        // The returned observer reports state and progress to the listener attached at the end of
        // this method.
        transferObserver = transferUtility.upload(bucket, objectKey, file);
        transferListener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED acts; any other state change is ignored here.
                if (TransferState.COMPLETED == state) {
                    File thumbFile;
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(videoPath);
                        // getFrameAtTime takes microseconds, so 2 * 1000 asks for a frame near the
                        // 2 ms mark.
                        Bitmap bitmap = retriever.getFrameAtTime(2 * 1000);
                        retriever.release();
                        thumbFile = FileUtils.createFile(NewPostActivity.this, level(), "png");
                        BitmapWriter.write(bitmap, thumbFile);
                    } catch (Exception e) {
                        ToastUtils.show(NewPostActivity.this, labelProvider().getLabel("post.message.error"));
                        findCachedViewById(ViewIds.post).setEnabled(true);
                        findCachedViewById(ViewIds.video_progress).setVisibility(View.GONE);
                        return;
                    }

                    // The overlay covers the screen only from here, while the post request runs
                    // after the upload.
                    findCachedViewById(ViewIds.overlay).setVisibility(View.VISIBLE);
                    // The thumbnail goes as the file and the s3.getUrl result as the video link;
                    // with the endpoint and path-style options set above, that URL is built from
                    // the backend URL followed by the bucket and key.
                    postService.createPost(title, message, thumbFile, s3.getUrl(bucket, objectKey).toString(), categoryId, false, null, new ResultCallback<PostModel>() {
                        @Override
                        public void onSuccess(PostModel data) {
                            ToastUtils.showSuccess(NewPostActivity.this, labelProvider().getLabel("post.message.success"));
                            setResult(RESULT_OK);
                            closeActivity();
                        }

                        @Override
                        public void onError(List<String> errors) {
                            findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
                            ToastUtils.show(NewPostActivity.this, labelProvider().getLabel("post.message.error"));
                            findCachedViewById(ViewIds.post).setEnabled(true);
                            findCachedViewById(ViewIds.video_progress).setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // The float division keeps fractions: 512 of 2048 bytes gives 0.25 * 100 = 25.
                // With a total of 0, 0/0 gives NaN, which casts to 0.
                int progress = (int) ((bytesCurrent / (float) bytesTotal) * 100);
                ((MaterialProgressBar) findCachedViewById(ViewIds.video_progress)).setProgress(progress);
            }

            @Override
            public void onError(int id, Exception ex) {
                // The button is re-enabled so the user can retry, and a retry builds a new client
                // and starts a fresh upload.
                ToastUtils.show(NewPostActivity.this, "Failed to upload video");
                findCachedViewById(ViewIds.post).setEnabled(true);
            }
        };
        transferObserver.setTransferListener(transferListener);

    }

    /**
     * Creates an empty, uniquely named .png file in dir, making its parent directories first; an
     * IOException from createNewFile reaches captureImage.
     */
    private File createImageFile(File dir) throws IOException {
        UUID uuid = UUID.randomUUID();
        File f = new File(dir, uuid.toString() + ".png");
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /**
     * Writes the bitmap to a new temp file in the app cache and points photoFile at it. The caller
     * reads photoFile afterwards; the bitmap it returns is the one passed in.
     */
    private Bitmap saveBitmapToTempFile(Bitmap bitmap) throws IOException {
        File cacheDir = getCacheDir();
        File temp = File.createTempFile(UUID.randomUUID().toString(), "png", cacheDir);
        FileUtils.saveBitmap(bitmap, temp);

        this.photoFile = new File(temp.getPath());
        return bitmap;
    }

    /**
     * Looks each view up once and caches it by id. A null lookup is stored too, but since get
     * returns null again it is retried on the next call.
     */
    public View findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

}
