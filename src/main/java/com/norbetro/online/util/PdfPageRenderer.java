package com.norbetro.online.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;

/**
 * Draws one page of a PDF into a bitmap of the given width (the height follows the page's
 * proportions), on a white ground. Written in Java: the Kotlin build's class reader cannot see the
 * members of PdfRenderer.Page.
 */
public final class PdfPageRenderer {

    private PdfPageRenderer() {
    }

    public static Bitmap renderPage(PdfRenderer renderer, int index, int width) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }
}
