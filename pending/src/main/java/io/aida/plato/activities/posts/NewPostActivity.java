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

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.yalantis.ucrop.UCrop;

import f.g.a.a.f0;
import f.g.a.a.j_2;
import f.g.a.a.q0.k_2;
import f.g.a.a.q0.m_2;

import io.aida.plato.CurrentUser;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.timeline.TimelineHelper;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.d.AwsCredentials;
import io.aida.plato.components.socialview.autocomplete.AutocompleteReplacer;
import io.aida.plato.components.socialview.autocomplete.HashtagAutocompletePresenter;
import io.aida.plato.components.socialview.autocomplete.SocialEditor;
import io.aida.plato.components.socialview.autocomplete.SymbolSpec;
import io.aida.plato.e.ViewIds;
import io.aida.plato.g.PostDeleter;
import io.aida.plato.g.ResultCallback;
import io.aida.plato.g.UserService;
import io.aida.plato.h.AccessChecker;
import io.aida.plato.h.BitmapUtils;
import io.aida.plato.h.FileUtils;
import io.aida.plato.h.IntentBuilder;
import io.aida.plato.h.ToastUtils;
import io.aida.plato.h.t.BitmapWriter;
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
 * Compose screen for a new post in one of three modes: text, image or video. The mode comes from
 * the post_image and post_video extras, and picking a photo later switches the screen to image
 * mode.
 */
public final class NewPostActivity extends ModalActivity {
    private boolean postImage;
    private boolean showTitle;
    private String imagePath;
    private String videoPath;
    private String categoryId;
    private File photoFile;
    private String featureId;
    private boolean postVideo;
    private Feature feature;
    private TimelineHelper timelineHelper;
    private Bitmap cameraBitmap;
    private PostDeleter postService;
    private String prefill = "";
    private TransferUtility transferUtility;
    private TransferObserver transferObserver;
    private TransferListener transferListener;
    private HashMap viewCache;


    @Override
    protected int getLayoutResId() {
        return R.layout.new_post;
    }

    @Override
    protected String getModalTitle() {
        return getLabelProvider().a("post.labels.new");
    }

    @Override
    protected void onActionClicked() {
    }

    @Override
    public void onPostAction() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The feature and category ids are passed through to every createPost call. "path" is the
        // image to crop and upload, and "video_path" is the video to play and upload.
        featureId = extras.getString("feature_id");
        categoryId = extras.getString("category_id");
        postImage = extras.getBoolean("post_image", false);
        postVideo = extras.getBoolean("post_video", false);
        showTitle = extras.getBoolean("show_title", false);
        // Defaults to an empty string, so the prefill length check in setupToolbarListeners never
        // sees null.
        prefill = extras.getString("prefill", "");
        imagePath = extras.getString("path");
        videoPath = extras.getString("video_path");
        feature = getDataStore().getFeature(featureId);
        // The helper built from the feature's options decides whether the camera/image area is
        // offered in text mode.
        timelineHelper = new TimelineHelper(feature.getOptions());
        postService = new PostDeleter(this, featureId, getLevel());
        hideActionButton();
        // Prepared once here and set onto the camera view in setupListeners.
        cameraBitmap = BitmapUtils.a(this, R.drawable.camera, getViewStyler().f());
        BitmapUtils.a(this, R.drawable.facebook_selected, getViewStyler().e());
    }

    @Override
    public void setupListeners() {
        getViewStyler().styleTextViews(Arrays.asList((TextView) findCachedViewById(ViewIds.message_text),
                (TextView) findCachedViewById(ViewIds.title_text)));
        getViewStyler().styleButtons(Arrays.asList((Button) findCachedViewById(ViewIds.post)));
        getViewStyler().styleContainer((RelativeLayout) findCachedViewById(ViewIds.container));
        findCachedViewById(ViewIds.image_container).setBackgroundColor(
                BitmapUtils.a(getViewStyler().l(), 0.3f));
        ((ImageView) findCachedViewById(ViewIds.camera)).setImageBitmap(cameraBitmap);
        ((EditText) findCachedViewById(ViewIds.title_text)).setHint(getLabelProvider().a("post.title.hint"));
        ((EditText) findCachedViewById(ViewIds.message_text)).setHint(getLabelProvider().a("post.message.hint"));
        ((Button) findCachedViewById(ViewIds.post)).setText(getLabelProvider().a("post.labels.post"));
        findCachedViewById(ViewIds.post).setEnabled(true);

        findCachedViewById(ViewIds.message_text).setBackgroundColor(
                BitmapUtils.a(getViewStyler().l(), 0.05f));

        // All four states get the same color, so the progress tint stays the same whatever state
        // matches first.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };
        int[] colors = new int[]{
                this.getViewStyler().i(),
                this.getViewStyler().i(),
                this.getViewStyler().i(),
                this.getViewStyler().i()
        };
        ColorStateList myList = new ColorStateList(states, colors);
        ((MaterialProgressBar) findCachedViewById(ViewIds.video_progress)).setProgressTintList(myList);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setupToolbarListeners() {
        // Every optional area starts hidden and is re-shown below for the chosen mode. The video
        // branch runs last, so it hides the image area again even when images are allowed.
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

            k_2 bandwidthMeter = new k_2();
            f.g.a.a.p0.a_2.a_3 videoTrackSelectionFactory =
                    new f.g.a.a.p0.a_2.a_3(bandwidthMeter);
            f0 simpleExoPlayer = j_2.a(this, new f.g.a.a.p0.c_2(videoTrackSelectionFactory));
            Uri videoURI = Uri.fromFile(new File(videoPath));
            m_2 dataSourceFactory = new m_2(this, "ua");
            f.g.a.a.k0.c_2 extractorsFactory = new f.g.a.a.k0.c_2();
            f.g.a.a.n0.d_2 videoSource = new f.g.a.a.n0.d_2(videoURI, dataSourceFactory, extractorsFactory, null, null);

            ((PlayerView) findCachedViewById(ViewIds.video_player)).setPlayer(simpleExoPlayer);
            simpleExoPlayer.a(videoSource);
            simpleExoPlayer.a(true);
        }

        // This does nothing unless postImage is set, so an image passed in through the extras goes
        // straight to cropping.
        startCrop();
        findCachedViewById(ViewIds.camera).setOnClickListener(v -> AccessChecker.a(NewPostActivity.this, getLevel(), NewPostActivity.this::showImagePicker));
        // Image mode is checked before video mode, so picking a photo always produces an image
        // post.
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
        // The '#' spec, presenter and replacer are all registered before start() is called.
        SocialEditor.SocialEditorHelper socialEditorHelper = SocialEditor.a((EditText) findCachedViewById(ViewIds.message_text));
        socialEditorHelper.addSymbolSpec(symbolSpec);
        socialEditorHelper.addPresenter(new HashtagAutocompletePresenter(this, featureId, getLevel()));
        socialEditorHelper.addReplacer(new AutocompleteReplacer(symbolSpec));
        socialEditorHelper.start();
    }

    private void showImagePicker() {
        MenuSheetView sheet = new MenuSheetView(this,
                MenuSheetView.MenuType.LIST, getLabelProvider().a("timeline.labels.upload_photo"),
                menuItem -> {
                    // The sheet is dismissed before the permission flow starts.
                    if (getBottomSheet().c()) {
                        getBottomSheet().a();
                    }
                    if (menuItem.getItemId() == R.id.from_gallery) {
                        Dexter.withActivity(NewPostActivity.this).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .withListener(new BasePermissionListener() {
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        // Request code 1001 is the gallery result and 1000 is the
                                        // camera result. Both must match the checks in
                                        // onActivityResult.
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                                    }
                                }).check();
                    } else if (menuItem.getItemId() == R.id.take_photo) {
                        Dexter.withActivity(NewPostActivity.this).withPermission(Manifest.permission.CAMERA)
                                .withListener(new BasePermissionListener() {
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        captureImage();
                                    }
                                }).check();
                    }

                    return true;
                });
        sheet.a(R.menu.pick_image);
        Menu menu = sheet.getMenu();
        MenuItem gallery = menu.findItem(R.id.from_gallery);
        MenuItem take = menu.findItem(R.id.take_photo);
        gallery.setTitle(getLabelProvider().a("timeline.labels.from_gallery"));
        take.setTitle(getLabelProvider().a("timeline.labels.take_photo"));
        getBottomSheet().a(sheet);
    }

    /**
     * The target file is created before the camera opens, and its path is kept in photoFile
     * because the result arrives later in onActivityResult. If the file cannot be created, a toast
     * is shown and the camera is not launched.
     */
    private void captureImage() {
        try {
            File dir = FileUtils.c(this, getLevel());
            photoFile = createImageFile(dir);
        } catch (IOException e) {
            ToastUtils.a(this, getLabelProvider().a("global.message.image_setting_failure"));
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentBuilder intentBuilder = new IntentBuilder(cameraIntent);
        intentBuilder.a(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        intentBuilder.a();
        startActivityForResult(cameraIntent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This first block runs for every request code. A crop error, or any cancelled result
        // (resultCode 0) from camera, gallery or crop, closes the screen. The request-specific
        // blocks below still run afterwards.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.a(data);
            ((AspectImageView) findCachedViewById(ViewIds.crop_image_view)).setImageURI(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ToastUtils.a(this, getLabelProvider().a("post.message.crop_image_failed"));
            closeActivity();
        } else if (resultCode == 0) {
            closeActivity();
        }

        // On success, the captured file becomes the image to post and cropping starts. Otherwise
        // the empty file made by createImageFile is deleted. photoFile is cleared either way.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                imagePath = photoFile.getAbsolutePath();
                postImage = true;
                startCrop();
            } else if (photoFile != null) {
                photoFile.delete();
            }

            photoFile = null;
        }

        // The picked image is decoded and rewritten to a cache file so cropping works on a local
        // file path.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    // This sets photoFile as a side effect, so it must run before photoFile is
                    // read on the next line.
                    saveBitmapToTempFile(bitmap);
                    imagePath = photoFile.getAbsolutePath();
                    postImage = true;
                    startCrop();
                    photoFile = null;

                } catch (IOException e) {
                    ToastUtils.a(this, getLabelProvider().a("global.message.image_setting_failure"));
                    e.printStackTrace();
                }
            } else {
                ToastUtils.a(this, getLabelProvider().a("global.message.image_setting_failure"));
            }
        }
    }

    /**
     * Only acts in image mode: the crop view is shown and the camera button hidden. The 1:1 ratio
     * forces a square crop.
     */
    private void startCrop() {
        if (postImage) {
            findCachedViewById(ViewIds.image_container).setVisibility(View.VISIBLE);
            findCachedViewById(ViewIds.crop_image_view).setVisibility(View.VISIBLE);
            findCachedViewById(ViewIds.camera).setVisibility(View.GONE);

            if (imagePath != null) {
                File file = new File(imagePath);
                if (!file.exists()) {
                    ToastUtils.a(this, getLabelProvider().a("post.message.image_not_found"));
                    closeActivity();
                }
            } else {
                // With no image path there is nothing to crop, so the screen closes without
                // starting the cropper.
                ToastUtils.a(this, getLabelProvider().a("post.message.image_not_found"));
                closeActivity();
                return;
            }

            UCrop.Options options = new UCrop.Options();
            options.c(getViewStyler().g());
            options.a(getViewStyler().i());
            options.b(getViewStyler().h());
            options.d(getViewStyler().m());

            // Source and destination are the same file, so the crop overwrites the file at
            // imagePath. That file is the one postWithImage uploads.
            UCrop uCrop = UCrop.a(
                    Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath)));
            uCrop.a(1.0f, 1.0f);
            uCrop.a(options);
            uCrop.a(this);
        }
    }

    /**
     * The overlay goes up before validation and comes down on every rejection or error path. A
     * message is always required. A title is required only when the title field is shown.
     */
    private void postText(String title, String message) {
        findCachedViewById(ViewIds.overlay).setVisibility(View.VISIBLE);
        if (CurrentUser.AuthUtils.isLoggedIn(this, getLevel())) {
            // ensure title
            if ((showTitle && title.length() == 0) || message.length() == 0) {
                findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
                ToastUtils.c(this, getLabelProvider().a("post.message.validation"));
                onPostRejected();
                return;
            }

            // Disabled for the whole request and re-enabled only on error. On success the screen
            // closes.
            findCachedViewById(ViewIds.post).setEnabled(false);
            postService.createPost(title, message, null, null, categoryId, false, null, new ResultCallback<PostModel>() {
                @Override
                public void onSuccess(PostModel data) {
                    ToastUtils.b(NewPostActivity.this, getLabelProvider().a("post.message.success"));
                    setResult(RESULT_OK);
                    closeActivity();
                }

                @Override
                public void onError(List<String> errors) {
                    findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
                    ToastUtils.a(NewPostActivity.this, getLabelProvider().a("post.message.error"));
                    findCachedViewById(ViewIds.post).setEnabled(true);
                }
            });

        } else {
            findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
            ToastUtils.a(this, getLabelProvider().a("login.alert.message"));
            onPostRejected();
        }
    }

    /**
     * Unlike a text post, an empty message is accepted here and there is no login check. A title
     * is still required when shown.
     */
    private void postWithImage(String title, String message) {
        findCachedViewById(ViewIds.overlay).setVisibility(View.VISIBLE);
        // ensure title
        if (showTitle && title.length() == 0) {
            findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
            ToastUtils.c(this, getLabelProvider().a("post.message.validation"));
            onPostRejected();
            return;
        }

        findCachedViewById(ViewIds.post).setEnabled(false);
        // The file sent is the cropped image at imagePath. A new random UUID string is generated
        // for each attempt.
        postService.createPost(title, message, new File(imagePath), null, categoryId, false, UUID.randomUUID().toString(), new ResultCallback<PostModel>() {
            @Override
            public void onSuccess(PostModel data) {
                setResult(RESULT_OK);
                closeActivity();
            }

            @Override
            public void onError(List<String> errors) {
                findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
                ToastUtils.a(NewPostActivity.this, getLabelProvider().a("post.message.error"));
                findCachedViewById(ViewIds.post).setEnabled(true);
            }
        });
    }

    /**
     * Order: upload the video to S3, report progress, then on completion grab a thumbnail and
     * create the post pointing at the uploaded object. The post button stays disabled until a
     * failure.
     */
    private void postWithVideo(String title, String message) {
        findCachedViewById(ViewIds.post).setEnabled(false);
        findCachedViewById(ViewIds.video_progress).setVisibility(View.VISIBLE);
        ((MaterialProgressBar) findCachedViewById(ViewIds.video_progress)).setProgress(0);

        final String bucket = getDataStore().getAwsSettings().getBucket();
        String identityPoolId = getDataStore().getAwsSettings().getIdentityPoolId();

        AwsCredentials awsCredentials = new AwsCredentials(this, getLevel(), "YOUR_AWS_ACCOUNT_ID", identityPoolId, Regions.AP_SOUTHEAST_1);
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(this, awsCredentials, Regions.AP_SOUTHEAST_1);
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.a(Region.a(Regions.AP_SOUTHEAST_1));
        transferUtility = new TransferUtility(s3, this);

        UserService userService = new UserService(this, getLevel());
        User user = userService.b();

        File file = new File(videoPath);
        // Example: videoPath ".../clip.mp4" gives key "posts/videos/clip.mp4". The file name is
        // then replaced by "<store id>/<user id>_clip.mp4", giving "posts/videos/<store id>/<user
        // id>_clip.mp4".
        String key = String.format("posts/videos/%s", file.getName());
        String contentType = file.getName();
        String objectKey = key.replace(contentType, getDataStore().getId() + "/" + user.getId() + "_" + file.getName());

        transferObserver = transferUtility.a(bucket, objectKey, file);
        transferListener = new TransferListener() {
            @Override
            public void a(int id, TransferState state) {
                // Only the COMPLETED state is acted on; all other transfer states are ignored.
                if (TransferState.COMPLETED == state) {
                    File thumbFile;
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(videoPath);
                        // getFrameAtTime takes microseconds, so 2 * 1000 is 2000 µs, a frame 2 ms
                        // into the video.
                        Bitmap bitmap = retriever.getFrameAtTime(2 * 1000);
                        thumbFile = FileUtils.a(NewPostActivity.this, getLevel(), "png");
                        BitmapWriter.a(bitmap, thumbFile);
                    } catch (Exception e) {
                        ToastUtils.a(NewPostActivity.this, getLabelProvider().a("post.message.error"));
                        findCachedViewById(ViewIds.post).setEnabled(true);
                        findCachedViewById(ViewIds.video_progress).setVisibility(View.GONE);
                        return;
                    }

                    // The overlay appears only after the upload has finished, while the post
                    // itself is being created.
                    findCachedViewById(ViewIds.overlay).setVisibility(View.VISIBLE);
                    postService.createPost(title, message, thumbFile, "https://" + bucket + "/" + objectKey, categoryId, false, null, new ResultCallback<PostModel>() {
                        @Override
                        public void onSuccess(PostModel data) {
                            ToastUtils.b(NewPostActivity.this, getLabelProvider().a("post.message.success"));
                            setResult(RESULT_OK);
                            closeActivity();
                        }

                        @Override
                        public void onError(List<String> errors) {
                            findCachedViewById(ViewIds.overlay).setVisibility(View.GONE);
                            ToastUtils.a(NewPostActivity.this, getLabelProvider().a("post.message.error"));
                            findCachedViewById(ViewIds.post).setEnabled(true);
                            findCachedViewById(ViewIds.video_progress).setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void a(int id, long bytesCurrent, long bytesTotal) {
                // The float cast avoids integer division, which would give 0 until the upload
                // finished. Example: 512 of 2048 bytes gives 25.
                int progress = (int) ((bytesCurrent / (float) bytesTotal) * 100);
                ((MaterialProgressBar) findCachedViewById(ViewIds.video_progress)).setProgress(progress);
            }

            @Override
            public void a(int id, Exception ex) {
                ToastUtils.a(NewPostActivity.this, "Failed to upload video");
                findCachedViewById(ViewIds.post).setEnabled(true);
            }
        };
        transferObserver.a(transferListener);

    }

    /**
     * The name is a random UUID plus ".png", and the parent directories are created first. The
     * empty file gives the camera a target to write into. IOException reaches captureImage, which
     * shows a toast.
     */
    private File createImageFile(File dir) throws IOException {
        UUID uuid = UUID.randomUUID();
        File f = new File(dir, uuid.toString() + ".png");
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    private Bitmap saveBitmapToTempFile(Bitmap bitmap) throws IOException {
        File cacheDir = getCacheDir();
        // The random UUID prefix is always longer than the three characters createTempFile
        // requires.
        File temp = File.createTempFile(UUID.randomUUID().toString(), "png", cacheDir);
        FileUtils.a(bitmap, temp);

        // photoFile is pointed at the temp file so onActivityResult can take its path. The bitmap
        // is returned unchanged.
        this.photoFile = new File(temp.getPath());
        return bitmap;
    }

    /**
     * Lookups are lazily memoised by view id. A null result is stored too but still triggers a
     * fresh findViewById on the next call. The cache assumes the layout is not replaced after the
     * first lookup.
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
