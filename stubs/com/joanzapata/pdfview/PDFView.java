package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for android-pdfview: shows one page of a PDF from the assets, rendered with the
 * platform PdfRenderer. Where the platform can't render PDFs (Robolectric has no PdfRenderer), a
 * page shows as a plain white sheet of the page's proportions, and the pages are counted from the
 * file. With swipe enabled, a horizontal fling moves to the next or previous page.
 */
public class PDFView extends ImageView {

    private File file;
    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled = true;
    private float downX;

    public PDFView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Page numbers start at 0 here; out-of-range pages are clamped. */
    public void jumpTo(int page) {
        if (file == null || pageCount == 0) return;
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pageCount = renderer.getPageCount();
            PdfRenderer.Page shown = renderer.openPage(currentPage);
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, width * shown.getHeight() / Math.max(1, shown.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            shown.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            shown.close();
            setImageBitmap(bitmap);
        } catch (LinkageError e) {
            setImageBitmap(plainPage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The file as text, to read its page objects where no renderer can. */
    private String source() throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** A white sheet with a grey edge, of the first page's proportions (its MediaBox). */
    private Bitmap plainPage() {
        float pageWidth = 595, pageHeight = 842;
        try {
            java.util.regex.Matcher box = java.util.regex.Pattern.compile(
                    "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(source());
            if (box.find()) {
                pageWidth = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                pageHeight = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = Math.max(1, (int) (width * pageHeight / Math.max(1, pageWidth)));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        int edge = Math.max(1, width / 200);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.clipRect(edge, edge, width - edge, height - edge);
        canvas.drawColor(Color.WHITE);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                jumpTo(dx < 0 ? currentPage + 1 : currentPage - 1);
            }
            return true;
        }
        return true;
    }

    private void open(String assetName, int firstPage) {
        try {
            File out = new File(getContext().getCacheDir(), "pdfview_" + Math.abs(assetName.hashCode()) + ".pdf");
            try (InputStream in = getContext().getAssets().open(assetName);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
            }
            file = out;
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                 PdfRenderer renderer = new PdfRenderer(fd)) {
                pageCount = renderer.getPageCount();
            } catch (LinkageError e) {
                java.util.regex.Matcher page = java.util.regex.Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(source());
                pageCount = 0;
                while (page.find()) pageCount++;
            }
            jumpTo(firstPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage = 1;
        private boolean swipe = true;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /** 1-based, as in the original library. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** The stand-in draws no minimap, so either value shows the page alone. */
        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.swipe = enableSwipe;
            return this;
        }

        public void load() {
            swipeEnabled = swipe;
            open(assetName, defaultPage - 1);
        }
    }
}
