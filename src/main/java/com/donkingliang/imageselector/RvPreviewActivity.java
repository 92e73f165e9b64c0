/*
 * A full-screen image previewer: a horizontal, page-snapping list shows one image at a time, and a
 * strip below it shows the current selection. Callers go through the static openActivity methods,
 * which park the image lists and listener in static fields; onCreate moves them into instance
 * fields and clears the statics, so each launch must be followed by its own onCreate. Scrolling
 * and the select toggle both end in changeSelect, which keeps the select icon, the send button and
 * the strip in step with mSelectImages. An optional external editor can replace the current
 * image's file, and the confirm button either hands the edited images to a listener or finishes
 * with result code 18.
 */
package com.donkingliang.imageselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.adapter.BottomPreviewAdapter;
import com.donkingliang.imageselector.adapter.PreviewImageAdapter;
import com.donkingliang.imageselector.entry.Image;
import com.donkingliang.imageselector.entry.RequestConfig;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.VersionUtils;
import com.donkingliang.imageselector.utils.Watermark;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RvPreviewActivity extends AppCompatActivity {

    /**
     * Request code for the external photo editor; onActivityResult acts only on results carrying
     * this code.
     */
    public static final int REQUEST_IMG_EDIT = 5680;

    /**
     * Intent key set when the launcher is not ImageSelectorActivity; it switches the confirm
     * button to the listener path.
     */
    private static final String EXTRA_IS_OTHER_PREVIEW = "isOtherPreview";

    /**
     * Static hand-off slots: openActivity fills them and onCreate reads and nulls them, because
     * the lists travel outside the Intent.
     */
    private static ArrayList<Image> tempImages;
    private static ArrayList<Image> tempSelectImages;
    private static ImageSelector.OnPreviewCompleteListener tempListener;

    /**
     * Every image that can be paged through; the scroll listener and onActivityResult mutate these
     * Image objects in place.
     */
    private ArrayList<Image> mImages;
    /**
     * The same list object the launcher passed in, so selection changes made here are visible to
     * that caller; the bottom strip's adapter is also handed this list.
     */
    private ArrayList<Image> mSelectImages;
    private ImageSelector.OnPreviewCompleteListener mListener;
    private boolean isSingle;
    private boolean isPreview;
    private boolean canEdit;
    /**
     * Zero or less means no limit, because clickSelect and setSelectImageCount only enforce or
     * show the limit when it is above zero.
     */
    private int mMaxCount;
    private LinearLayoutManager linearLayoutManager;

    private TextView tvIndicator;
    private TextView tvConfirm;
    private RecyclerView recyclerView;
    private RecyclerView bottomRecycleview;
    private FrameLayout btnConfirm;
    private TextView tvSelect;
    private TextView tvEditPhoto;
    private RelativeLayout rlBottomBar;
    private RelativeLayout rlTopBar;
    private View line;

    /**
     * Flipped by showBar and hideBar; a tap on an image reads it to decide which one to call.
     */
    private boolean isShowBar = true;
    /**
     * Reported by finish as the is_confirm extra; only the confirm button sets it.
     */
    private boolean isConfirm = false;
    private boolean isOtherPreview = false;
    private String savePath = null;
    /**
     * Target path built for the current edit; onActivityResult reads it back, so it must hold the
     * last path sent to the editor.
     */
    private String editedSavePath = null;

    private BitmapDrawable mSelectDrawable;
    private BitmapDrawable mUnSelectDrawable;

    /**
     * Indexes into mImages of images changed by the editor; a set, so editing one image twice
     * counts it once.
     */
    private Set<Integer> mEditedPosSet;

    private BottomPreviewAdapter bottomPreviewAdapter;

    private PreviewImageAdapter previewImageAdapter;
    private String watermark = null;

    /**
     * Launches with request code 18, the same number finish uses as its result code.
     */
    public static void openActivity(boolean isPreview, Activity activity, ArrayList<Image> images, ArrayList<Image> selectImages, boolean isSingle, int maxSelectNum, int defaultPreviewPosition, boolean canEdit, String savePath, String watermark) {
        tempImages = images;
        tempSelectImages = selectImages;

        Intent intent = new Intent(activity, RvPreviewActivity.class);
        intent.putExtra("max_select_count", maxSelectNum);
        intent.putExtra("is_single", isSingle);
        intent.putExtra("position", defaultPreviewPosition);
        intent.putExtra("isPreview", isPreview);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("IMAGE_SAVE_PATH", savePath);
        intent.putExtra("WATERMARK", watermark);
        // Launches from ImageSelectorActivity leave the flag unset, so onCreate reads its default
        // of false.
        if (!(activity instanceof ImageSelectorActivity)) {
            intent.putExtra(EXTRA_IS_OTHER_PREVIEW, true);
        }
        activity.startActivityForResult(intent, 18);
    }

    public static void openActivity(Activity activity,
                                    ArrayList<Image> images,
                                    int defaultPreviewPosition,
                                    RequestConfig config,
                                    ImageSelector.OnPreviewCompleteListener listener) {
        // Only this overload sets the listener; the other leaves whatever the static slot holds.
        tempListener = listener;
        // A copy of the list is passed as the selection, so every image starts selected. The
        // empty watermark means none is drawn.
        openActivity(true,
                activity,
                images,
                new ArrayList<>(images),
                config.isSingle,
                config.maxSelectCount,
                defaultPreviewPosition,
                config.canEdit,
                config.savePath,
                "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv_preview);
        // Lets content extend into the display cutout on the short edges.
        if (VersionUtils.isAndroidP()) {
            //设置允许使用刘海屏区域
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(params);
        }
        // Layout-fullscreen lets the images draw under the status bar; initView then pushes the
        // top bar down by the status bar's height.
        setStatusBarVisible(true);

        // The lists must be taken before initView, which reads mSelectImages.size() and hands the
        // list to the strip adapter.
        mImages = tempImages;
        tempImages = null;

        mSelectImages = tempSelectImages;
        tempSelectImages = null;

        mListener = tempListener;
        tempListener = null;

        mEditedPosSet = new HashSet<>();

        Intent intent = getIntent();
        mMaxCount = intent.getIntExtra("max_select_count", 0);
        isSingle = intent.getBooleanExtra("is_single", false);
        isPreview = intent.getBooleanExtra("isPreview", false);
        canEdit = intent.getBooleanExtra("canEdit", false);
        savePath = intent.getStringExtra("IMAGE_SAVE_PATH");
        isOtherPreview = intent.getBooleanExtra(EXTRA_IS_OTHER_PREVIEW, false);
        watermark = intent.getStringExtra("WATERMARK");
        // The watermark is drawn only when the extra is non-empty.
        if (!TextUtils.isEmpty(watermark)) {
            //设置水印
            Watermark.getInstance().show(this, watermark);
        }

        Resources resources = getResources();
        Bitmap ok_dt = BitmapFactory.decodeResource(resources, R.drawable.icon_image_select);
        mSelectDrawable = new BitmapDrawable(resources, ok_dt);
        // Bounds are needed because setCompoundDrawables draws nothing for a drawable without
        // bounds.
        mSelectDrawable.setBounds(0, 0, ok_dt.getWidth(), ok_dt.getHeight());

        Bitmap unSelect_dt = BitmapFactory.decodeResource(resources, R.drawable.icon_image_un_select);
        mUnSelectDrawable = new BitmapDrawable(resources, unSelect_dt);
        mUnSelectDrawable.setBounds(0, 0, unSelect_dt.getWidth(), unSelect_dt.getHeight());

        setStatusBarColor();

        // Order matters: initView creates bottomPreviewAdapter, which initListener registers a
        // click handler on, and initViewPager must set the adapter before the scroll below.
        initView();

        initListener();

        initViewPager();

        // The stored position is zero-based and the label one-based: position 2 of 5 images shows
        // "3/5". mImages must be non-empty and the position in range, or the get below throws.
        tvIndicator.setText(intent.getIntExtra("position", 0) + 1 + "/" + mImages.size());
        changeSelect(mImages.get(intent.getIntExtra("position", 0)));
        recyclerView.scrollToPosition(intent.getIntExtra("position", 0));
        if (isPreview) {
            // In preview mode the strip starts at its first item.
            bottomRecycleview.scrollToPosition(0);
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv_preview);
        tvIndicator = findViewById(R.id.tv_indicator);
        tvConfirm = findViewById(R.id.tv_confirm);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvSelect = findViewById(R.id.tv_select);
        tvEditPhoto = findViewById(R.id.tv_edit_photo);
        rlTopBar = findViewById(R.id.rl_top_bar);
        rlBottomBar = findViewById(R.id.rl_bottom_bar);
        bottomRecycleview = findViewById(R.id.bottom_recycleview);
        line = findViewById(R.id.line);

        //预览图片底部添加固定图片列表
        bottomRecycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // With nothing selected the strip and its divider are hidden; clickSelect shows them again
        // once something is selected.
        if (mSelectImages.size() == 0) {
            bottomRecycleview.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        bottomPreviewAdapter = new BottomPreviewAdapter(this, mSelectImages);
        bottomRecycleview.setAdapter(bottomPreviewAdapter);

        RelativeLayout.LayoutParams topLp = (RelativeLayout.LayoutParams) rlTopBar.getLayoutParams();
        // Falls back to a zero margin when the platform dimension is not found.
        topLp.topMargin = getStatusBarHeight(RvPreviewActivity.this);
        rlTopBar.setLayoutParams(topLp);

    }

    private void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before either path so that finish, if it runs, reports a confirmed exit.
                isConfirm = true;
                if (isOtherPreview) {
                    final Intent intent = new Intent();
                    ArrayList<Image> newImages = new ArrayList<>();
                    // Only edited images are passed on, in the set's iteration order; with no
                    // edits the list is empty.
                    for (int pos : mEditedPosSet) {
                        newImages.add(mImages.get(pos));
                    }
                    // With no listener this branch does nothing and the screen stays open.
                    if (mListener != null) {
                        mListener.onPreviewComplete(RvPreviewActivity.this, intent, newImages, new Runnable() {
                            @Override
                            public void run() {
                                RvPreviewActivity.this.setResult(RESULT_OK, intent);
                                // Calling the superclass finish skips this class's finish, so the
                                // RESULT_OK and intent set just above are not overwritten with
                                // code 18.
                                RvPreviewActivity.super.finish();
                            }
                        });
                    }
                } else {
                    finish();
                }
            }
        });

        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSelect();
            }
        });

        tvEditPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEditPhotoForResult();
            }
        });

        bottomPreviewAdapter.setOnItemClcikLitener(new BottomPreviewAdapter.OnItemClcikLitener() {
            @Override
            public void OnItemClcik(int position, Image data) {
                List<Image> images = previewImageAdapter.getData();
                // Preview mode finds the tapped image by equals in the pager data and
                // smooth-scrolls to each matching index.
                if (isPreview) {
                    bottomPreviewAdapter.setCurrentItem(data);
                    for (int i = 0; i < images.size(); i++) {
                        if (images.get(i).equals(data)) {
                            recyclerView.smoothScrollToPosition(i);
                        }
                    }
                } else {
                    // Otherwise the index recorded on the Image by the scroll listener is used.
                    // For example, a recorded index of 4 with only 3 images in the pager returns
                    // early, skipping the strip refresh.
                    int pos = mSelectImages.get(position).getPosition();
                    if (pos > images.size() - 1) {
                        return;
                    }
                    Image image = images.get(pos);
                    // Identity check: the pager must hold this exact object at that index, or the
                    // user is told the image is not in this directory.
                    if (mSelectImages.get(position) == image) {
                        recyclerView.scrollToPosition(mSelectImages.get(position).getPosition());
                        tvSelect.setCompoundDrawables(mSelectDrawable, null, null, null);
                        tvIndicator.setText(pos + 1 + "/" + mImages.size());
                        bottomPreviewAdapter.setCurrentItem(data);
                    } else {
                        Toast.makeText(RvPreviewActivity.this, "不在该目录", Toast.LENGTH_SHORT).show();
                    }
                }

                // Reached by both branches unless the bounds check returned early.
                bottomPreviewAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViewPager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Kept so the scroll listener, clickSelect and the edit paths can ask which page is
        // showing.
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        previewImageAdapter = new PreviewImageAdapter(this, mImages);
        recyclerView.setAdapter(previewImageAdapter);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        // Snapping settles on one whole image per swipe, so a single item is fully visible at
        // rest.
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        previewImageAdapter.setOnItemClcikLitener(new PreviewImageAdapter.OnItemClcikLitener() {
            @Override
            public void OnItemClcik(PreviewImageAdapter previewImageAdapter, View view, int position) {
                if (isShowBar) {
                    hideBar();
                } else {
                    showBar();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only once scrolling stops, when the snapped page is the last visible item;
                // after swiping from page 0 to 1 this reads 1 and shows "2/N".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    Image visibleImage = mImages.get(lastVisiblePosition);
                    // Records the index on the Image so a tap on it in the strip can scroll back
                    // here.
                    visibleImage.setPosition(lastVisiblePosition);
                    tvIndicator.setText(lastVisiblePosition + 1 + "/" + mImages.size());
                    changeSelect(mImages.get(lastVisiblePosition));
                }
            }
        });
    }

    /**
     * 重置状态栏的颜色
     */
    private void setStatusBarColor() {
        if (VersionUtils.isAndroidL()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_status_bar));
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its size in pixels,
     * or 0 when it is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //设置状态栏是否可见
    private void setStatusBarVisible(boolean isVisible) {
        // Without the fullscreen flag the status bar shows over content laid out beneath it; with
        // it, the status bar is hidden too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isVisible) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * The status bar comes back first, and 100 ms later both bars slide from their current offset
     * back to 0 over 300 ms.
     */
    private void showBar() {
        isShowBar = true;

        setStatusBarVisible(true);
        rlTopBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rlTopBar != null) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rlTopBar, "translationY", rlTopBar.getTranslationY(), 0);
                    animator.setDuration(300);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            if (rlTopBar != null) {
                                rlTopBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    animator.start();

                    ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(rlBottomBar, "translationY", rlBottomBar.getTranslationY(), 0);
                    bottomAnim.setDuration(300);
                    bottomAnim.start();
                }
            }
        }, 100);
    }

    /**
     * Slides the top bar up by its own height and the bottom bar down by its own: a 120-pixel top
     * bar moves from 0 to -120.
     */
    private void hideBar() {
        isShowBar = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(rlTopBar, "translationY", 0, -rlTopBar.getHeight());
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (rlTopBar != null) {
                    rlTopBar.setVisibility(View.GONE);
                    rlTopBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setStatusBarVisible(false);
                        }
                    }, 5);
                }
            }
        });
        animator.start();

        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(rlBottomBar, "translationY", 0, rlBottomBar.getHeight());
        bottomAnim.setDuration(300);
        bottomAnim.start();
    }

    /**
     * Editing needs savePath to name an existing file or folder; otherwise, or if building the
     * File throws, nothing happens.
     */
    private void startEditPhotoForResult() {
        if (TextUtils.isEmpty(savePath)) {
            return;
        }
        File saveFile;
        try {
            saveFile = new File(savePath);
            if (!saveFile.exists()) {
                return;
            }
        } catch (Exception e) {
            Log.d("---", "---savePath exception: " + e.getMessage());
            return;
        }
        Log.d("---", "---savePath: " + savePath);
        // The last visible item is the page being shown, since the pager snaps.
        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        Image visibleImage = mImages.get(lastVisiblePosition);
        String action = "com.donkingliang.imageselector.intent.action.EDIT_PHOTO";
        Intent intent = new Intent(action);

        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
        Log.d("---", "---activity； " + activities.size());
        // Uses the first activity that handles the edit action; if none does, no editor opens and
        // editedSavePath is unchanged.
        if (!activities.isEmpty()) {
            ResolveInfo primaryInfo = activities.get(0);
            // Each edit gets a fresh name, the current milliseconds plus "_edit", inside savePath,
            // which is treated as a folder.
            editedSavePath = saveFile.getPath() + File.separator + System.currentTimeMillis() + "_edit";
            Log.d("---", "---editpath； " + editedSavePath + "   " + visibleImage.getPath() + "  " + visibleImage.getUri().toString());
            intent.setComponent(new ComponentName(primaryInfo.activityInfo.packageName, primaryInfo.activityInfo.name));
            intent.putExtra("IMAGE_URI", visibleImage.getUri());
            intent.putExtra("IMAGE_SAVE_PATH", editedSavePath);
            startActivityForResult(intent, REQUEST_IMG_EDIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMG_EDIT) {
            // Takes the page as it is now, so the pager should still show the image that was sent
            // to the editor.
            int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            Image originImage = mImages.get(lastVisiblePosition);
            File saveFile = new File(editedSavePath);
            // The Image object is changed in place, so any list holding the same object, the
            // selection included, now points at the edited file.
            originImage.setPath(editedSavePath);
            originImage.setUri(Uri.fromFile(saveFile));
            previewImageAdapter.notifyItemChanged(lastVisiblePosition);
            mEditedPosSet.add(lastVisiblePosition);
            // indexOf gives -1 when the image is not selected, and then the strip is left alone.
            int secondSelectPos = mSelectImages.indexOf(originImage);
            if (secondSelectPos >= 0) {
                bottomPreviewAdapter.notifyItemChanged(secondSelectPos);
            }
        }
    }

    /**
     * Toggles the image on the first visible page, which after snapping is the current one. In
     * single mode a new pick replaces the selection; otherwise adding stops at mMaxCount, so with
     * a limit of 9 and 9 selected a toast shows and nothing is added.
     */
    private void clickSelect() {
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (mImages != null && mImages.size() > firstVisiblePosition) {
            Image image = mImages.get(firstVisiblePosition);
            if (mSelectImages.contains(image)) {
                mSelectImages.remove(image);
            } else {
                if (isSingle) {
                    mSelectImages.clear();
                    mSelectImages.add(image);
                } else {
                    if (mMaxCount > 0 && mSelectImages.size() >= mMaxCount) {
                        Toast.makeText(this, getString(R.string.tip_select_image_exceed, mMaxCount), Toast.LENGTH_SHORT).show();
                    } else {
                        mSelectImages.add(image);
                    }
                }
            }
            bottomPreviewAdapter.referesh(mSelectImages);
            bottomPreviewAdapter.notifyDataSetChanged();
            changeSelect(image);
        }
        // Strip visibility is updated even when no image was toggled.
        if (mSelectImages.size() > 0) {
            bottomRecycleview.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            bottomRecycleview.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the select icon and the send button, then marks only this image as checked among the
     * selected ones. The image is marked even when it is not selected, and the strip scrolls to it
     * only when it is.
     */
    private void changeSelect(Image image) {
        Drawable drawable;
        if (mSelectImages.contains(image)) {
            drawable = mSelectDrawable;
        } else {
            drawable = mUnSelectDrawable;
        }
        tvSelect.setCompoundDrawables(drawable, null, null, null);
        setSelectImageCount(mSelectImages.size());
        for (Image img : mSelectImages) {
            img.setChecked(false);
        }
        image.setChecked(true);
        bottomPreviewAdapter.referesh(mSelectImages);
        bottomPreviewAdapter.notifyDataSetChanged();
        if (mSelectImages.contains(image)) {
            bottomRecycleview.smoothScrollToPosition(mSelectImages.indexOf(image));
        }
    }

    /**
     * Disables sending at zero. In multi mode the label adds the count, with the limit when there
     * is one: 3 of 9 reads as the send text plus "(3/9)", or "(3)" with no limit.
     */
    private void setSelectImageCount(int count) {
        if (count == 0) {
            btnConfirm.setEnabled(false);
            tvConfirm.setText(R.string.selector_send);
        } else {
            btnConfirm.setEnabled(true);
            if (isSingle) {
                tvConfirm.setText(R.string.selector_send);
            } else {
                if (mMaxCount > 0) {
                    tvConfirm.setText(getString(R.string.selector_send) + "(" + count + "/" + mMaxCount + ")");
                } else {
                    tvConfirm.setText(getString(R.string.selector_send) + "(" + count + ")");
                }
            }
        }
    }

    /**
     * Back, and confirm outside other-preview mode, end here with result code 18, not RESULT_OK,
     * plus the is_confirm flag.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("is_confirm", isConfirm);
        setResult(18, data);
        super.finish();
    }

}
