package com.belvodex.board.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import dalvik.system.CloseGuard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the PDF writer behind android.graphics.pdf.PdfDocument, whose native code
 * Robolectric's graphics runtime doesn't have (there every PdfDocument says "document is
 * closed!"): a Robolectric shadow, registered in robolectric.properties. Each page is drawn on a
 * bitmap of its size; writeTo writes a plain PDF with one page per finished page, in order, each
 * showing its bitmap as an RGB image.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument real;
    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap drawing;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        // No check that the previous page was finished or the document is open, unlike
        // PdfDocument, which throws IllegalStateException.
        drawing = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        Constructor<PdfDocument.Page> page =
                PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(drawing), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The page argument is ignored and the last started bitmap is kept, while PdfDocument
        // throws for a page that isn't its current one.
        pages.add(drawing);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap bitmap = pages.get(i);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height
                    + "] /Resources << /XObject << /Picture " + (5 + 3 * i) + " 0 R >> >> /Contents "
                    + (4 + 3 * i) + " 0 R >>", null);
            byte[] show = ("q " + width + " 0 0 " + height + " 0 0 cm /Picture Do Q").getBytes(StandardCharsets.ISO_8859_1);
            object(pdf, offsets, "<< /Length " + show.length + " >>", show);
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(rgb);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = bitmap.getPixel(x, y);
                    deflater.write(new byte[] {(byte) (pixel >> 16), (byte) (pixel >> 8), (byte) pixel});
                }
            }
            deflater.close();
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size()
                    + " >>", rgb.toByteArray());
        }
        int start = pdf.size();
        StringBuilder xref = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            xref.append(String.format("%010d 00000 n \n", offset));
        }
        xref.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        pdf.write(xref.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(pdf.toByteArray());
    }

    /** Writes the next numbered object: a dictionary, and the stream that follows it, if any. */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream)
            throws IOException {
        offsets.add(pdf.size());
        pdf.write((offsets.size() + " 0 obj\n" + dictionary + "\n").getBytes(StandardCharsets.ISO_8859_1));
        if (stream != null) {
            pdf.write("stream\n".getBytes(StandardCharsets.ISO_8859_1));
            pdf.write(stream);
            pdf.write("\nendstream\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        pdf.write("endobj\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    @Implementation
    protected void close() {
        ReflectionHelpers.<CloseGuard>getField(real, "mCloseGuard").close();
    }
}
