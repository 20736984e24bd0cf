package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.core.PageManager;

import org.junit.Test;

/** Job 6: the page popup: undo, redo, clear, and pages added and flipped. */
public class PagesTest extends BoardTest {

    /**
     * Opens the background popup and picks a colour.
     */
    private void background(int button) {
        tap(ButtonTarget.BACKGROUND);
        click(button);
    }

    @Test
    public void undoRedoAndClearChangeTheBoard() {
        stroke(100, 100, 200, 100, 300, 100);
        // Kept so redo can be checked to bring back the same ink.
        int ink = pixel(200, 100);
        assertNotEquals(0, ink);
        page(R.id.reback);
        assertEquals(0, pixel(200, 100));
        page(R.id.forward);
        assertEquals(ink, pixel(200, 100));
        // Clear is an action of its own, undone and redone like a stroke.
        page(R.id.clear);
        assertEquals(0, pixel(200, 100));
        page(R.id.reback);
        assertEquals(ink, pixel(200, 100));
        page(R.id.forward);
        assertEquals(0, pixel(200, 100));

        // A stroke drawn after an undo drops what was undone: redo cannot bring it back.
        stroke(100, 200, 300, 200);
        stroke(100, 300, 300, 300);
        page(R.id.reback);
        page(R.id.reback);
        // Drawn after two undos.
        stroke(100, 400, 300, 400);
        page(R.id.forward);
        assertEquals(0, pixel(200, 300));
        assertNotEquals(0, pixel(200, 400));
    }

    @Test
    public void pagesKeepTheirOwnDrawingsAndBackgrounds() {
        PageManager pages = app.getPageManager();
        stroke(100, 100, 300, 100);
        background(R.id.blueColor);
        tap(ButtonTarget.ADDPAGE);
        assertEquals(2, pages.getPageCount());
        // The new page starts blank.
        assertEquals(0, pixel(200, 100));
        stroke(100, 300, 300, 300);
        background(R.id.yellowColor);

        page(R.id.pageUp);
        assertEquals(0, pages.getCurIndex());
        assertNotEquals(0, pixel(200, 100));
        assertEquals(0, pixel(200, 300));
        assertEquals(0xFF0773CB, background());
        // At index 0 a further pageUp keeps the index.
        page(R.id.pageUp);
        assertEquals(0, pages.getCurIndex());
        // The page keeps its strokes as actions, so they can still be undone.
        page(R.id.reback);
        assertEquals(0, pixel(200, 100));
        page(R.id.forward);

        // A page added here goes in after the current one, before the yellow page.
        page(R.id.addPage);
        assertEquals(1, pages.getCurIndex());
        page(R.id.pageDown);
        // At the last page a further pageDown leaves the index at 2.
        page(R.id.pageDown);
        assertEquals(2, pages.getCurIndex());
        assertNotEquals(0, pixel(200, 300));
        assertEquals(0, pixel(200, 100));
        assertEquals(0xFFE8E800, background());
    }
}
