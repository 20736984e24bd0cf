/*
 * Lets the user browse folders under a root and either open a .donv file or save under a new name
 * in a chosen export type. assControls builds the view and opens the starting folder, open refills
 * the names list that backs the list view, and the item listener either goes into a folder or
 * hands a chosen file to the page manager. Saving runs in order: the newFile button, NewFileWindow
 * calling createFile, then ExportTypeWindow calling exportTypeResponse, which picks a PageManager
 * call by whether pages were handed in and by the type. Every folder shown is stored as the tool
 * manager's last path.
 */
package com.belvodex.board.ui.PopupWindow;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.board.R;
import com.belvodex.board.core.ConstVar;
import com.belvodex.board.core.PageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * File browser popup. It lists the folders of the current folder, starting at the last folder
 * shown or at root, and in open mode the .donv files too: choosing one opens it. In save mode a
 * new name leads to the export type choice, which saves the whole board, or the pages handed in
 * by the page browser.
 */
public class FileBrowserWindow extends PopupWindowEx {
	/**
	 * A ConstVar.FileSelectOP value; it decides whether the new-file button shows and whether
	 * .donv files are listed.
	 */
	private int what;
	/**
	 * Top folder of the browser: the up button stops here, and a stored last path that does not
	 * begin with it is ignored.
	 */
	private String root;
	/**
	 * Folder now shown; set only by open and read by the click handlers, createFile and
	 * exportTypeResponse.
	 */
	private String folder;
	/**
	 * Name accepted by createFile, kept for exportTypeResponse, which arrives later from another
	 * window.
	 */
	private String fileName;
	/**
	 * Page files to save instead of the whole board; null when the three-argument constructor is
	 * used, which makes exportTypeResponse save the board.
	 */
	private ArrayList<String> pages;
	/**
	 * Used with checkPosition only by the donv branch of saveDonview; pdf and picture exports
	 * ignore both.
	 */
	private ArrayList<String> nails;
	private SparseIntArray checkPosition;
	/**
	 * Entries shown, folders with a trailing separator; the item listener reads it by position, so
	 * it must stay in step with the adapter set in open.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private TextView path;
	private Button up;
	private Button newFile;
	private Button close;
	private ListView files;
	/**
	 * Set when the new-file popup opens; createFile uses it for messages and to close it, so
	 * createFile expects that popup to exist.
	 */
	private NewFileWindow newFileWindow;

	public FileBrowserWindow(Context context, int what, String root) {
		this(context, what, root, null, null, null);
	}

	public FileBrowserWindow(Context context, int what, String root, ArrayList<String> pages,
			ArrayList<String> nails, SparseIntArray checkPosition) {
		super(context);
		this.what = what;
		this.root = root;
		this.pages = pages;
		this.nails = nails;
		this.checkPosition = checkPosition;
	}

	@Override
	protected void setType() {
		type = ConstVar.PopupWindowType.FILEBROWSER;
	}

	@Override
	protected void assControls() {
		view = LayoutInflater.from(theApp).inflate(R.layout.file_browser, null);
		path = (TextView) view.findViewById(R.id.path);
		up = (Button) view.findViewById(R.id.up);
		newFile = (Button) view.findViewById(R.id.newFile);
		close = (Button) view.findViewById(R.id.close);
		files = (ListView) view.findViewById(R.id.files);
		newFile.setVisibility(what == ConstVar.FileSelectOP.SAVEFILE ? View.VISIBLE : View.GONE);
		String last = toolManager.getLastPath();
		// A last path is reused only if it begins with root and is still a folder; a deleted
		// folder or one outside root falls back to root.
		open(last != null && last.startsWith(root) && new File(last).isDirectory() ? last : root);
	}

	private void open(String dir) {
		folder = dir;
		toolManager.setLastPath(dir);
		path.setText(dir);
		names.clear();
		// listFiles gives null when the folder cannot be read, and the list then shows empty.
		File[] list = new File(dir).listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.isDirectory()) {
					// The trailing separator marks folders for the click handler.
					names.add(file.getName() + File.separator);
				} else if (what == ConstVar.FileSelectOP.OPENFILE && file.getName().endsWith(".donv")) {
					names.add(file.getName());
				}
			}
		}
		// Plain string order, so uppercase names sort before lowercase ones.
		Collections.sort(names);
		files.setAdapter(new ArrayAdapter<String>(theApp, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void setOnClickListen() {
		files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String name = names.get(position);
				if (name.endsWith(File.separator)) {
					// new File drops the trailing separator from the path, so folder keeps the
					// same form as before and the up button's equals test against root still
					// works.
					open(new File(folder, name).getPath());
				} else {
					window.dismiss();
					// Only files, which are listed only in open mode, reach here, so OPENFILE is
					// passed directly.
					theApp.getPageManager().completeFileSelect(ConstVar.FileSelectOP.OPENFILE, folder, name);
				}
			}
		});
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At root the button does nothing.
				if (!folder.equals(root)) {
					open(new File(folder).getParent());
				}
			}
		});
		newFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This window is handed over so NewFileWindow can call createFile back.
				newFileWindow = new NewFileWindow(theApp, FileBrowserWindow.this);
				newFileWindow.create();
				newFileWindow.show(px, py);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}

	/**
	 * Called by NewFileWindow with the typed name, its white space removed.
	 */
	public void createFile(String name) {
		// An empty name keeps the new-file popup open with a message.
		if (name.length() == 0) {
			newFileWindow.showMes(R.string.emptyname);
			return;
		}
		String[] list = new File(folder).list();
		if (list != null) {
			for (String item : list) {
				// A name clashes with an entry of exactly that name or with name plus any
				// extension: typing board is refused when board.donv or board.pdf exists, while
				// boards.donv does not clash.
				if (item.equals(name) || item.startsWith(name + ".")) {
					newFileWindow.showMes(R.string.nameexists);
					return;
				}
			}
		}
		fileName = name;
		newFileWindow.closeWindow();
		// The export type window answers through exportTypeResponse.
		ExportTypeWindow exportTypeWindow = new ExportTypeWindow(theApp, this, root, folder, name);
		exportTypeWindow.create();
		exportTypeWindow.show(px, py);
	}

	/**
	 * Called by ExportTypeWindow with "donv", "pdf", "png" or "cancel".
	 */
	public void exportTypeResponse(String type) {
		// Cancel leaves the browser open; every other answer ends by dismissing it.
		if (type.equals("cancel")) {
			return;
		}
		PageManager pageManager = theApp.getPageManager();
		// Without pages the whole board is saved: donv through the same completeFileSelect call as
		// opening, other types through savePDFOrPicture.
		if (pages == null) {
			if (type.equals("donv")) {
				pageManager.completeFileSelect(ConstVar.FileSelectOP.SAVEFILE, folder, fileName);
			} else {
				pageManager.savePDFOrPicture(true, folder, fileName, type);
			}
		} else if (type.equals("donv")) {
			pageManager.saveDonview(toFiles(pages), toFiles(nails), folder, fileName, checkPosition);
		} else if (type.equals("pdf")) {
			// The pdf path is built from folder and name: folder /x and name a give /x/a.pdf.
			pageManager.toPdf(toFiles(pages), folder + File.separator + fileName + ".pdf", true);
		} else {
			// Any type other than donv and pdf hands each page file to moveFiles with folder/name
			// as destination.
			for (File page : toFiles(pages)) {
				pageManager.moveFiles(page, folder + File.separator + fileName);
			}
		}
		window.dismiss();
	}

	/**
	 * Wraps each path in a File; an empty list gives an empty list.
	 */
	private static ArrayList<File> toFiles(ArrayList<String> paths) {
		ArrayList<File> list = new ArrayList<File>();
		for (String item : paths) {
			list.add(new File(item));
		}
		return list;
	}
}
