/*
 * Stand-in for AndroidPdfViewer's PDFView (the library is an AAR on JitPack, which no served
 * registry has). Only the members the app calls. It is a plain view: load() reads the file,
 * counts its page objects and takes the first page's MediaBox, reports them to
 * onInitiallyRendered, and the view then shows the file name, the current page and the page
 * count as text instead of rendering the pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s+([-0-9.]+)\\s*\\]");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private File file;
    private int pageCount;
    private int currentPage;
    private float pageWidth;
    private float pageHeight;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Redraws the view (the stand-in draws the page's name and number, not the page). */
    public void fitToWidth() {
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (file != null) {
            canvas.drawText(file.getName() + "  " + (currentPage + 1) + " / " + pageCount, 20, 40, paint);
        }
    }

    private void load(File file, int defaultPage, OnRenderListener onRenderListener) {
        this.file = file;
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int off = 0;
                int read;
                while (off < data.length && (read = in.read(data, off, data.length - off)) != -1) {
                    off += read;
                }
            } finally {
                in.close();
            }
            String content = new String(data, "ISO-8859-1");
            int pages = 0;
            Matcher pageMatcher = PAGE.matcher(content);
            while (pageMatcher.find()) {
                pages++;
            }
            pageCount = pages;
            Matcher box = MEDIA_BOX.matcher(content);
            if (box.find()) {
                pageWidth = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                pageHeight = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
            }
        } catch (IOException e) {
            Log.e("PDFView", "load failed", e);
            return;
        }
        // a page outside the document falls back to the nearest one
        currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
        invalidate();
        if (onRenderListener != null) {
            onRenderListener.onInitiallyRendered(pageCount, pageWidth, pageHeight);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 0;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /** Swiping between pages is not drawn here. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public void load() {
            PDFView.this.load(file, defaultPage, onRenderListener);
        }
    }
}
