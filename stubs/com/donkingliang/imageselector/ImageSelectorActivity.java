// Stand-in for the ImageSelector fork (com.donkingliang.imageselector, not served here): the
// picker screen, as a small working replacement. It lists the images of the device's media store,
// newest first, in a grid; a tap on an image's corner mark (or on the image, when preview is off)
// chooses it, a tap on the image opens RvPreviewActivity. The confirm button hands the chosen
// file paths to the OnSelectCompleteListener, which returns the result intent.
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.entry.Image;
import com.donkingliang.imageselector.entry.RequestConfig;
import com.donkingliang.imageselector.utils.ImageSelector;

import java.util.ArrayList;

/**
 * openActivity parks the config and listener in static fields that onCreate takes and then clears,
 * so each launch reads the values given just before it; without a config, onCreate uses a default
 * RequestConfig. loadImages queries the media store on a background thread and swaps the result
 * into images on the UI thread; a refused storage permission leaves the grid empty. toggle keeps
 * the chosen list: a second tap removes an image, single mode replaces the choice, and a positive
 * maxSelectCount caps it with a toast. updateConfirm then enables the button and appends the
 * count, for example (2/9) for two of nine. onActivityResult redraws after the preview, and
 * confirms when its result carries is_confirm. confirm turns the choice into file paths and leaves
 * the exit to the listener, or exits at once when there is none.
 */
public class ImageSelectorActivity extends AppCompatActivity {
    private static final int REQUEST_PREVIEW = 18;

    private static RequestConfig tempConfig;
    private static ImageSelector.OnSelectCompleteListener tempListener;

    private RequestConfig config;
    private ImageSelector.OnSelectCompleteListener listener;
    private final ArrayList<Image> images = new ArrayList<>();
    private final ArrayList<Image> selected = new ArrayList<>();
    private Button confirm;
    private ImageAdapter adapter;

    public static void openActivity(Activity activity, int requestCode, RequestConfig config,
                                    ImageSelector.OnSelectCompleteListener listener) {
        tempConfig = config;
        tempListener = listener;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = tempConfig != null ? tempConfig : new RequestConfig();
        tempConfig = null;
        listener = tempListener;
        tempListener = null;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        confirm = new Button(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmParams.gravity = Gravity.END;
        root.addView(confirm, confirmParams);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateConfirm();
        loadImages();
    }

    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Image> found = new ArrayList<>();
                Uri store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                try (Cursor cursor = getContentResolver().query(store, columns, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                    while (cursor != null && cursor.moveToNext()) {
                        found.add(new Image(cursor.getString(1), ContentUris.withAppendedId(store, cursor.getLong(0))));
                    }
                } catch (SecurityException e) {
                    // Without the storage permission the list stays empty.
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void toggle(Image image) {
        if (selected.contains(image)) {
            selected.remove(image);
        } else if (config.isSingle) {
            selected.clear();
            selected.add(image);
        } else if (config.maxSelectCount > 0 && selected.size() >= config.maxSelectCount) {
            Toast.makeText(this, getString(R.string.tip_select_image_exceed, config.maxSelectCount), Toast.LENGTH_SHORT).show();
        } else {
            selected.add(image);
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        confirm.setEnabled(!selected.isEmpty());
        String text = getString(R.string.selector_send);
        if (!config.isSingle && !selected.isEmpty()) {
            text += config.maxSelectCount > 0 ? "(" + selected.size() + "/" + config.maxSelectCount + ")"
                    : "(" + selected.size() + ")";
        }
        confirm.setText(text);
    }

    private void confirm() {
        if (selected.isEmpty()) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Image image : selected) {
            paths.add(image.getPath());
        }
        final Intent intent = new Intent();
        Runnable exitWithResult = new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        if (listener != null) {
            listener.onSelectComplete(this, intent, paths, exitWithResult);
        } else {
            exitWithResult.run();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PREVIEW) {
            // The preview changes the chosen list in place.
            updateConfirm();
            adapter.notifyDataSetChanged();
            if (data != null && data.getBooleanExtra("is_confirm", false)) {
                confirm();
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                int size = parent.getWidth() / 3;
                cell = new FrameLayout(ImageSelectorActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 240));
                ImageView picture = new ImageView(ImageSelectorActivity.this);
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picture.setBackgroundColor(Color.LTGRAY);
                cell.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView mark = new ImageView(ImageSelectorActivity.this);
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                mark.setPadding(padding, padding, padding, padding);
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            final Image image = images.get(position);
            ImageView picture = (ImageView) cell.getChildAt(0);
            ImageView mark = (ImageView) cell.getChildAt(1);
            Glide.with(ImageSelectorActivity.this).load(image.getUri()).into(picture);
            mark.setImageResource(selected.contains(image) ? R.drawable.icon_image_select : R.drawable.icon_image_un_select);
            mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(image);
                }
            });
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (config.canPreview) {
                        RvPreviewActivity.openActivity(false, ImageSelectorActivity.this, images, selected,
                                config.isSingle, config.maxSelectCount, position, config.canEdit, config.savePath, "");
                    } else {
                        toggle(image);
                    }
                }
            });
            return cell;
        }
    }
}
