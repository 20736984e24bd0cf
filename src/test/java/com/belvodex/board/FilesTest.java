/*
 * Drives the board's file features through its UI: the shown page exported as PNG, every page
 * saved as .donv, PDF or a folder of PNGs, and .donv archives opened again, including hand-built
 * and rezipped ones. Saves and opens go through the file browser by way of save, open and choose.
 * These helpers step into the folder "class" under external storage unless the browser's path text
 * already shows it. save then waits until the output exists and the page manager no longer reports
 * saving. PDF page counts come from reading the file as ISO-8859-1 and counting "/Type /Page"
 * tokens.
 */
package com.belvodex.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.board.core.ConstVar.ButtonTarget;
import com.belvodex.board.core.PageManager;
import com.belvodex.board.stubs.Host;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Job 7: the current page as PNG, all pages saved as .donv, PDF or PNG, and .donv files opened. */
public class FilesTest extends BoardTest {
    /**
     * Shared by every test. The folder below it is where all saves, opens and rezipped archives
     * go, so four of the five tests create it first.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private final File folder = new File(root, "class");

    /** Picks an entry of the file browser's list by its name. */
    private void choose(String name) {
        ListView files = find(R.id.files);
        // Items are matched by exact string equality, so a folder must be named with its trailing
        // slash, as in "class/".
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(name)) {
                // The click passes a null view and uses the position as the id, and Host.idle()
                // follows it before returning.
                files.performItemClick(null, i, i);
                Host.idle();
                return;
            }
        }
        // Reaching here means no item matched; the message carries the browser's current path text
        // to show where it stands.
        throw new AssertionError("no " + name + " in " + ((TextView) find(R.id.path)).getText());
    }

    /**
     * Types a name into the new-file dialog and confirms it. The export type choice only follows
     * an accepted name, as fileBrowserRefusesEmptyOrExistingNamesAndBadFiles shows by checking
     * that rg_export_type stays hidden.
     */
    private void name(String name) {
        ((EditText) find(R.id.new_filename)).setText(name);
        click(R.id.create_ok);
    }

    /** Saves the board through the file browser, in the folder "class", as a new file of a type. */
    private File save(String name, int type, String suffix) throws Exception {
        page(R.id.saveFiles);
        // The path check lets save run more than once in a test, since a later save may find the
        // browser already inside "class".
        if (!((TextView) find(R.id.path)).getText().toString().equals(folder.getPath())) {
            choose("class/");
        }
        click(R.id.newFile);
        name(name);
        click(type);
        click(R.id.export_ok);
        // The expected output is name plus suffix. For PNG the suffix is empty, because the result
        // is a folder of that name holding one picture per page.
        File file = new File(folder, name + suffix);
        // The file existing is not enough on its own: getSaving must also be false before the
        // caller reads the file.
        await(() -> file.exists() && !app.getPageManager().getSaving());
        return file;
    }

    /** Opens a file of the folder "class" through the file browser. */
    private void open(String name) {
        page(R.id.openFile);
        if (!((TextView) find(R.id.path)).getText().toString().equals(folder.getPath())) {
            choose("class/");
        }
        choose(name);
    }

    /**
     * Zips a saved archive again as other zip tools do, with its folders as entries and a file at
     * the root, changing its entry names and config.
     */
    private void rezip(File from, String name, UnaryOperator<String> change) throws Exception {
        // The new archive is written into "class". Three folder entries and readme.txt are put
        // first with no data, then every source entry is copied under the name returned by change.
        try (ZipFile in = new ZipFile(from);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(folder, name)))) {
            for (String entry : new String[]{"lesson/", "lesson/under/", "lesson/nail/", "readme.txt"}) {
                out.putNextEntry(new ZipEntry(entry));
            }
            for (ZipEntry entry : Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(change.apply(entry.getName())));
                byte[] data = in.getInputStream(entry).readAllBytes();
                // Only entries whose names end in "config" have their content passed through
                // change, decoded and re-encoded as UTF-8; every other entry is copied byte for
                // byte.
                out.write(entry.getName().endsWith("config")
                        ? change.apply(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8) : data);
            }
        }
    }

    /** Two pages: a line at y 100 on blue, and a line at y 300 on yellow. */
    private void drawTwoPages() {
        stroke(100, 100, 300, 100);
        tap(ButtonTarget.BACKGROUND);
        click(R.id.blueColor);
        // The added page becomes current, so the second line and the yellow background land on
        // index 1, which is still shown when this returns.
        tap(ButtonTarget.ADDPAGE);
        stroke(100, 300, 300, 300);
        tap(ButtonTarget.BACKGROUND);
        click(R.id.yellowColor);
    }

    @Test
    public void exportsTheCurrentPageAsPng() throws Exception {
        stroke(100, 100, 300, 100);
        tap(ButtonTarget.BACKGROUND);
        click(R.id.blueColor);
        page(R.id.exportPNG);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Waits for exactly one file in Pictures and for saving to end. list() returns null while
        // that folder does not exist yet, hence the null check.
        await(() -> pictures.list() != null && pictures.list().length == 1 && !app.getPageManager().getSaving());
        Bitmap png = BitmapFactory.decodeFile(pictures.listFiles()[0].getPath());
        // The PNG must match the screen at the line, and (500, 400), away from the line, must
        // carry the blue background colour.
        assertEquals(pixel(200, 100), png.getPixel(200, 100));
        assertEquals(0xFF0773CB, png.getPixel(500, 400));
    }

    @Test
    public void savesAllPagesAsDonvAndOpensThemAgain() throws Exception {
        folder.mkdirs();
        drawTwoPages();
        save("lesson", R.id.rb_donv, ".donv");
        // A third page and a line at y 200 are added after saving, and opening the file must
        // replace both.
        tap(ButtonTarget.ADDPAGE);
        stroke(100, 200, 300, 200);

        page(R.id.openFile);
        // The browser starts in the folder shown last.
        assertEquals(folder.getPath(), ((TextView) find(R.id.path)).getText().toString());
        // Going up and back into "class/" tests the browser's navigation from the parent folder.
        click(R.id.up);
        choose("class/");
        choose("lesson.donv");
        PageManager pages = app.getPageManager();
        assertEquals(2, pages.getPageCount());
        // The opened board lands on index 1, the last of its two pages, with the yellow background
        // and only the y 300 line.
        assertEquals(1, pages.getCurIndex());
        assertEquals(0xFFE8E800, background());
        assertNotEquals(0, pixel(200, 300));
        assertEquals(0, pixel(200, 200));
        page(R.id.pageUp);
        assertEquals(0xFF0773CB, background());
        assertNotEquals(0, pixel(200, 100));
        assertEquals(0, pixel(200, 300));

        // A page added to the opened pages gets a key of its own: saved again, each keeps its image.
        page(R.id.addPage);
        stroke(100, 200, 300, 200);
        // The saved order is y 100, the new y 200 page, then y 300, because addPage put the new
        // page after index 0. Reopened, the assertions walk the pages from the last back to the
        // first.
        save("again", R.id.rb_donv, ".donv");
        page(R.id.openFile);
        choose("again.donv");
        assertEquals(3, pages.getPageCount());
        assertNotEquals(0, pixel(200, 300));
        assertEquals(0, pixel(200, 200));
        page(R.id.pageUp);
        assertNotEquals(0, pixel(200, 200));
        assertEquals(0, pixel(200, 100));
        page(R.id.pageUp);
        assertNotEquals(0, pixel(200, 100));
        assertEquals(0, pixel(200, 200));
    }

    @Test
    public void savesAllPagesAsPdfAndPng() throws Exception {
        folder.mkdirs();
        drawTwoPages();
        page(R.id.addPage);
        String pdf = new String(Files.readAllBytes(save("lesson", R.id.rb_pdf, ".pdf").toPath()),
                StandardCharsets.ISO_8859_1);
        // The \b keeps "/Type /Pages" from counting, so the number of pieces minus one equals the
        // three pages, the blank third one included.
        assertEquals(3, pdf.split("/Type /Page\\b").length - 1);

        // The empty suffix makes the result a directory named "pictures" that holds one picture
        // per page.
        File pngs = save("pictures", R.id.rb_png, "");
        String[] names = pngs.list();
        // The names are sorted so that names[0] is the first page and names[1] the second.
        Arrays.sort(names);
        assertEquals(3, names.length);
        Bitmap first = BitmapFactory.decodeFile(new File(pngs, names[0]).getPath());
        assertEquals(0xFF0773CB, first.getPixel(500, 400));
        // The second picture has the pen's red at (200, 300), where page two's line was drawn.
        assertEquals(0xFFFF0000, BitmapFactory.decodeFile(new File(pngs, names[1]).getPath()).getPixel(200, 300));
    }

    @Test
    public void fileBrowserRefusesEmptyOrExistingNamesAndBadFiles() throws Exception {
        folder.mkdirs();
        // An empty lesson.donv makes "lesson" a name that is already taken.
        new File(folder, "lesson.donv").createNewFile();
        page(R.id.saveFiles);
        choose("class/");
        click(R.id.newFile);
        // A single space is refused with the emptyname message.
        name(" ");
        assertEquals(app.getString(R.string.emptyname), ((TextView) find(R.id.errormes)).getText().toString());
        name("lesson");
        assertEquals(app.getString(R.string.nameexists), ((TextView) find(R.id.errormes)).getText().toString());
        assertFalse(shown(R.id.rg_export_type));
        click(R.id.create_cancel);
        click(R.id.close);

        // An archive without a config leaves the pages as they are.
        stroke(100, 100, 300, 100);
        // bad.donv is built by hand with one image entry holding a single byte and no config
        // entry.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "bad.donv")));
        zip.putNextEntry(new ZipEntry("bad/under/src000.png"));
        zip.write(1);
        zip.close();
        page(R.id.openFile);
        choose("bad.donv");
        // The board keeps its single page and its line, and it still adds pages afterwards.
        assertEquals(1, app.getPageManager().getPageCount());
        assertNotEquals(0, pixel(200, 100));
        tap(ButtonTarget.ADDPAGE);
        assertEquals(2, app.getPageManager().getPageCount());
    }

    @Test
    public void opensArchivesOfZipToolsAndLongKeysAndRefusesABadConfig() throws Exception {
        folder.mkdirs();
        drawTwoPages();
        File lesson = save("lesson", R.id.rb_donv, ".donv");
        // Three variants of the saved lesson are made. The first is repacked unchanged. The second
        // has its colour text swapped for a word. In the third, each digit run after "src" or
        // after "key" value=" gains 1000, so src000 becomes src1000.
        rezip(lesson, "zipped.donv", text -> text);
        rezip(lesson, "bad.donv", text -> text.replace("FF0773CB", "blue"));
        // Keys of four digits, as a long session gives them.
        rezip(lesson, "keys.donv", text -> Pattern.compile("(src|\"key\" value=\")(\\d+)").matcher(text)
                .replaceAll(key -> key.group(1) + (1000 + Integer.parseInt(key.group(2)))));
        PageManager pages = app.getPageManager();
        // This line at y 200 is on the board before opening, so the opened file must remove it.
        stroke(100, 200, 300, 200);

        open("zipped.donv");
        assertEquals(2, pages.getPageCount());
        assertNotEquals(0, pixel(200, 300));
        assertEquals(0, pixel(200, 200));
        page(R.id.pageUp);
        assertEquals(0xFF0773CB, background());

        // A config that can't be read is said to be so, and leaves a board that works.
        message();
        open("bad.donv");
        // The message is the file's full path, a space, and then the openfileerror string.
        assertEquals(new File(folder, "bad.donv").getPath() + " " + app.getString(R.string.openfileerror), message());
        // After the failed open the board is down to one page at index 0, no longer the two pages
        // it had before, and it still takes a stroke.
        assertEquals(1, pages.getPageCount());
        assertEquals(0, pages.getCurIndex());
        stroke(100, 200, 300, 200);
        assertNotEquals(0, pixel(200, 200));

        open("keys.donv");
        assertEquals(2, pages.getPageCount());
        assertNotEquals(0, pixel(200, 300));
        // The board opened from the renamed keys is saved as PDF, and the PDF must have both of
        // its pages.
        String pdf = new String(Files.readAllBytes(save("long", R.id.rb_pdf, ".pdf").toPath()),
                StandardCharsets.ISO_8859_1);
        assertEquals(2, pdf.split("/Type /Page\\b").length - 1);
    }
}
