/*
 * Tests the page browser grid: its thumbnails, jumping to a page with a tap, and exporting or
 * deleting pages ticked in select mode. All tests but the scrolling one start from drawThreePages:
 * lines at y 100, 200 and 300 on the backgrounds in BACKS, with index 2 shown. assertShows maps an
 * index to the page whose drawing it must hold, checking the index, the background and that
 * exactly one of the three lines is inked. select waits for every page's source file before
 * ticking, and pdfPages waits for the file and for saving to end before counting pages.
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.core.PageManager;
import com.belvodex.board.stubs.Host;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 8: the page browser: thumbnails, jumps, and chosen pages exported or deleted. */
public class PageBrowserTest extends BoardTest {
    /**
     * COLORS[i] and BACKS[i] pair up: clicking COLORS[i] must give BACKS[i] as the background.
     */
    private static final int[] COLORS = {R.id.blueColor, R.id.yellowColor, R.id.greenColor};
    private static final int[] BACKS = {0xFF0773CB, 0xFFE8E800, 0xFF003E00};
    /**
     * Set by drawThreePages or by the test itself, and read by select, pdfPages and assertShows,
     * so it must be set before any of them runs.
     */
    private PageManager pages;

    /** Three pages, page i with a line at y 100 + 100 i on its own background; page 2 is shown. */
    private void drawThreePages() throws Exception {
        pages = app.getPageManager();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                // From the second round on a page is added first, so round i draws on index i.
                tap(ButtonTarget.ADDPAGE);
            }
            stroke(100, 100 + 100 * i, 300, 100 + 100 * i);
            tap(ButtonTarget.BACKGROUND);
            click(COLORS[i]);
        }
    }

    private GridView browse() {
        page(R.id.selectPage);
        return find(R.id.pages);
    }

    /** Opens the browser, enters select mode and ticks these pages. */
    private void select(int... positions) throws Exception {
        GridView grid = browse();
        click(R.id.bt_select);
        // Ticking starts only once every page's source file exists on disk.
        for (String src : pages.getSrcPath()) {
            await(() -> new File(src).exists());
        }
        for (int position : positions) {
            // The child at a position matches the adapter position only while the grid is
            // unscrolled, which holds for every test that calls this with positions.
            grid.performItemClick(grid.getChildAt(position), position, position);
            Host.idle();
        }
    }

    private void export(String name, int type) {
        // Starts from the browser's export button and then uses the same new-file dialog as the
        // file browser; the tests expect the output under the external storage root.
        click(R.id.bt_export_select);
        click(R.id.newFile);
        ((EditText) find(R.id.new_filename)).setText(name);
        click(R.id.create_ok);
        click(type);
        click(R.id.export_ok);
    }

    private int pdfPages(File pdf) throws Exception {
        await(() -> pdf.exists() && !pages.getSaving());
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // The \b skips "/Type /Pages", so the number of pieces minus one is the page count.
        return text.split("/Type /Page\\b").length - 1;
    }

    /** The shown page: its index, background and which of the three lines it holds. */
    private void assertShows(int index, int page) {
        assertEquals(index, pages.getCurIndex());
        assertEquals(BACKS[page], background());
        for (int i = 0; i < 3; i++) {
            // Line i must be inked exactly when i equals page. For example, assertShows(1, 2) asks
            // index 1 to hold page 2's green background and its y 300 line.
            assertEquals(i == page, pixel(200, 100 + 100 * i) != 0);
        }
    }

    @Test
    public void showsThumbnailsAndJumpsToAPage() throws Exception {
        drawThreePages();
        GridView grid = browse();
        assertEquals(3, grid.getCount());
        View first = grid.getChildAt(0);
        ImageView image = first.findViewById(R.id.image);
        Bitmap thumbnail = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The thumbnail is 240 pixels wide and has ink at (50, 25), and the cell's background is
        // page 0's colour.
        assertEquals(240, thumbnail.getWidth());
        assertNotEquals(0, thumbnail.getPixel(50, 25));
        assertEquals(BACKS[0], ((ColorDrawable) image.getBackground()).getColor());
        grid.performItemClick(first, 0, 0);
        Host.idle();
        assertShows(0, 0);
        // The grid is fetched again through browse() before the second tap.
        grid = browse();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Host.idle();
        assertShows(2, 2);
    }

    @Test
    public void exportsChosenPagesAsPdfDonvAndPng() throws Exception {
        drawThreePages();
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        select(0, 2);
        export("two", R.id.rb_pdf);
        // Ticking pages 0 and 2 gives a two-page PDF.
        assertEquals(2, pdfPages(new File(root, "two.pdf")));

        select(0, 2);
        export("pair", R.id.rb_donv);
        File donv = new File(root, "pair.donv");
        // pair.donv holds pages 0 and 2 only. Opened, it shows its last page, index 1, with page
        // 2's drawing.
        await(() -> donv.exists() && !pages.getSaving());
        page(R.id.openFile);
        ListView files = find(R.id.files);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals("pair.donv")) {
                files.performItemClick(null, i, i);
            }
        }
        // Host.idle() runs once after the loop, which keeps scanning after a match.
        Host.idle();
        assertEquals(2, pages.getPageCount());
        assertShows(1, 2);

        select(1);
        export("one", R.id.rb_png);
        // With one page ticked, the PNG export is a folder "one" holding a single picture whose
        // (500, 500) point is page 2's background.
        File[] pngs = new File(root, "one").listFiles();
        assertEquals(1, pngs.length);
        assertEquals(BACKS[2], BitmapFactory.decodeFile(pngs[0].getPath()).getPixel(500, 500));

        // A page deleted from an opened file is left out of a PDF of the whole board.
        select(1);
        // Index 1 is the shown page, so deleting it leaves index 0 shown.
        click(R.id.bt_delete_select);
        assertShows(0, 0);
        page(R.id.saveFiles);
        click(R.id.newFile);
        ((EditText) find(R.id.new_filename)).setText("rest");
        click(R.id.create_ok);
        click(R.id.rb_pdf);
        click(R.id.export_ok);
        // The whole-board PDF written after that deletion has one page.
        assertEquals(1, pdfPages(new File(root, "rest.pdf")));
    }

    @Test
    public void deletesChosenPages() throws Exception {
        drawThreePages();
        select(0);
        click(R.id.bt_delete_select);
        // Deleting index 0 while index 2 is shown moves the shown page to index 1, which still
        // holds page 2's drawing.
        assertEquals(2, pages.getPageCount());
        assertShows(1, 2);
        // The first page, shown, with a page after it: that page is shown.
        GridView grid = browse();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Host.idle();
        // Index 0, now showing page 2's content, is ticked and deleted; page 2's content, the only
        // page left, is shown at index 0.
        select(0);
        click(R.id.bt_delete_select);
        assertEquals(1, pages.getPageCount());
        assertShows(0, 2);
    }

    @Test
    public void deletingAPageKeepsTheOthersInPlace() throws Exception {
        drawThreePages();
        // Goes from index 2 to index 1, so the page ticked next comes after the shown one.
        page(R.id.pageUp);
        // A page after the shown one: the shown page stays.
        select(2);
        click(R.id.bt_delete_select);
        assertEquals(2, pages.getPageCount());
        assertShows(1, 1);
        page(R.id.pageUp);
        assertShows(0, 0);
        // The shown page: the one before it is shown.
        page(R.id.pageDown);
        // The pageDown before this returned to index 1, so the ticked page is the one shown.
        select(1);
        click(R.id.bt_delete_select);
        assertEquals(1, pages.getPageCount());
        assertShows(0, 0);
    }

    @Test
    public void deletingAPageWithoutItsThumbnailKeepsTheOthers() throws Exception {
        drawThreePages();
        select(0, 2);
        // A page's thumbnail is written after its source, so for a moment it can be missing.
        new File(pages.getNailPath().get(0)).delete();
        // Even with page 0's thumbnail file removed, both ticked pages go, leaving page 1 at index
        // 0.
        click(R.id.bt_delete_select);
        assertEquals(1, pages.getPageCount());
        assertShows(0, 1);
    }

    @Test
    public void aPageCheckedAfterScrollingIsTheOneDeleted() throws Exception {
        pages = app.getPageManager();
        // Ten added pages make eleven in total, and index 10 is the last.
        for (int i = 0; i < 10; i++) {
            tap(ButtonTarget.ADDPAGE);
        }
        List<String> kept = new ArrayList<>(pages.getSrcPath());
        // kept is the source list without index 10, the page the touch below must tick.
        kept.remove(10);
        // With no positions this only enters select mode, once every source file exists.
        select();
        // One row of five pages high, scrolled to the third row: its cells are the first row's.
        GridView grid = find(R.id.pages);
        int row = grid.getChildAt(0).getHeight();
        // With the grid one row high and scrolled two rows down, five to a row, the visible row
        // holds positions 10 to 14.
        grid.getLayoutParams().height = row;
        grid.requestLayout();
        Host.idle();
        grid.scrollListBy(row);
        grid.scrollListBy(row);
        Host.idle();
        // The child index is the adapter position less getFirstVisiblePosition, because the
        // visible cells are the grid's first children again.
        ViewGroup cell = (ViewGroup) grid.getChildAt(10 - grid.getFirstVisiblePosition());
        touch(cell, cell.indexOfChild(cell.findViewById(R.id.checkbox)));
        click(R.id.bt_delete_select);
        // Only position 10's source may be gone, so the rest must equal kept in order.
        assertEquals(kept, pages.getSrcPath());
    }
}
