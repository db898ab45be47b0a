/*
 * Stand-in for AndroidPdfViewer's render listener (the library is an AAR on JitPack, which no
 * served registry has). PDFView calls it once the document is loaded.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
