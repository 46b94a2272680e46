/*
 * Shows one feature's timeline feed in a RecyclerView and lets the user make new posts from text,
 * a photo or a video through a floating action menu. loadContent builds the TimelineAdapter and
 * ScrollLoader. Without a hashtag argument it waits for a repository load first; with one it
 * builds an empty list and then calls refresh. After that the list changes three ways: EventBus
 * post events update or remove single items, refresh reloads from TimelineRepository, and
 * onActivityResult chains camera, gallery and video results into NewPostActivity. The callbacks
 * share the fields imageFile, adapter and pendingRefresh, so each must be set before the step that
 * reads it.
 */
package io.aida.plato.activities.timeline;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.single.BasePermissionListener;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.admin.AdminModalActivity;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.posts.PostDeletedEvent;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.camera.CameraActivity;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu;
import io.aida.plato.components.refresh.RefreshCallback;
import io.aida.plato.components.likes.ScrollLoader;
import io.aida.plato.data.Callback;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.data.TimelineRepository;
import io.aida.plato.models.LinkModel;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.Notification;
import io.aida.plato.models.Poll;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.models.TimelineItems;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureOptions;
import io.aida.plato.models.PostModel;
import io.aida.plato.models.SeparatorModel;
import io.aida.plato.models.User;
import io.aida.plato.CurrentUser;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.util.ActionCallback;
import java.util.ArrayList;
import io.aida.plato.util.AccessChecker;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.view.RecyclerUtils;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class TimelineFragment extends BaseFragment2  {

    /**
     * Builds a timeline model that matches the event's type string from the event's JSON and asks
     * the adapter to update that item. A separator is built without reading the JSON. An unknown
     * type leaves item null, so the event is ignored.
     */
    public final void onEvent(PostEvent event) {
        TimelineItem item = null;
        if (TextUtils.equals(event.getType(), PostModel.type()))
            item = new PostModel(JsonParser.INSTANCE.parse(event.getJson()));
        else if (TextUtils.equals(event.getType(), Notification.type()))
            item = new Notification(JsonParser.parse(event.getJson()));
        else if (TextUtils.equals(event.getType(), Poll.type()))
            item = new Poll(JsonParser.parse(event.getJson()));
        else if (TextUtils.equals(event.getType(), LinkModel.type()))
            item = new LinkModel(JsonParser.INSTANCE.parse(event.getJson()));
        else if (TextUtils.equals(event.getType(), SeparatorModel.type()))
            item = new SeparatorModel();


        // adapter stays null until loadContent has built it, so any event that arrives before the
        // first load finishes is dropped, not queued.
        if (adapter != null && item != null) {
            adapter.updateItem(item);
        }
    }

    /**
     * Only deletions whose type is the post type are acted on; any other type leaves item null and
     * nothing is removed.
     */
    public final void onEvent(PostDeletedEvent event) {
        PostModel item = null;
        if (TextUtils.equals(event.getType(), PostModel.type()))
            item = new PostModel(JsonParser.INSTANCE.parse(event.getJson()));

        if (adapter != null && item != null) {
            adapter.removeItem(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration makes EventBus deliver PostEvent and PostDeletedEvent to the matching
        // onEvent methods. It must stay paired with the unregister in onDestroyView, or events
        // would reach a fragment whose views are gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView stops event delivery before the view is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Null-checked because cachedViews is a plain field that may never have been set.
     */
    public void clearViewCache() {
        if (cachedViews != null) {
            cachedViews.clear();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.timeline;
    }

    /**
     * Request codes match each started activity to its branch in onActivityResult, so every code
     * here must differ from the others.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 1000;
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final int REQUEST_ADD_POST = 1002;
    private static final int REQUEST_RECORD_VIDEO = 1012;
    private static final int REQUEST_PICK_VIDEO = 1013;

    /**
     * Raw map emptied by clearViewCache when the view is destroyed.
     */
    private HashMap cachedViews;

    private String featureId;
    private String hashtag;

    private BottomSheetLayout bottomSheet;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Target of a camera capture or the cache copy of a gallery pick. It is set before the result
     * arrives, saved across recreation by onSaveInstanceState, and set back to null once its path
     * has been handed on.
     */
    private File imageFile;

    private FloatingActionsMenu actionsMenu;
    private FloatingActionButton postButton;
    private FloatingActionButton cameraButton;
    private FloatingActionButton videoButton;
    private FloatingActionButton adminButton;

    private View loadingContainer;
    private View overlayView;

    private TimelineRepository timelineRepository;
    /**
     * Wraps the feature's options. It decides which action buttons non-admins see and the maximum
     * video length passed to CameraActivity.
     */
    private TimelineHelper timelineConfig;
    private TimelineAdapter adapter;

    /**
     * Set after a new post succeeds. The next refresh made without a callback then also calls
     * showPendingItems and clears the flag.
     */
    private boolean pendingRefresh;

    /**
     * The dim overlay is shown only while the action menu is expanded. Each of the four buttons
     * runs its action only through AccessChecker.requireLogin with the current level, and every
     * action collapses the menu first so it is not left open on return.
     */
    private void initFabListeners() {
        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.UpdateListener() {
            @Override
            public void onMenuExpanded() {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                overlayView.setVisibility(View.GONE);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AccessChecker.requireLogin(TimelineFragment.this.getActivity(), getLevel(), new ActionCallback() {
                    @Override
                    public final void onAction() {
                        actionsMenu.collapse();
                        Activity activity = getActivity();
                        Intent intent = new Intent(activity, NewPostActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        // An empty path with post_image false marks a text-only post. prefill
                        // carries the timeline's hashtag, if any, so a tag-filtered timeline
                        // starts the new post with it.
                        builder.put("path", "");
                        builder.putLevel(getLevel());
                        builder.put("post_image", false);
                        builder.put("prefill", TimelineFragment.this.hashtag);
                        builder.put("feature_id", TimelineFragment.this.featureId);
                        builder.apply();
                        // Started for a result so that a successful post comes back as
                        // REQUEST_ADD_POST and triggers a refresh.
                        startActivityForResult(intent, REQUEST_ADD_POST);
                    }
                });
            }
        });

        adminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AccessChecker.requireLogin(TimelineFragment.this.getActivity(), getLevel(), new ActionCallback() {
                    @Override
                    public final void onAction() {
                        actionsMenu.collapse();
                        Activity activity = getActivity();
                        Intent intent = new Intent(activity, AdminModalActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        builder.putLevel(getLevel());
                        builder.apply();
                        // Started without a result code, so closing the admin screen never
                        // refreshes the feed.
                        startActivity(intent);
                    }
                });
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AccessChecker.requireLogin(TimelineFragment.this.getActivity(), getLevel(), new ActionCallback() {
                    @Override
                    public final void onAction() {
                        actionsMenu.collapse();
                        showImagePicker();
                    }
                });
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AccessChecker.requireLogin(TimelineFragment.this.getActivity(), getLevel(), new ActionCallback() {
                    @Override
                    public final void onAction() {
                        actionsMenu.collapse();
                        recordVideo();
                    }
                });
            }
        });
    }

    /**
     * Opens a bottom sheet with the two choices from R.menu.pick_image, titled from labels. Each
     * choice asks through Dexter for the one permission it needs and continues only if it is
     * granted; a denial simply does nothing.
     */
    private void showImagePicker() {
        final Activity activity = getActivity();
        assert activity != null;
        MenuSheetView sheet = new MenuSheetView(activity, MenuSheetView.MenuType.LIST, getLabels().get("timeline.labels.upload_photo"), new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // The sheet is dismissed before any chooser or camera starts, so it is not still
                // showing when the user returns.
                if (bottomSheet.isSheetShowing()) {
                    bottomSheet.dismissSheet();
                }

                if (item.getItemId() == R.id.from_gallery) {
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .withListener(new BasePermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    Intent i = new Intent();
                                    i.setType("image/*");
                                    i.setAction(Intent.ACTION_GET_CONTENT);
                                    // The picked image comes back as a content URI under
                                    // REQUEST_PICK_IMAGE and is decoded there.
                                    startActivityForResult(Intent.createChooser(i, "Select Picture"), REQUEST_PICK_IMAGE);
                                }
                            }).check();
                }
                else if (item.getItemId() == R.id.take_photo) {
                    Dexter.withActivity(getActivity())
                            .withPermission(Manifest.permission.CAMERA)
                            .withListener(new BasePermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    launchCamera();
                                }
                            }).check();
                }

                // Returning true marks every click as handled, including one that matches neither
                // item.
                return true;

            }
        });


        // The menu must be inflated before findItem below, or both items would be null when their
        // titles are set.
        sheet.inflateMenu(R.menu.pick_image);

        Menu menu = sheet.getMenu();
        MenuItem gallery = menu.findItem(R.id.from_gallery);
        MenuItem take = menu.findItem(R.id.take_photo);

        gallery.setTitle(getLabels().get("timeline.labels.from_gallery"));
        take.setTitle(getLabels().get("timeline.labels.take_photo"));

        bottomSheet.showWithSheetView(sheet);
    }


    /**
     * Creates an empty uniquely named file in the level's photo directory before launching the
     * camera, so the camera has a target. If creating it throws IOException, a failure toast is
     * shown and the camera is not started.
     */
    private void launchCamera() {
        try {
            File dir = FileUtils.getPhotoDirectory(getActivity(), getLevel());
            imageFile = createImageFile(dir);
        } catch (IOException ex) {
            ToastUtils.show(getActivity(), getLabels().get("global.message.image_setting_failure"));
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentBuilder builder = new IntentBuilder(intent);
        // The camera app writes through the app's file provider: a file URI may not leave the app.
        builder.put(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", imageFile));
        builder.apply();
        // Without the write grant, the camera app could not write into the content URI made for
        // imageFile.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Asks for camera and audio together. If either is denied, nothing happens. When both are
     * granted, CameraActivity is started with the configured maximum length and the feature id on
     * Android 5.0 and above; older versions get a toast instead.
     */
    private void recordVideo() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Intent intent = new Intent(getActivity(), CameraActivity.class);
                                IntentBuilder intentBuilder = new IntentBuilder(intent);
                                intentBuilder.put("max_video_length", timelineConfig.getMaxVideoLength());
                                intentBuilder.put("feature_id", featureId);
                                intentBuilder.apply();

                                // CameraActivity returns the recorded file's path in the
                                // video_path extra, which is read under REQUEST_RECORD_VIDEO.
                                startActivityForResult(intent, REQUEST_RECORD_VIDEO);
                            }
                            else {
                                ToastUtils.show(getActivity(),"Requires android 5.0 LOLLIPOP and above to record video");
                            }
                        }
                    }
                })
                .check();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while a capture is pending, so onCreate can restore the target if the
        // fragment is recreated before the camera result arrives.
        if (imageFile != null) {
            outState.putString("image_file", imageFile.getPath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive while isActive() is false are ignored entirely, including the
        // clean-up of an unused capture file.
        if (!isActive())
            return;

        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE:
                // On success, the captured file goes to NewPostActivity as an image post. On
                // cancel or failure, the empty file made by launchCamera is deleted so it does not
                // pile up in the photo directory.
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), NewPostActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.put("path", imageFile.getAbsolutePath());
                    builder.putLevel(getLevel());
                    builder.put("post_image", true);
                    builder.put("prefill", hashtag);
                    builder.put("feature_id", featureId);
                    builder.apply();
                    startActivityForResult(intent, REQUEST_ADD_POST);
                }
                else {
                    if (imageFile != null)
                        imageFile.delete();

                }

                // Cleared on both outcomes, so a later capture never reuses this file and
                // onSaveInstanceState stops saving it.
                imageFile = null;
                break;
            case REQUEST_ADD_POST:
                if (resultCode == Activity.RESULT_OK) {
                    // Set before refresh so the refresh without a callback also shows pending
                    // items.
                    pendingRefresh = true;
                    // This refresh is needed: nothing else loads the feed as the home comes back
                    // from the new post, so without it the post would not show.
                    refresh(null);
                }
                break;
            case REQUEST_PICK_IMAGE:
                // Decodes the full bitmap from the returned URI and writes it again into a cache
                // file; saveBitmapToCache sets imageFile as a side effect, and that path is passed
                // on. A cancelled pick, a missing intent, a null bitmap and an IOException all
                // show the same failure toast.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri imagePath = data.getData() ;

                    try {
                        Bitmap actual = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imagePath);

                        if (actual != null) {
                            saveBitmapToCache(actual);
                            Intent intent = new Intent(getActivity(), NewPostActivity.class);
                            IntentBuilder builder = new IntentBuilder(intent);
                            builder.put("path", imageFile.getAbsolutePath());
                            builder.putLevel(getLevel());
                            builder.put("post_image", true);
                            builder.put("prefill", hashtag);
                            builder.put("feature_id", featureId);
                            builder.apply();
                            startActivityForResult(intent, REQUEST_ADD_POST);
                            // Cleared after its path has been copied into the intent, so the cache
                            // copy is not restored later as a camera target.
                            imageFile = null;
                        }
                        else {
                            ToastUtils.show(getActivity(), getLabels().get("global.message.image_setting_failure"));
                        }

                    } catch (IOException e) {
                        ToastUtils.show(getActivity(), getLabels().get("global.message.image_setting_failure"));
                        e.printStackTrace();
                    }
                }
                else {
                    ToastUtils.show(getActivity(), getLabels().get("global.message.image_setting_failure"));
                }
                break;
            case REQUEST_RECORD_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), NewPostActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    // Passes on the path that CameraActivity returned. The post is marked as video
                    // with post_video true instead of post_image.
                    builder.put("video_path", data.getStringExtra("video_path"));
                    builder.putLevel(getLevel());
                    builder.put("post_video", true);
                    builder.put("prefill", hashtag);
                    builder.put("feature_id", featureId);
                    builder.apply();
                    startActivityForResult(intent, REQUEST_ADD_POST);
                } else {
                    ToastUtils.show(getActivity(), "Unable to access video");
                }
                break;
            case REQUEST_PICK_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), NewPostActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    // Uses only the path part of the returned URI as a file path.
                    builder.put("video_path", new File(data.getData().getPath()).getAbsolutePath());
                    builder.putLevel(getLevel());
                    builder.put("post_video", true);
                    builder.put("prefill", hashtag);
                    builder.put("feature_id", featureId);
                    builder.apply();
                    startActivityForResult(intent, REQUEST_ADD_POST);
                } else {
                    ToastUtils.show(getActivity(), "Unable to access video");
                }
        }
    }

    /**
     * Restores a pending capture target, then reads the arguments: feature_id must name a feature
     * in the level's config, and hashtag is optional and switches the fragment into tag-filtered
     * mode. The repository is scoped to that feature and level and is needed by loadContent and
     * refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's target file, when the process was ended while the camera app was in front.
        if (savedInstanceState != null && savedInstanceState.getString("image_file") != null) {
            imageFile = new File(savedInstanceState.getString("image_file"));
        }
        Bundle bundle = getArguments();
        assert bundle != null;
        featureId = bundle.getString("feature_id");
        hashtag = bundle.getString("hashtag");

        AppConfig appConfig = getLevel().forContext(getActivity()).config();
        Feature feature = appConfig.findFeature(featureId);
        assert feature != null;
        FeatureOptions options = feature.getOptions();
        timelineConfig = new TimelineHelper(options);

        Activity activity = getActivity();
        assert activity != null;
        timelineRepository = new TimelineRepository(activity, featureId , getLevel());
    }

    /**
     * Two modes. Without a hashtag, the list is built only once the repository's first load
     * delivers items. With a hashtag, it is built at once with an empty TimelineItems and filled
     * by refresh.
     */
    @Override
    public void loadContent() {
        if (hashtag == null) {
            assert timelineRepository != null;
            // The Callback is built with this fragment. onResult gets a fromCache flag, which is
            // not used here: cached and fresh results are treated alike.
            timelineRepository.load(new Callback<TimelineItems>(this) {
                @Override
                public void onResult(boolean fromCache, TimelineItems timelineItems) {
                    layoutManager = new LinearLayoutManager(getActivity());

                    // The ScrollLoader is both given to the adapter and added as a scroll
                    // listener, so further pages load as the list scrolls. A null tag here means
                    // the unfiltered feed.
                    ScrollLoader scrollLoader = new ScrollLoader(timelineRepository, getView(), layoutManager, false, null);
                    adapter = new TimelineAdapter(getActivity(), getLevel(), featureId, timelineItems, scrollLoader, getView(), bottomSheet);

                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(false);
                    // The adapter is wrapped by the base class's wrapAdapter before being set, so
                    // the RecyclerView holds the wrapper, not the TimelineAdapter itself.
                    recyclerView.setAdapter(wrapAdapter(adapter));
                    recyclerView.addOnScrollListener(scrollLoader);
                    RecyclerUtils.setup(recyclerView);
                    // Hides the loading container once the list has its first items.
                    refreshViews();
                }
            });
        }
        else {
            layoutManager = new LinearLayoutManager(getActivity());
            // Same setup as the unfiltered branch, but the ScrollLoader gets the hashtag so later
            // pages stay filtered.
            ScrollLoader scrollLoader = new ScrollLoader(timelineRepository, getView(), layoutManager, false, hashtag);
            adapter = new TimelineAdapter(getActivity(), getLevel(), featureId, new TimelineItems(), scrollLoader, getView(), bottomSheet);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(wrapAdapter(adapter));
            recyclerView.addOnScrollListener(scrollLoader);
            RecyclerUtils.setup(recyclerView);

            // Must come after adapter is assigned, because refresh returns at once while adapter
            // is null.
            refresh(null);
        }
    }

    /**
     * Videos stop when the fragment becomes visible, if the adapter has already been built.
     */
    @Override
    public void onEnter() {
        super.onEnter();

        if (adapter !=null)
            adapter.stopVideos();
    }

    @Override
    public void onLeave() {
        // Reloads with no callback, so the results go through showNewItems instead of replacing
        // the list.
        refresh(null);
    }

    @Override
    public void refreshContent() {
        refresh(null);
    }

    /**
     * Only hides the loading container; it does not touch the list.
     */
    private void refreshViews() {
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Admins see the menu and all four buttons. For other users, the menu becomes INVISIBLE,
     * keeping its layout space, and each button disabled in the feature options becomes GONE. The
     * admin button is always hidden for them, and enabled buttons keep their layout visibility.
     */
    private void updateFabVisibility() {
        User user = CurrentUser.getUser(getActivity(), getLevel());

        if (user != null && user.isAdmin()) {
            actionsMenu.setVisibility(View.VISIBLE);
            postButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            adminButton.setVisibility(View.VISIBLE);
        }
        else {
            if (!timelineConfig.isMenuEnabled()) {
                actionsMenu.setVisibility(View.INVISIBLE);
            }
            if (!timelineConfig.isPostEnabled()) {
                postButton.setVisibility(View.GONE);
            }
            if (!timelineConfig.isCameraEnabled()) {
                cameraButton.setVisibility(View.GONE);
            }
            if (!timelineConfig.isVideoEnabled()) {
                videoButton.setVisibility(View.GONE);
            }
            adminButton.setVisibility(View.GONE);;
        }
    }

    @Override
    public void setupListeners() {
        // The listeners and visibility checks use the button fields, so bindViews must have run
        // before this.
        initFabListeners();
        updateFabVisibility();
    }

    @Override
    public void bindViews() {
        // The view lookups need getView() to be non-null, so this runs only after the layout has
        // been inflated.
        bottomSheet = (BottomSheetLayout) getView().findViewById(R.id.bottomsheet);
        postButton = (FloatingActionButton) getView().findViewById(R.id.post_btn);
        cameraButton = (FloatingActionButton) getView().findViewById(R.id.camera_btn);
        videoButton = (FloatingActionButton) getView().findViewById(R.id.video_btn);
        adminButton = (FloatingActionButton) getView().findViewById(R.id.admin_btn);
        overlayView = getView().findViewById(R.id.overlay);
        actionsMenu = (FloatingActionsMenu) getView().findViewById(R.id.timeline_posts);
        loadingContainer = getView().findViewById(R.id.loading_container);
        // Hidden from the start; refreshViews hides it again after loads.
        loadingContainer.setVisibility(View.GONE);
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void applyTheme() {
        // Styles the root container with two empty lists, then colors the menu: primary color for
        // backgrounds, accent color for the plus sign and the tinted icons.
        getViewStyler().styleContainer(getView(), new ArrayList<>(), new ArrayList<>());
        actionsMenu.setmAddButtonColorNormal(getViewStyler().getPrimaryColor());
        actionsMenu.setmAddButtonPlusColor(getViewStyler().getAccentColor());

        postButton.setColorNormal(getViewStyler().getPrimaryColor());
        postButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), BitmapUtils.tintedIcon(
                getActivity(),
                R.drawable.floating_post,
                getViewStyler().getAccentColor())));

        adminButton.setColorNormal(getViewStyler().getPrimaryColor());
        adminButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), BitmapUtils.tintedIcon(
                getActivity(),
                R.drawable.floating_admin,
                getViewStyler().getAccentColor())));

        cameraButton.setColorNormal(getViewStyler().getPrimaryColor());
        cameraButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), BitmapUtils.tintedIcon(
                getActivity(),
                R.drawable.floating_camera,
                getViewStyler().getAccentColor())));

        videoButton.setColorNormal(getViewStyler().getPrimaryColor());
        videoButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), BitmapUtils.tintedIcon(
                getActivity(),
                R.drawable.floating_video,
                getViewStyler().getAccentColor())));

        // Button titles come from the label set, so they follow the app's configured wording.
        postButton.setTitle(getLabels().get("timeline.labels.message"));
        cameraButton.setTitle(getLabels().get("timeline.labels.photo"));
        videoButton.setTitle(getLabels().get("timeline.labels.video"));
        adminButton.setTitle(getLabels().get("timeline.labels.admin"));
    }

    /**
     * Names the file with a random UUID plus .png, for example a3f…e1.png, in the given directory.
     * mkdirs creates missing parent directories, and createNewFile makes the empty file that
     * FileProvider then exposes to the camera.
     */
    private File createImageFile(File dir) throws IOException {
        String uuid = UUID.randomUUID().toString();
        File file = new File(dir, uuid + ".png");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Writes the decoded bitmap into the app's cache directory and points imageFile at the new
     * file. createTempFile adds a random number after the UUID prefix and appends the suffix
     * exactly as given. It returns the same bitmap it was given.
     */
    private Bitmap saveBitmapToCache(Bitmap bitmap) throws IOException {
        Activity activity = getActivity();
        assert activity != null;
        File cacheDir = activity.getCacheDir();
        File temp = File.createTempFile(UUID.randomUUID().toString(), "png", cacheDir);
        FileUtils.saveBitmap(bitmap, temp);
        String path = temp.getPath();
        imageFile = new File(path);
        return bitmap;
    }

    /**
     * Reloads the feed. Each branch first calls the callback's onComplete, on success and on error
     * alike, and touches the list only on success. With a callback, the adapter's items are
     * replaced wholesale; without one, they go through showNewItems, and a pending post is shown
     * if pendingRefresh is set.
     */
    public void refresh(final RefreshCallback callback) {
        // Nothing to refresh before the first load has made the list.
        if (adapter == null)
            return;
        if (hashtag != null) {
            assert timelineRepository != null;
            // Tag-filtered reload: the two empty strings are passed as they stand, along with the
            // hashtag.
            timelineRepository.load("", "", hashtag, new ResultCallback<TimelineItems>() {
                @Override
                public void onError(List<String> errors) {
                    refreshViews();

                    if (callback != null)
                        callback.onComplete();
                }

                @Override
                public void onSuccess(TimelineItems data) {
                    // This branch hides the loading container on both outcomes before updating the
                    // list.
                    refreshViews();

                    if (callback != null)
                        callback.onComplete();
                    if (callback != null)
                        adapter.replaceItems(data);
                    else {
                        adapter.showNewItems(data);
                        if (pendingRefresh) {
                            adapter.showPendingItems();
                            pendingRefresh = false;
                        }
                    }

                }
            });
        }
        else {
            assert timelineRepository != null;
            // Unfiltered reload: the first load's success only signals completion. Its data is not
            // used; a second load through a Callback delivers the items that go to the adapter.
            timelineRepository.load(new ResultCallback<TimelineItems>() {
                @Override
                public void onError(List<String> errors) {
                    if (callback != null)
                        callback.onComplete();
                }

                @Override
                public void onSuccess(TimelineItems data) {
                    if (callback != null)
                        callback.onComplete();

                    // The Callback is bound to the fragment, and its onResult applies the same
                    // replace or show-new rule as the tag-filtered branch.
                    timelineRepository.load(new Callback<TimelineItems>(TimelineFragment.this) {
                        @Override
                        public void onResult(boolean fromCache, TimelineItems timelineItems) {
                            if (callback != null)
                                adapter.replaceItems(timelineItems);
                            else {
                                adapter.showNewItems(timelineItems);
                                if (pendingRefresh) {
                                    adapter.showPendingItems();
                                    pendingRefresh = false;
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
